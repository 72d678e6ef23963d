/*
 * Page-change listener type for page indicators, adding no members of its own.
 */
package com.ximalaya.ting.android.framework.view.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicatorListener extends ViewPager.OnPageChangeListener {
    // 扩展 ViewPager.OnPageChangeListener
}
