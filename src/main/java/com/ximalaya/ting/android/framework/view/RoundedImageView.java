package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角ImageView: draws its image with rounded corners. Strict (the default) rounds the corners of
 * the image as drawn, also where it doesn't fill the view; otherwise the view's own corners.
 */
public class RoundedImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF rect = new RectF();
	private int cornerRadius;
	private boolean strict = true;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(int radius) {
		this.cornerRadius = radius;
		invalidate();
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0) {
			rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			if (strict && getDrawable() != null) {
				// Drawable bounds are mapped through the image matrix into the content box, then
				// shifted by the padding into view coordinates.
				RectF image = new RectF(getDrawable().getBounds());
				getImageMatrix().mapRect(image);
				image.offset(getPaddingLeft(), getPaddingTop());
				// When the image and the content box don't overlap, intersect leaves rect as it
				// was.
				rect.intersect(image);
			}
			clip.reset();
			clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			// The clip is set before super.onDraw so that the image is cut. A radius of 0 or less
			// draws without a clip.
			canvas.clipPath(clip);
		}
		super.onDraw(canvas);
	}
}
