/*
 * Callback pair the refresh views call for pull-down refresh and load-more.
 */
package com.ximalaya.ting.android.framework.view.refreshload;

/**
 * description 下拉刷新或者加载更多的监听接口
 */
public interface OnRefreshLoadMoreListener {
	 void onRefresh();

     void onLoadMore();
}
