/*
 * Contract for a card binder: it names the layout resource for its card and fills a view holder
 * with one item's data.
 */
package com.ximalaya.android.car.babycar.business.module.category.binder;

import android.support.annotation.LayoutRes;

import com.ximalaya.android.car.babycar.business.callback.holder.BaseViewHolder2;

public interface CardBinder<T> {

    @LayoutRes
    int getLayoutId();

    /**
     * 把item的数据绑定到卡片布局上
     */
    void bind(BaseViewHolder2 holder, T item, int position);

}
