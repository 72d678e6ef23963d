/*
 * Declares a view that switches its content state from an int index.
 */
package com.ximalaya.android.car.babycar.base;

import com.ximalaya.ting.android.framework.mvp.view.BaseView;

public interface StateView extends BaseView {

    void showState(int state);
}
