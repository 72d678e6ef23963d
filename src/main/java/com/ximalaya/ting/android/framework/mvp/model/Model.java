package com.ximalaya.ting.android.framework.mvp.model;

/**
 * 数据层: the type a presenter's data source implements.
 */
public interface Model {
}
