/*
 * Base model that fetches a page of a category's albums filtered by a metadata attribute.
 * requestAlbums submits the request through ThreadPools.executeSerial and forwards success or
 * error unchanged to the callback it was given. Unlike the loaders, it holds that callback
 * directly rather than through a Reference, so there is no cleared-reference case here.
 */
package com.ximalaya.android.car.babycar.business.module.category.model;

import com.ximalaya.android.car.babycar.base.BaseModel;
import com.ximalaya.android.car.babycar.util.ThreadPools;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

/**
 * Des:专辑网络加载model
 */
public class AlbumRequester implements BaseModel {

    /**
     * 在串行线程中按元数据属性获取分类下的专辑
     *
     * @param categoryId 所要获取的专辑所属的分类Id
     * @param metaAttr   元数据属性
     */
    public void requestAlbums(final String categoryId, final String metaAttr,
                              final int index, final int pageSize,
                              final DataResultCallback callback) {
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                // The second argument is always 1, and index is handed on as the page to fetch.
                // NavDataLoader, for example, passes its page with a page size of 9.
                com.ximalaya.android.car.babycar.business.callback.request.AlbumRequester.getInstance().getAlbumsByMetadata(categoryId, 1, metaAttr, index,
                        pageSize, new DataResultCallback<AlbumList>() {
                            @Override
                            public void onSuccess(AlbumList albumList) {
                                callback.onSuccess(albumList);
                            }

                            @Override
                            public void onError(int i, String s) {
                                callback.onError(i, s);
                            }
                        });
            }
        });
    }


}
