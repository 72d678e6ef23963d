/*
 * An abstract grid screen of album cards that adds a manage mode for deleting cards and its own
 * no-data panel. onInitData looks up the manage button and the empty-state views after the
 * parent's setup. Tapping the manage button switches the selectable adapter in or out of select
 * mode and changes the button label. A selected SelectableItem that EventBus delivers to
 * deleteCard on the main thread is removed from the adapter list, and its data is passed to the
 * subclass's removeItem. The empty panel, with the subclass's text, appears once the list runs out
 * of items.
 */
package com.ximalaya.android.car.babycar.business.module.album;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.module.holder.SelectableItem;
import com.ximalaya.android.car.babycar.business.module.album.selection.SelectableListAdapter;
import com.ximalaya.android.car.babycar.business.module.album.adapter2.CardAdapter;
import com.ximalaya.android.car.babycar.business.module.category.contract.CardContract;
import com.ximalaya.android.car.babycar.business.module.category.factory.CardBinderFactory;
import com.ximalaya.android.car.babycar.business.module.grid.GridSpacingItemDecoration;
import com.ximalaya.ting.android.framework.fragment.BaseFragment.ContentState;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示专辑列表，比如历史，收藏等
 */
public abstract class AlbumListFragment<P extends CardContract.CardPresenter> extends com.ximalaya.android.car.babycar.business.module.album2.AlbumListFragment<P> implements View.OnClickListener {

    private View noDataLayout;
    private TextView noDataText;
    private TextView manageButton;

    public abstract void removeItem(Object data);

    public abstract String getEmptyText();

    /**
     * Returns the selectable adapter because toggleManageMode and both card binders cast the
     * adapter to SelectableListAdapter, and any other adapter type would fail those casts.
     */
    @Override
    public CardAdapter newAdapter() {
        return createSelectableAdapter();
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        // These fields must be set before toggleManageMode, resetAdapter or showEmpty runs, or
        // those calls throw NullPointerException.
        super.onInitData(savedInstanceState);

        manageButton = findView(R.id.tv_manager);
        manageButton.setOnClickListener(this);

        noDataLayout = findView(R.id.layout_nodata);
        noDataText = findView(R.id.tv_nodata);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_function_album;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_manager:
                toggleManageMode();
                break;

        }
    }

    /**
     * All three values read the same dimension. The decoration halves the horizontal and vertical
     * values with integer division, so an odd pixel count loses a pixel; for example, 1 becomes 0
     * while the edge spacing stays 1.
     */
    @Override
    public GridSpacingItemDecoration createItemDecoration(final RecyclerView.Adapter adapter, final GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        int halfHorizontalSpacing = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_1px);
        int halfVerticalSpacing = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_1px);
        int edgeSpacing = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.size_1px);
        return new GridSpacingItemDecoration(adapter, spanSizeLookup, halfHorizontalSpacing, halfVerticalSpacing, edgeSpacing);
    }

    public SelectableListAdapter createSelectableAdapter() {
        return new SelectableListAdapter(new CardBinderFactory());
    }

    /**
     * Only selected items are handled, and a position outside 0 to itemCount-1 is ignored, so
     * nothing is removed and removeItem is not called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteCard(SelectableItem selectableItem) {
        if (selectableItem.selected) {
            int pos = selectableItem.position;
            if (pos >= 0 && pos < getAdapter().getItemCount()) {
                // The item is removed from the local list first and then handed to removeItem, so
                // the list on screen shrinks before the presenter sees the change.
                getAdapter().getItems().remove(pos);
                getAdapter().notifyDataSetChanged();
                removeItem(selectableItem.data);
                // The empty panel is shown only when this delete leaves the list with no items.
                if (EmptyUtil.isEmpty(getAdapter().getItems())) {
                    showEmpty();
                }
            }
        }
    }


    /**
     * A full notifyDataSetChanged is needed because the binders read isSelectMode at bind time to
     * show or hide each card's delete icon. The button reads 完成 while selecting and 管理 otherwise.
     */
    public void toggleManageMode() {
        SelectableListAdapter adapter = (SelectableListAdapter) getAdapter();
        adapter.setSelectMode(!adapter.isSelectMode());
        if (adapter.isSelectMode()) {
            manageButton.setText("完成");
        } else {
            manageButton.setText("管理");
        }
        adapter.notifyDataSetChanged();
        hideLoadingView();

    }

    /**
     * Redraws the whole list instead of only the appended range from start to start+size-1.
     */
    @Override
    protected void notifyItemsAppended(int start, int size) {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Hides the empty panel so that a list reloaded after being empty does not keep the no-data
     * message on screen.
     */
    @Override
    public void resetAdapter() {
        super.resetAdapter();
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the parent's content state to OK rather than an empty state, and shows this fragment's
     * own panel with the subclass's text instead.
     */
    public void showEmpty() {
        setContentState(ContentState.OK);
        noDataLayout.setVisibility(View.VISIBLE);
        noDataText.setText(getEmptyText());
    }
}
