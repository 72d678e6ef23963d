/*
 * Sizes a LinearLayout so its height is the parent-supplied width times a ratio read from XML, and
 * the height spec takes the width spec's mode. The derived pair of specs is cached in two fields
 * and reused whenever the same width spec arrives again.
 */
package com.ximalaya.android.car.babycar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ximalaya.android.car.babycar.R;

/**
 * 根据宽度进行高度扩张
 */
public class FixedWidthHeightRatioLinearLayoutV extends LinearLayout {

    /**
     * Height-to-width factor, read through the same styleable as the horizontal variant; it stays
     * 0 unless the two-argument constructor reads it.
     */
    private float aspectRatio;
    private int cachedWidthSpec = -1;
    private int cachedHeightSpec = -1;

    public FixedWidthHeightRatioLinearLayoutV(Context context) {
        super(context);
    }

    public FixedWidthHeightRatioLinearLayoutV(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedWidthHeightRatioLinearLayout);
        aspectRatio = a.getFloat(R.styleable.FixedWidthHeightRatioLinearLayout_ratio, 0);
        a.recycle();
    }

    public FixedWidthHeightRatioLinearLayoutV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec;
        int heightSpec;
        // 宽度规格变化时（包括首次测量）重新计算并缓存测量规格
        if (cachedWidthSpec != widthMeasureSpec) {
            widthSpec = widthMeasureSpec;
            // Example: width AT_MOST 400 and ratio 0.75 give height AT_MOST 300, and a ratio of 0
            // gives a height of 0.
            heightSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec)* aspectRatio), MeasureSpec.getMode(widthMeasureSpec));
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
