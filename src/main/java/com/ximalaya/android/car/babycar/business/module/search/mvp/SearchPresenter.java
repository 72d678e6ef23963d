/*
 * Links SearchFragment to SearchModel and SearchKeywordStore, passing keyword history,
 * recommendations and search pages to the view. Every callback checks getView() first and drops
 * its result when the view is null. History changes write straight to SearchKeywordStore, then
 * re-read the whole keyword list so the view can redraw its tags.
 */
package com.ximalaya.android.car.babycar.business.module.search.mvp;

import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.business.data.store.SearchKeywordStore;
import com.ximalaya.android.car.babycar.util.ToastUtils;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

public class SearchPresenter  extends SearchContract.Presenter {
    @Override
    public com.ximalaya.ting.android.framework.mvp.model.Model createModel() {
        return newModel();
    }

    public SearchModel newModel(){
        return new SearchModel();
    }
    /**
     * Empty: all loading starts from the fragment's explicit calls.
     */
    @Override
    public void loadData() {

    }

    /**
     * The index is passed through unchanged; the view reads the page number back from the
     * response.
     */
    public void loadSearchPage(String keyword, int index){
        ((SearchModel)getModel()).searchAlbums(keyword, index, new  DataResultCallback<SearchAlbumList>() {
            @Override
            public void onSuccess(@Nullable SearchAlbumList list) {
                if(getView() != null) {
                    ((SearchContract.View) getView()).showSearchResult(list);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Every search error shows the same illegal-character toast, whatever its code,
                // even when the view is gone.
                ToastUtils.showToast("非法字符");
            }
        });
    }

    public void loadHistory(){
        if(getView() != null) {
            ((SearchContract.View) getView()).showHistory(((SearchModel)getModel()).getHistory());
        }
    }

    public void clearHistory(){
        SearchKeywordStore.getInstance().clearKeywords();
        if(getView() != null) {
            ((SearchContract.View) getView()).showHistory(SearchKeywordStore.getInstance().getKeywords());
        }
    }

    public void saveHistory(String keyword){
        // Writing comes first, so the list sent to the view already holds the new keyword.
        SearchKeywordStore.getInstance().addKeyword(keyword);
        if(getView() != null) {
            ((SearchContract.View) getView()).showHistory(SearchKeywordStore.getInstance().getKeywords());
        }
    }

    public void loadRecommend(){
        ((SearchModel)getModel()).loadRecommendAlbums(new DataResultCallback<AlbumList>() {
            @Override
            public void onSuccess(@Nullable AlbumList albumList) {
                if(getView() != null) {
                    ((SearchContract.View) getView()).showAlbums(albumList);
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
}
