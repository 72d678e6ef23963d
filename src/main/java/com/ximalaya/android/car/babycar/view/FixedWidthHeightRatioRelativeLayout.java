/*
 * Sizes a RelativeLayout so its width is the parent-supplied height times a ratio from XML,
 * recomputed on every measure pass with no caching.
 */
package com.ximalaya.android.car.babycar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ximalaya.android.car.babycar.R;

/**
 * @Desc 按宽高比例根据高度确定宽度
 */
public class FixedWidthHeightRatioRelativeLayout extends RelativeLayout {

    /**
     * Stays 0 unless the two-argument constructor reads it, and is also 0 when the attribute is
     * absent.
     */
    private float aspectRatio;
    public FixedWidthHeightRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedWidthHeightRatioRelativeLayout);
        aspectRatio = a.getFloat(R.styleable.FixedWidthHeightRatioRelativeLayout_ratio, 0);
        a.recycle();
    }

    public FixedWidthHeightRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec takes the height's mode, so height EXACTLY 100 with ratio 1.6 gives width
        // EXACTLY 160.
        int wms = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec)*aspectRatio), MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(wms, heightMeasureSpec);
        setMeasuredDimension(wms, heightMeasureSpec);
    }
}
