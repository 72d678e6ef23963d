/*
 * Drives a category screen that shows a row of child-category tags and the albums of the chosen
 * child category. init passes the HomeCategory from the arguments and the starting index to the
 * model, and marks that index selected in the view. The view must already be attached, because
 * that call is not guarded. loadData waits for the main queue to go idle, then requests the tags
 * and page 1 of albums. setCategoryIndex updates only the model and requests nothing itself. Album
 * results of any kind end in showAlbums, which produces a card list that may be empty.
 */
package com.ximalaya.android.car.babycar.business.module.category.presenter;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.ximalaya.android.car.babycar.business.data.HomeCategory;
import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.module.category.contract.NavContract;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.category.model.NavDataLoader;
import com.ximalaya.android.car.babycar.business.module.category.model.SearchTag;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CategoryAlbumPresenter  extends NavContract.NavPresenter {
    @Override
    public Model createModel() {
        return createAlbumModel();
    }

    @Override
    public void init(Bundle args) {
        ((NavContract.NavModel) getModel()).setNavData((HomeCategory)args.getSerializable("category_data"));

        // Falls back to index 0 when the key is absent.
        int index = args.getInt("metadata_attributes_index", 0);
        ((NavContract.NavModel) getModel()).setCategoryIndex(index);
        ((NavContract.NavListView) getView()).setSelectedIndex(index);
    }

    public NavContract.NavModel createAlbumModel() {
        return new NavDataLoader();
    }

    @Override
    public void loadData() {
        // Both requests go out from one idle callback, and returning false keeps it from running
        // again.
        Looper.getMainLooper().myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadCategories();
                // The tag request and the page 1 request run side by side, so their callbacks may
                // arrive in either order.
                loadData(1);
                return false;
            }
        });
    }
    @Override
    public void setCategoryIndex(int index) {
        ((NavContract.NavModel) getModel()).setCategoryIndex(index);
    }

    public void showAlbums(List<Album> albums) {
        List<AlbumItemContract> list = new LinkedList<>();
        // Null or empty input gives an empty card list, not null.
        if (EmptyUtil.isNotEmpty(albums)) {
            if (EmptyUtil.isNotEmpty(albums)) {
                for (Album album : albums) {
                    list.add(new AlbumItem(album));
                }
            }
        }
        if(EmptyUtil.isNotEmpty(getView())) {
            ((NavContract.NavListView) getView()).showCards(list);
        }
    }

    @Override
    public void loadData(int page) {
        ((NavContract.NavModel) getModel()).loadChildCategory(page, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                AlbumList albumList = (AlbumList) result;
                if (EmptyUtil.isNotEmpty(albumList)) {
                    showAlbums(albumList.getAlbums());
                } else {
                    showAlbums(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                showAlbums(null);
            }
        }.attach(this).getCallback());
    }

    public void loadCategories() {
        ((NavContract.NavModel) getModel()).loadNavCards(new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // The raw result is cast to a list of HomeCategory.ChildMetadata, and each child
                // becomes a SearchTag from its title and false; e.g. three children give three
                // tags.
                List children = (List) result;
                if (EmptyUtil.isNotEmpty(children)) {

                    List<SearchTag> list = new ArrayList<>();
                    for (HomeCategory.ChildMetadata child : (List<HomeCategory.ChildMetadata>) children) {
                        list.add(new SearchTag(child.getTitle(), false));
                    }
                    if (getView() != null) {
                        ((NavContract.NavListView) getView()).showSearchTags(list);
                    }

                } else {
                    // An empty tag result sends null to the view, whereas showAlbums sends an
                    // empty list.
                    if (getView() != null) {
                        ((NavContract.NavListView) getView()).showSearchTags(null);
                    }
                }
            }

            // A failed tag request changes nothing in the view.
            @Override
            public void onError(int code, String message) {

            }
        }.attach(this).getCallback());
    }
}
