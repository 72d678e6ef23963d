/*
 * Sizes a LinearLayout so its width is the parent-supplied height times a ratio read from XML, and
 * the derived width spec keeps the height spec's mode. The derived pair of specs is cached in two
 * fields and reused whenever the same height spec arrives again.
 */
package com.ximalaya.android.car.babycar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ximalaya.android.car.babycar.R;

/**
 * 根据高度进行宽度扩张
 */
public class FixedWidthHeightRatioLinearLayout extends LinearLayout {
    /**
     * Width-to-height factor from the ratio attribute; it stays 0 unless the two-argument
     * constructor reads it.
     */
    private float aspectRatio;
    private int cachedWidthSpec = -1;
    private int cachedHeightSpec = -1;
    public FixedWidthHeightRatioLinearLayout(Context context) {
        super(context);
    }

    public FixedWidthHeightRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedWidthHeightRatioLinearLayout);
        // Falls back to 0 when the attribute is absent.
        aspectRatio = a.getFloat(R.styleable.FixedWidthHeightRatioLinearLayout_ratio, 0);
        a.recycle();
    }

    public FixedWidthHeightRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec;
        int heightSpec;
        // 高度规格变化时（包括首次测量）重新计算并缓存测量规格
        if (cachedHeightSpec != heightMeasureSpec) {
            heightSpec = heightMeasureSpec;
            // Example: height EXACTLY 201 and ratio 1.5 give 301.5, which the cast truncates to a
            // width of EXACTLY 301.
            widthSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec)*aspectRatio), MeasureSpec.getMode(heightMeasureSpec));
            cachedWidthSpec = widthSpec;
            cachedHeightSpec = heightSpec;
        } else {
            widthSpec = cachedWidthSpec;
            heightSpec = cachedHeightSpec;
        }
        super.onMeasure(widthSpec, heightSpec);
        setMeasuredDimension(widthSpec, heightSpec);
    }
}
