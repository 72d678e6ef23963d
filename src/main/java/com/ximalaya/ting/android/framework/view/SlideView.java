package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 侧滑关闭的页面容器: holds the page in its content view; a drag to the right slides the page
 * along, and letting go past a third of the width asks the finish listener to close the page.
 */
public class SlideView extends RelativeLayout {

	public interface OnFinishListener {
		/** @return true when the page was closed */
		boolean onFinish();
	}

	private final FrameLayout contentView;
	private final int touchSlop;
	private OnFinishListener onFinishListener;
	private float downX;
	private float downY;
	private boolean dragging;

	public SlideView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		contentView = new FrameLayout(context);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getContentView() {
		return contentView;
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.onFinishListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			// Only a rightward move past the touch slop that is more horizontal than vertical is
			// taken. Other drags stay with the children.
			dragging = dx > touchSlop && dx > Math.abs(event.getY() - downY);
			break;
		default:
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Leftward travel is clamped to 0, so the page never moves left of its place.
		float dx = Math.max(0, event.getX() - downX);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// A negative scroll shifts the content to the right by dx.
			scrollTo(-(int) dx, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Integer third of the width: at a width of 900, the page closes past 300 px. A cancel
			// never closes it.
			boolean finished = event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3
					&& onFinishListener != null && onFinishListener.onFinish();
			if (!finished) {
				// A short drag, or a listener that returns false, puts the page back.
				scrollTo(0, 0);
			}
			break;
		default:
			break;
		}
		// Every event is consumed, so the moves after a down arrive here.
		return true;
	}
}
