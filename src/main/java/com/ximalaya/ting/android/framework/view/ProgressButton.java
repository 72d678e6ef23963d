/*
 * An image button whose source drawable is made fully transparent and invisible as it is built;
 * the two-argument constructor uses the AppCompat image button style.
 */
package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/** 
 * ClassName:ProgressButton.java <br/> 
 */
public class ProgressButton extends AppCompatImageButton {
	private Drawable drawable;

	public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Needs a src drawable to be set, because a null drawable would fail on setAlpha.
		drawable = getDrawable();
		drawable.setAlpha(0);
		drawable.setVisible(false, true);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.support.v7.appcompat.R.attr.imageButtonStyle);
	}

}
