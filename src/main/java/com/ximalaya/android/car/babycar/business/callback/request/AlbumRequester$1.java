package com.ximalaya.android.car.babycar.business.callback.request;

import android.support.annotation.Nullable;

import com.ximalaya.ting.android.opensdk.b.f;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

/**
 * Forwards CategoryList results and errors to callback, which has to be set before any result
 * arrives.
 */
class AlbumRequester$1 implements f<CategoryList> {
    f callback;

    @Override
    public void a(@Nullable CategoryList categoryList) {
        callback.a(categoryList);
    }

    @Override
    public void a(int i, String s) {
        callback.a(i, s);
    }
}
