/*
 * Gives each grid position the span size that its item reports in the card adapter's list. It
 * falls back to 1 when there is no adapter, no list, or the position is at or past the end of the
 * list.
 */
package com.ximalaya.android.car.babycar.business.module.grid;

import android.support.v7.widget.GridLayoutManager;

import com.ximalaya.android.car.babycar.business.module.album.adapter2.CardAdapter;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;

import java.util.List;

public class AdapterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private CardAdapter adapter;

    public AdapterSpanSizeLookup(CardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        int res = 1;
        if (adapter != null) {

            List<AlbumItemContract> list = adapter.getItems();
            if (list != null && list.size() > position) {
                return list.get(position).getSpanSize();
            }
        }
        return res;
    }
}
