/*
 * Extends the paged album grid with a single-column list of search tags that switches the category
 * being paged. One CategoryAlbumPresenter serves both the nav and the card contracts and fills the
 * tag list through showSearchTags and setSelectedIndex. A tag click in NavCardAdapter posts an
 * IntHolder on the EventBus. onChangeNavCards receives it, sets the category index, empties the
 * grid and asks for page 1 of the new category.
 */
package com.ximalaya.android.car.babycar.business.module.album2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.event.IntHolder;
import com.ximalaya.android.car.babycar.business.module.album.adapter2.NavCardAdapter;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.android.car.babycar.business.module.category.contract.NavContract;
import com.ximalaya.android.car.babycar.business.module.category.model.SearchTag;
import com.ximalaya.android.car.babycar.business.module.category.presenter.CategoryAlbumPresenter;
import com.ximalaya.android.car.babycar.business.module.common.SpacingDecorationFactory;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NavAlbumListFragment extends AlbumListFragment implements NavContract.NavListView {

    private RecyclerView navRecyclerView;
    private NavCardAdapter navAdapter;

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        // Both createPresenter and newPresenter route to newNavPresenter. Returning it as a
        // CardPresenter without a cast compiles only because NavPresenter is a CardPresenter
        // subtype.
        return (BasePresenter) newNavPresenter();
    }

    @Nullable
    @Override
    protected CardContract.CardPresenter newPresenter() {
        return newNavPresenter();
    }

    @Override
    protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {
    }

    @Nullable
    protected NavContract.NavPresenter newNavPresenter() {
        return new CategoryAlbumPresenter();
    }


    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Created before super.onInitData, which calls the presenter's init, so navAdapter already
        // exists if the presenter reports tags during that call.
        navAdapter = new NavCardAdapter();
        super.onInitData(savedInstanceState);
        navRecyclerView = findView(R.id.rv_nav_list);
        navRecyclerView.setAdapter(navAdapter);
        // One span, so the tags form a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        navRecyclerView.setLayoutManager(layoutManager);
        navRecyclerView.addItemDecoration(SpacingDecorationFactory.create(navAdapter, null));
    }


    public static NavAlbumListFragment newInstance() {
        return new NavAlbumListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_nav_album_list;
    }

    /**
     * Default thread mode, so this runs on the posting thread, which for tag clicks is the main
     * thread.
     */
    @Subscribe
    public void onChangeNavCards(IntHolder intHolder) {
        if (EmptyUtil.isNotEmpty(intHolder)) {
            ((NavContract.NavPresenter) getPresenter()).setCategoryIndex(intHolder.value);
            // Clearing first makes the incoming page replace the grid through setItems. loadData
            // is called directly, so unlike loadMore it does not set the loading flag or show the
            // loading text.
            resetAdapter();
            ((NavContract.NavPresenter) getPresenter()).loadData(1);
        }

    }

    @Override
    public int getSpanCount() {
        // Three columns instead of the base four.
        return 3;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * An empty result leaves the current tags as they are.
     */
    @Override
    public void showSearchTags(List<SearchTag> cards) {
        // The tags replace those shown, so a reload shows each tag once.
        if (EmptyUtil.isNotEmpty(cards)) {
            navAdapter.getItems().clear();
            navAdapter.getItems().addAll(cards);
            navAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSelectedIndex(int index) {
        // Only stores the index; rows reflect it at their next bind, for example after
        // showSearchTags redraws the list.
        navAdapter.setSelectedIndex(index);
    }
}
