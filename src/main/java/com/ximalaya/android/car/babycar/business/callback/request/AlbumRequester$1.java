package com.ximalaya.android.car.babycar.business.callback.request;

import android.support.annotation.Nullable;

import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

/**
 * Forwards CategoryList results and errors to callback, which has to be set before any result
 * arrives.
 */
class AlbumRequester$1 implements DataResultCallback<CategoryList> {
    DataResultCallback callback;

    @Override
    public void onSuccess(@Nullable CategoryList categoryList) {
        callback.onSuccess(categoryList);
    }

    @Override
    public void onError(int i, String s) {
        callback.onError(i, s);
    }
}
