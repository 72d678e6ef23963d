/*
 * Search screen with three parts: the saved keyword history as tappable tags, a horizontal strip
 * of recommended albums paged six at a time, and a four-column grid of search results that loads
 * more pages on scroll. onInitData binds the views, asks the SearchPresenter for history and
 * recommendations, then builds both adapters and their listeners. The presenter answers through
 * showHistory, showAlbums and showSearchResult. A search starts from the keyboard's search key,
 * the search icon or a history tag, and it restarts at page 1. Reaching the end of the grid asks
 * for the next page of the same keyword, and tapping any album opens an AlbumFragment for it.
 */
package com.ximalaya.android.car.babycar.business.module.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;
import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.search.mvp.SearchContract;
import com.ximalaya.android.car.babycar.business.module.search.mvp.SearchPresenter;
import com.ximalaya.android.car.babycar.business.module.search.adapter.SearchAdapter;
import com.ximalaya.android.car.babycar.business.module.search.adapter.SearchResultAdapter;
import com.ximalaya.android.car.babycar.tools.KeyboardUtils;
import com.ximalaya.android.car.babycar.tools.Navigator;
import com.ximalaya.android.car.babycar.util.ClickGuard;
import com.ximalaya.android.car.babycar.util.ListUtils;
import com.ximalaya.android.car.babycar.util.ToastUtils;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener ,SearchContract.View{
    private EditText searchEdit;
    /**
     * Set from the edit box or a tapped tag; load-more requests further pages for this value.
     */
    private String keyword;
    private TagFlowLayout tagLayout;
    /**
     * The list last passed to showHistory; tag clicks index into it by position.
     */
    private List<String> tags;
    private SearchAdapter recommendAdapter;
    private RecyclerView recommendList;
    private SearchResultAdapter resultAdapter;
    private RecyclerView resultList;
    //当前搜索到第几页
    private int pageIndex = 1;
    private TextView topTimeView;
    private ImageView backBtn;
    private TextView titleView;
    private LinearLayout searchLayout;
    private ImageView searchIcon;
    private TextView historyTab;
    private TextView clearHistoryBtn;
    private TextView recommendTab;
    private TextView changeBtn;
    /**
     * Number of recommended albums shown per page of the strip.
     */
    private int albumPageSize = 6;
    /**
     * Zero-based page of the recommend strip now shown; onClick cycles it from 0 up to
     * albumPageCount and back to 0.
     */
    private int albumPageIndex;
    private int albumPageCount;
    /**
     * Full recommendation list from the last showAlbums; the strip shows sublists of it.
     */
    private List<Album> albums;
    private RelativeLayout resultLayout;
    @Nullable
    @Override
    protected com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter createPresenter() {
        // The casts to SearchPresenter elsewhere in this class depend on this returning a
        // SearchPresenter.
        return newPresenter();
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        // An empty Bundle makes getArguments() return an empty bundle rather than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }
    @Override
    public void updateDateTime(String date,String time){
        if (EmptyUtil.isNotEmpty(topTimeView)){
            // Only the time string is shown; the date is not used.
            topTimeView.setText(time);
        }
    }

    @Override
    protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {

    }

    @Nullable
    protected SearchPresenter newPresenter() {
        return new SearchPresenter();
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // Views must be bound before history and recommendations load, since their callbacks may
        // write into tagLayout and recommendAdapter.
        bindViews();
        ((SearchPresenter) getPresenter()).loadHistory();
        ((SearchPresenter) getPresenter()).loadRecommend();
        titleView.setText("搜索");
        recommendAdapter = new SearchAdapter(R.layout.item_search, null);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendList.setLayoutManager(manager);
        recommendList.setAdapter(recommendAdapter);
        // Results use a four-column grid, while recommendations use the horizontal linear strip
        // above.
        resultList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        resultAdapter = new SearchResultAdapter(R.layout.item_search_result, null);
        resultList.setAdapter(resultAdapter);
        // Listeners go last because they reference resultAdapter and recommendAdapter, which are
        // null until the lines above run.
        initListeners();
    }

    private void initListeners() {
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position indexes tags, the same list the TagAdapter was built from, so the
                // tapped text and the keyword match. This path calls doSearch directly and skips
                // the character check in search().
                keyword = tags.get(position);
                searchEdit.setText(keyword);
                doSearch();
                return false;
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                // Only the search action key starts a search; returning false in every case leaves
                // the event to the edit box's default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // Uses the focused view's window token to close the soft keyboard before
                    // searching.
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                return false;
            }
        });
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // No request is made until a keyword exists. Example: after a search for a
                // keyword, the first load-more asks for page 2 and the next asks for page 3.
                if (!TextUtils.isEmpty(keyword)) {
                    pageIndex++;
                    ((SearchPresenter) getPresenter()).loadSearchPage(keyword, pageIndex);
                }
            }
        }, resultList);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the album tapped in the result grid; the recommend strip below opens albums
                // the same way.
                Navigator.showFragment(AlbumFragment.newInstance(null, null, resultAdapter.getData().get(position)));
            }
        });
        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Navigator.showFragment(AlbumFragment.newInstance(null, null, recommendAdapter.getData().get(position)));
            }
        });
    }

    /**
     * Reads the trimmed text, then either shows a toast for rejected characters or runs doSearch;
     * an empty box only hides the keyboard. The first pattern rejects any of / \ : * ? " < > | or
     * a tab. The second rejects any character in the Unicode "Symbol, other" category, such as
     * many emoji.
     */
    private void search() {
        KeyboardUtils.hideKeyboard(getActivity());
        keyword = searchEdit.getText().toString().trim();
        if(!TextUtils.isEmpty(keyword)){
            if (keyword.matches(".*[/\\\\:*?\"<>|\t].*")
                    || keyword.matches(".*\\p{So}.*")) {
                ToastUtils.showToast("非法字符");
            }else{
                doSearch();
            }

        }
    }

    /**
     * Resets to page 1 and requests it, then saves the keyword, which refreshes the tags through
     * showHistory. It then shows the result grid and hides resultLayout. The results themselves
     * arrive later in showSearchResult.
     */
    private void doSearch() {
        pageIndex = 1;
        ((SearchPresenter) getPresenter()).loadSearchPage(keyword, pageIndex);
        ((SearchPresenter) getPresenter()).saveHistory(keyword);
        resultList.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_search;
    }

    /**
     * Must run before any field below is used; it also sends clicks on the search icon, the
     * clear-history button and the change button to onClick.
     */
    private void bindViews() {
        backBtn = findView(R.id.back_btn);
        titleView = findView(R.id.tv_title);
        topTimeView = findView(R.id.tv_top_time);
        searchLayout = findView(R.id.ll_search);
        searchEdit = findView(R.id.et_search);
        searchIcon = findView(R.id.iv_search);
        historyTab = findView(R.id.tv_tab_history);
        clearHistoryBtn = findView(R.id.tv_clear_history);
        tagLayout = findView(R.id.flow_layout);
        recommendTab = findView(R.id.tv_tab_recommend);
        changeBtn = findView(R.id.tv_change);
        recommendList = findView(R.id.rv_list);
        searchIcon.setOnClickListener(this);
        clearHistoryBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        resultLayout = findView(R.id.rl_search);
        resultList = findView(R.id.rv_result);
    }

    @Override
    public void onClick(View v){
        // Clicks that ClickGuard reports as double clicks are ignored.
        if (!ClickGuard.getInstance().isDoubleClick()){
            switch (v.getId()) {
                case R.id.iv_search:
                    search();
                    break;
                case R.id.tv_change:
                    // With no recommendations held, the change button retries the request instead
                    // of paging.
                    if(ListUtils.isEmpty(albums)){
                        ((SearchPresenter)getPresenter()).loadRecommend();
                    }else{
                        // Pages wrap around. Example: with 14 albums, albumPageCount is (14 - 1) /
                        // 6 = 2, so albumPageIndex goes 0, 1, 2, 0. Page 2 uses subList(12, 14)
                        // because toIndex 18 is clamped to the list size.
                        if(albumPageIndex < albumPageCount){
                            albumPageIndex++;
                        }else{
                            albumPageIndex = 0;
                        }
                        int toIndex = (albumPageIndex + 1) * albumPageSize;
                        recommendAdapter.setNewData(albums.subList(albumPageIndex * albumPageSize, toIndex > albums.size() ? albums.size() : toIndex));
                    }
                    break;
                case R.id.tv_clear_history:
                    ((SearchPresenter)getPresenter()).clearHistory();
                    break;
                default:break;

            }
        }
    }

    @Override
    protected void handleBackPress() {
        // The keyboard is hidden before the base class handles the back press.
        KeyboardUtils.hideKeyboard(getActivity());
        super.handleBackPress();
    }

    @Override
    public void showHistory(List<String> history) {
        tags = history;
        // Each call sets a new TagAdapter over the new list, so all the tags are redrawn. Each tag
        // view is inflated from tv_doc_flow without a parent.
        tagLayout.setAdapter(new TagAdapter<String>(tags) {

            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView tagView = (TextView) View.inflate(AppContextHolder.getContext(),
                        R.layout.tv_doc_flow, null);
                tagView.setText(tag);
                return tagView;
            }
        });
    }

    @Override
    public void showAlbums(AlbumList albumList) {
        // A null albumList changes nothing. An empty list replaces albums but leaves the strip and
        // albumPageCount as they were.
        if(albumList != null) {
            albums = albumList.getAlbums();
            if(!ListUtils.isEmpty(albums)){
                // index of the last page, so a full last page is not followed by an empty one
                albumPageCount = (albums.size() - 1) / albumPageSize;
                // The first page is the first six albums, or the whole list when it holds six or
                // fewer.
                recommendAdapter.setNewData(albums.size() > albumPageSize ? albums.subList(0, albumPageSize) : albums);
            }
        }
    }

    @Override
    public void showSearchResult(SearchAlbumList list) {
        // The page number comes from the response, not from pageIndex. Page 1 replaces the grid
        // and shows search_empty when nothing matched. Later pages are appended: an empty page
        // ends load-more, and a non-empty one lets it fire again.
        if(list != null) {
            List<Album> albums = list.getAlbums();
            if(list.getCurrentPage() == 1) {
                resultAdapter.setNewData(albums);
                if(ListUtils.isEmpty(albums)){
                    resultAdapter.setEmptyView(R.layout.search_empty, resultList);
                }
            }else{
                resultAdapter.addData(albums);
                if(ListUtils.isEmpty(albums)){
                    resultAdapter.loadMoreEnd();
                }else {
                    resultAdapter.loadMoreComplete();
                }
            }
        }
    }
}
