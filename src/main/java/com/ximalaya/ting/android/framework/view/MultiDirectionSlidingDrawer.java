/*
 * Hosts a content view, a dimming image and a panel that is dragged in and out along one axis
 * (direction 0 vertical, 1 horizontal), moving the panel by scrolling its contents rather than by
 * laying it out again. A scroll offset of slideDistance is the state the code calls open, with the
 * panel's contents scrolled out of sight. An offset of 0 shows the panel fully and dims the
 * content most. onInterceptTouchEvent decides when a gesture belongs to the drawer, and
 * onTouchEvent follows the finger and, on release, starts a Scroller toward one end. computeScroll
 * steps that Scroller each frame, and updateDimAlpha keeps the dim layer in step.
 */
package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.ting.android.framework.util.DisplayUtil;

/**
 * Slides a pull-down panel over a content view, vertically (direction 0) or
 * horizontally (direction 1), dimming the content as the panel moves in.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {

	/**
	 * onOpened and onClosed fire when an animation toward an end starts, before it finishes, and
	 * also when a drag move reaches a limit.
	 */
	public interface DrawerCallback {
		void onOpened();

		void onClosed();

		void onDragStart();
	}

	/**
	 * Lets onInterceptTouchEvent claim drags even while open is false.
	 */
	private boolean alwaysGestureControl;
	/**
	 * True while the panel is heading toward offset 0; together with interceptOverride it decides
	 * whether intercepting falls back to the default.
	 */
	private boolean closing;

	private DrawerCallback callback;
	private View contentView;
	private ImageView dimView;
	private int direction;
	private float lastX;
	private float lastY;
	private boolean interceptOverride;
	/**
	 * Makes the first dispatchDraw move the panel to the hidden offset just once.
	 */
	private boolean offsetApplied;
	private boolean open;

	private View pullDownView;

	/**
	 * Pixels of the drawer's extent that the panel leaves uncovered; subtracted from the panel's
	 * size and from the derived slideDistance.
	 */
	private int pullDownMarginBottom;

	private Scroller scroller;
	/**
	 * Scroll range of the panel; stays 0 until setUpDistance or the first onLayout sets it, and it
	 * divides the alpha and animation durations.
	 */
	private int slideDistance;
	private int touchSlop;
	private VelocityTracker velocityTracker;
    /**
     * Set when a touch lands beyond a fully shown panel, so that the release calls animateOpen.
     */
    private boolean outsideTouch;
	private int pullDownViewHeight = -1;


	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts open, matching the hidden offset that dispatchDraw applies on the first draw.
		this.open = true;
		this.direction = 0;
		this.alwaysGestureControl = false;
		this.interceptOverride = false;
		this.closing = false;
		this.init(context);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.open = true;
		this.direction = 0;
		this.alwaysGestureControl = false;
		this.interceptOverride = false;
		this.closing = false;
		this.init(context);
	}

	@Override
	public void addView(View view, int index, ViewGroup.LayoutParams params) {
		// Throws only once four children are already present, and the dim view counts as one of
		// them.
		if (getChildCount() > 3) {
			throw new IllegalArgumentException("The widget only and must only have 2 child views");
		}
		super.addView(view, index, params);
	}

	private void updateDimAlpha() {
		float alpha = 0.0F;
		switch (direction) {
		case 0:
			// Example: slideDistance 800 and scrollY 200 give 0.75, so the alpha is 150; a hidden
			// panel gives 0 and a fully shown one gives 200.
			alpha = (float)(slideDistance - pullDownView.getScrollY()) / slideDistance;
			break;
		case 1:
			alpha = (float)(slideDistance - pullDownView.getScrollX()) / slideDistance;
			break;
		}
		// setAlpha(int) takes 0–255, so capping at 200 keeps the content partly visible under the
		// dim layer.
		dimView.setAlpha((int)(alpha * 200));
	}

	public void animateOpen() {
		// The new Scroller replaces any running one, and its duration is 0, so the next
		// computeScroll lands on slideDistance in one step.
		scroller = new Scroller(getContext(), new AccelerateInterpolator());
		switch (direction) {
		case 0:
			scroller.startScroll(0, pullDownView.getScrollY(), 0,
					slideDistance - pullDownView.getScrollY(), 0);
			break;
		case 1:
			scroller.startScroll(pullDownView.getScrollX(), 0, slideDistance
					- pullDownView.getScrollX(), 0, 0);
			break;
		}
		closing = false;
		if (callback != null) {
			callback.onOpened();
		}
		setOpen(true);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// init always creates a Scroller, so this is never null; invalidate keeps requesting
		// frames until the animation finishes.
		if (scroller.computeScrollOffset()) {
			switch (direction) {
			case 0:
				pullDownView.scrollTo(0, scroller.getCurrY());
				break;
			case 1:
				pullDownView.scrollTo(scroller.getCurrX(), 0);
				break;
			}
			updateDimAlpha();
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The first draw comes after onLayout has derived slideDistance, so the panel starts
		// hidden.
		if (!offsetApplied) {
			switch (direction) {
			case 0:
				pullDownView.scrollTo(0, slideDistance);
				offsetApplied = true;
				break;
			case 1:
				pullDownView.scrollTo(slideDistance, 0);
				offsetApplied = true;
				break;
			}
		}
		super.dispatchDraw(canvas);
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A placeholder that lets computeScroll and the isFinished checks run before any animation
		// exists.
		scroller = new Scroller(context);
		
		dimView = new ImageView(context);
		dimView.setImageResource(R.drawable.shape_window_dim);
		// Starts transparent, since the panel starts hidden.
		dimView.setAlpha(0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The panel and content come from the inflated layout by id; inserting the dim view at
		// index 1 draws it above child 0 and below later children.
		pullDownView = findViewById(R.id.pulldown_widget);
		contentView = findViewById(R.id.content);
		addView(dimView,1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Defers to the default handling unless a close is in progress.
		if (interceptOverride && !closing) {
			return super.onInterceptTouchEvent(event);
		} else {

			switch (direction) {
			case 0:
				// The panel is fully shown and the touch falls below its bottom edge, so the
				// drawer claims the whole gesture and its release hides the panel.
				if (pullDownView.getScrollY() == 0 && event.getY() > pullDownView.getHeight()) {
					outsideTouch = true;
			        return true;
				}
				break;
			case 1:
				if (pullDownView.getScrollX() == 0 && event.getX() > pullDownView.getWidth()) {
					outsideTouch = true;
			        return true;
				}
				break;
			}
			if (open || alwaysGestureControl) {

				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					// A touch during an animation takes the gesture so that onTouchEvent can stop
					// the animation.
					if (scroller.isFinished() == false) {
						return true;
					}
					break;

				case MotionEvent.ACTION_MOVE:
					switch (direction) {
					case 0:
						// Claims the gesture only when motion along the axis dominates and passes
						// the slop; with a slop of 16, moving 20 down and 5 sideways is claimed.
						if (Math.abs(y - lastY) > Math.abs(x - lastX)
								&& Math.abs(y - lastY) > touchSlop) {
							return true;
						}
						break;
					case 1:
						if (Math.abs(x - lastX) > Math.abs(y - lastY)
								&& Math.abs(x - lastX) > touchSlop) {
							return true;
						}
						break;
					}

					break;
				}
				return super.onInterceptTouchEvent(event);

			}
			return super.onInterceptTouchEvent(event);

		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = getChildCount();
		if (childCount > 3) {
			throw new IllegalArgumentException("The widget only and must only have 2 child views");
		}
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			if (child == pullDownView) {
				switch (direction) {
				case 0:
					child.layout(left, 0, child.getMeasuredWidth() + left,
							child.getMeasuredHeight());
					break;
				case 1:
					// Horizontally, the panel stops pullDownMarginBottom short of the right edge;
					// vertically, its measured height already excludes the margin.
					child.layout(left, 0,
							right - pullDownMarginBottom,
							child.getMeasuredHeight());
					break;
				}

			} else if (child == contentView) {
				child.layout(left, 0, child.getMeasuredWidth() + left, child.getMeasuredHeight());
				
			} else if (child == dimView) {
				dimView.layout(left, 0,
						right, getMeasuredHeight());
			}
		}
		// Computed only while the value is 0, so a value from setUpDistance is kept; height 1000
		// and margin 200 give 800, the panel's measured height.
		if (slideDistance == 0) {
			switch (direction) {
			case 0:
				slideDistance = getHeight() - pullDownMarginBottom;
				break;
			case 1:
				slideDistance = getWidth() - pullDownMarginBottom;
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (pullDownView == null) {
			throw new IllegalArgumentException("Pull down panel can't be null");
		}
	    /** {@code MeasureSpec.EXACTLY}
         * this is used when the view width is set to an exact value in dp,
         * or match_parent works because its parent has exact width or match_parent
         */
		switch (direction) {
		case 0:
			// Forces the panel to exactly the drawer height minus the margin, whatever the layout
			// asked for.
			pullDownView.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(height - pullDownMarginBottom, MeasureSpec.EXACTLY));
			break;
		case 1:
			pullDownView.measure(
					MeasureSpec.makeMeasureSpec(width - pullDownMarginBottom, MeasureSpec.EXACTLY),
					heightMeasureSpec);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Created lazily and reused across gestures; it is released in onDetachedFromWindow.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running animation so that the finger takes over from the current offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			if (callback != null) {
				callback.onDragStart();
			}
			lastX = x;
			lastY = y;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
	         // A release that began outside the panel hides the panel whatever the motion.
	         if (outsideTouch) {
	        	 animateOpen();
	        	 outsideTouch = false;
	        	 return true;
	          }
			lastX = 0.0F;
			lastY = 0.0F;
			// Velocities are in pixels per second, and a positive y means the finger moved down.
			velocityTracker.computeCurrentVelocity(1000);
			int yVelocity = (int) velocityTracker.getYVelocity();
			int xVelocity = (int) velocityTracker.getXVelocity();
			switch (direction) {
			case 0:
				// A fast downward fling scrolls to 0 and a fast upward one scrolls to
				// slideDistance; the time is distance*400/slideDistance ms, so 400 of 800 takes
				// 200 ms.
				if (yVelocity > 300) {
					if (pullDownView.getScrollY() > 0) {
						scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
						scroller.startScroll(0, pullDownView.getScrollY(), 0, -pullDownView.getScrollY(),
								pullDownView.getScrollY() * 400 / slideDistance);
						closing = true;
						if (callback != null) {
							callback.onClosed();
						}
						setOpen(false);
						invalidate();
					}
					break;
				}
				if (yVelocity < -300) {
					if (pullDownView.getScrollY() < slideDistance) {
						scroller = new Scroller(getContext(), new AccelerateInterpolator());
						scroller.startScroll(0, pullDownView.getScrollY(), 0, slideDistance - pullDownView.getScrollY(), (slideDistance
								- pullDownView.getScrollY()) * 400 / slideDistance);
						closing = false;
						if (callback != null) {
							callback.onOpened();
						}
						setOpen(true);
						invalidate();
					}
					break;
				}
				// A slow release snaps open past three quarters of the range: with 800 the
				// threshold is 600, so 700 opens over 50 ms and 500 returns to 0 over 250 ms.
				if (pullDownView.getScrollY() > slideDistance - (slideDistance >> 2)) {
					if (pullDownView.getScrollY() < slideDistance) {
						scroller = new Scroller(getContext(), new AccelerateInterpolator());
						scroller.startScroll(0, pullDownView.getScrollY(), 0, slideDistance - pullDownView.getScrollY(), (slideDistance
								- pullDownView.getScrollY()) * 400 / slideDistance);
						closing = false;
						if (callback != null) {
							callback.onOpened();
						}
						setOpen(true);
						invalidate();
					}
					break;
				}
				if (pullDownView.getScrollY() > 0) {
					scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
					scroller.startScroll(0, pullDownView.getScrollY(), 0, -pullDownView.getScrollY(), pullDownView.getScrollY()
							* 400 / slideDistance);
					closing = true;
					if (callback != null) {
						callback.onClosed();
					}
					setOpen(false);
					invalidate();
				}
				break;
			case 1:
				// The same fling and three-quarter rules, applied to the x axis.
				if (xVelocity > 300) {
					if (pullDownView.getScrollX() > 0) {
						scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
						scroller.startScroll(pullDownView.getScrollX(), 0, -pullDownView.getScrollX(), 0, pullDownView
								.getScrollX() * 400 / slideDistance);
						closing = true;
						if (callback != null) {
							callback.onClosed();
						}
						setOpen(false);
						invalidate();
					}
					break;
				}
				if (xVelocity < -300) {
					if (pullDownView.getScrollX() < slideDistance) {
						scroller = new Scroller(getContext(), new AccelerateInterpolator());
						scroller.startScroll(pullDownView.getScrollX(), 0, slideDistance - pullDownView.getScrollX(), 0, (slideDistance
								- pullDownView.getScrollX()) * 400 / slideDistance);
						closing = false;
						if (callback != null) {
							callback.onOpened();
						}
						setOpen(true);
						invalidate();
					}
					break;
				}
				if (pullDownView.getScrollX() > slideDistance - (slideDistance >> 2)) {
					if (pullDownView.getScrollX() < slideDistance) {
						scroller = new Scroller(getContext(), new AccelerateInterpolator());
						scroller.startScroll(pullDownView.getScrollX(), 0, slideDistance - pullDownView.getScrollX(), 0, (slideDistance
								- pullDownView.getScrollX()) * 400 / slideDistance);
						closing = false;
						if (callback != null) {
							callback.onOpened();
						}
						setOpen(true);
						invalidate();
					}
					break;
				}
				if (pullDownView.getScrollX() > 0) {
					scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
					scroller.startScroll(pullDownView.getScrollX(), 0, -pullDownView.getScrollX(), 0, pullDownView.getScrollX()
							* 400 / slideDistance);
					closing = true;
					if (callback != null) {
						callback.onClosed();
					}
					setOpen(false);
					invalidate();
				}
				break;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves up, which raises scrollY toward the hidden
			// offset.
			float dy = lastY - y;
			float dx = lastX - x;
			lastX = x;
			lastY = y;
			switch (direction) {
			case 0:
				// Already at a limit and pushing past it, nothing moves, and the method returns
				// false unless the gesture began outside the panel.
				if (pullDownView.getScrollY() <= 0 && dy < 0 || pullDownView.getScrollY() >= slideDistance && dy > 0) {
					return outsideTouch;
				}
				// Clamps the step to land exactly on 0 or on slideDistance and fires the callback
				// on arrival; scrollY 30 with dy -50 becomes dy -30.
				if (pullDownView.getScrollY() + dy <= 0 && dy < 0) {
					dy = -pullDownView.getScrollY();
					closing = true;
					if (callback != null) {
						callback.onClosed();
					}
					setOpen(false);
				} else if (pullDownView.getScrollY() + dy >= slideDistance && dy > 0) {
					dy = slideDistance - pullDownView.getScrollY();
					closing = false;
					if (callback != null) {
						callback.onOpened();
					}
					setOpen(true);
				}
				pullDownView.scrollBy(0, (int) dy);
				updateDimAlpha();
				break;
			case 1:
				if (pullDownView.getScrollX() <= 0 && dx < 0 || pullDownView.getScrollX() >= slideDistance && dx > 0) {
					return outsideTouch;
				}
				if (pullDownView.getScrollX() + dx <= 0 && dx < 0) {
					dx = -pullDownView.getScrollX();
					closing = true;
					if (callback != null) {
						callback.onClosed();
					}
					setOpen(false);
				} else if (pullDownView.getScrollX() + dx >= slideDistance && dx > 0) {
					dx = slideDistance - pullDownView.getScrollX();
					closing = false;
					if (callback != null) {
						callback.onOpened();
					}
					setOpen(true);
				}
				pullDownView.scrollBy((int) dx, 0);
				updateDimAlpha();
				break;
			}
			break;
			
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (velocityTracker != null) {
			// Returns the tracker to its pool, and nulling it makes the next touch obtain a fresh
			// one.
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public void setAlwaysGesureControl(boolean alwaysGestureControl) {
		this.alwaysGestureControl = alwaysGestureControl;
	}

	public void setCallback(DrawerCallback callback) {
		this.callback = callback;
	}

	public void setContentView(View content) {
		// The new content is appended after all existing children, including the panel.
		if (contentView != null) {
			removeView(contentView);
		}
		this.contentView = content;
		addView(contentView);
	}

	public void setFrom(int from) {
		this.direction = from;
	}

	/**
	 * The dim view is moved here to index 1, wherever inflation or an earlier call put it, and the
	 * panel added at index 2, so the panel draws on top.
	 */
	public void setPullDownContentView(View pullDownContent) {
		if (pullDownView != null) removeView(pullDownView);
		pullDownView = pullDownContent;
		if (this.contentView != null) {
			removeView(dimView);
			addView(dimView, 1);
			addView(pullDownView, 2);
		} else {
			addView(pullDownContent);
		}
	}

	/**
	 * requestLayout remeasures the panel, but slideDistance is recalculated only while it is 0.
	 */
	public void setPullDownViewMarginBottom(int margin) {
		this.pullDownMarginBottom = margin;
		requestLayout();
	}

	/**
	 * Changes the range used by later drags and animations without moving the panel now.
	 */
	public void setUpDistance(int distance) {
		this.slideDistance = distance;
	}
	
	public void setPullDownViewHeight(int height) {
		// Stores only heights below the screen height and ignores larger ones.
		if(height < DisplayUtil.getScreenHeight(this.getContext())){
			pullDownViewHeight = height;
		}
	}
}
