/*
 * Model for one top-level category's navigation. It keeps the HomeCategory given to setNavData and
 * the selected child index, hands the category's children back as nav cards, and loads one page of
 * albums for the selected child. loadChildCategory builds the request from the category id and the
 * selected child's attributes and sends it through the inherited requestAlbums. Results are
 * relayed through the caller's Reference as in AlbumDataLoader. setNavData must come first;
 * setCategoryIndex picks which child later loads use.
 */
package com.ximalaya.android.car.babycar.business.module.category.model;

import com.ximalaya.android.car.babycar.business.data.HomeCategory;
import com.ximalaya.android.car.babycar.business.event.PlayStopEvent;
import com.ximalaya.android.car.babycar.business.module.category.contract.NavContract;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;

/**
 * Des: 一级类目下的nav类目
 */
public class NavDataLoader extends AlbumDataLoader
        implements NavContract.NavModel {

    private HomeCategory navData;
    /**
     * Defaults to the first child. It is not validated when set; loadChildCategory rejects values
     * outside the children list.
     */
    private int categoryIndex = 0;

    @Override
    public void setNavData(HomeCategory data) {
        navData = data;
    }
    @Override
    public void setCategoryIndex(int index) {
        categoryIndex = index;
    }
    @Override
    public <T extends Reference<DataResultCallback>> void loadNavCards(T callback) {
        // Answers synchronously on the calling thread with the children list itself. With no nav
        // data or no children it reports error -1 instead. If the reference is cleared nothing
        // happens here, and unlike the request paths no event is posted.
        if (EmptyUtil.isNotEmpty(navData) &&  EmptyUtil.isNotEmpty(navData.getChildren())){
            if (callback.get() != null) {
                callback.get().onSuccess(navData.getChildren());
            }
        }
        else {
            if (callback.get() != null) {
                callback.get().onError(-1, "loadNavCardData err");
            }
        }
    }

    /**
     * page is passed to the request, while the child comes from categoryIndex.
     */
    @Override
    public <T extends Reference<DataResultCallback>> void loadChildCategory(final int page,
                                                           final T callback) {
        // Each failed check reports error -1 with a message and returns, so no request is queued.
        if (EmptyUtil.isEmpty(navData) || EmptyUtil.isEmpty(navData.getChildren())) {
            if (callback.get() != null) {
                callback.get().onError(-1, "the mMainNavCategoryData is null");
            }
            return;
        }

        String catId = String.valueOf(navData.getCategoryId());
        // For example, with 3 children, an index of 3 or -1 ends here with error -1.
        if (categoryIndex >= navData.getChildren().size() || categoryIndex < 0) {
            if (callback.get() != null) {
                callback.get().onError(-1, "the the index out of ChildMetadatas size ");
            }
            return;
        }

        // Each child is cast to ChildMetadata, so the children list must hold only that type.
        String metaAttr = ((HomeCategory.ChildMetadata) navData.getChildren().get(categoryIndex))
                .getAttributes();
        if (EmptyUtil.isEmpty(catId) || EmptyUtil.isEmpty(metaAttr)) {
            if (callback.get() != null) {
                callback.get().onError(-1, "the categoryId or metaAttr is null");
            }
            return;
        }

        // page goes on as requestAlbums' index argument with a page size of 9. A cleared reference
        // posts a PlayStopEvent instead of delivering the result.
        requestAlbums(catId, metaAttr, page, 9, new DataResultCallback() {
            @Override
            public void onSuccess(Object o) {
                if (callback.get() != null) {
                    callback.get().onSuccess(o);
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PlayStopEvent());
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback.get() != null) {
                    callback.get().onError(code, message);
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PlayStopEvent());
                }
            }
        });
    }
}
