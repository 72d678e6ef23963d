/*
 * RecyclerView holder that caches child views by id and carries a settable reference to an
 * adapter.
 */
package com.ximalaya.android.car.babycar.business.callback.holder;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 缓存子视图，避免重复调用 findViewById
 **/
public class BaseViewHolder2 extends RecyclerView.ViewHolder {

    private final SparseArray<View> views;
    private RecyclerView.Adapter adapter;

    public BaseViewHolder2(RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.views = new SparseArray<View>();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(@IdRes int viewId) {
        // An id that is absent from itemView is cached as null, so the search repeats on every
        // call. The unchecked cast fails only where the caller assigns the result to an
        // incompatible type.
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        return (V) view;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }
}
