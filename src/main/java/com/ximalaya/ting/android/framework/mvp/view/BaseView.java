package com.ximalaya.ting.android.framework.mvp.view;

/**
 * 视图层: the type a presenter's view (activity or fragment) implements.
 */
public interface BaseView {
}
