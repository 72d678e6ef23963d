/*
 * Data source for the search screen. It reads saved keywords from SearchKeywordStore and passes
 * album requests to AlbumRequester. The request methods return at once, and the presenter gets
 * their results through the DataResultCallback it hands in.
 */
package com.ximalaya.android.car.babycar.business.module.search.mvp;

import com.ximalaya.android.car.babycar.business.callback.request.AlbumRequester;
import com.ximalaya.android.car.babycar.business.data.store.SearchKeywordStore;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.List;

public class SearchModel implements SearchContract.Model {
    public List<String> getHistory(){
        return SearchKeywordStore.getInstance().getKeywords();
    }

    public void loadRecommendAlbums(DataResultCallback<AlbumList> callback){
        AlbumRequester.getInstance().getAlbumsByMetadata("6", 3,"",1, 0, callback);
    }

    public void searchAlbums(String keyword, int pageIndex,
                             DataResultCallback<SearchAlbumList> callback){
        AlbumRequester.getInstance().searchAlbums(keyword, 3, "6", pageIndex, 0,callback);

    }
}
