/*
 * A card adapter that only stores a select-mode flag, which starts as false. Callers must refresh
 * the list after changing the flag, because binders read it only while binding.
 */
package com.ximalaya.android.car.babycar.business.module.album.selection;

import com.ximalaya.android.car.babycar.business.module.album.adapter2.CardAdapter;
import com.ximalaya.android.car.babycar.business.module.category.factory.CardBinderProvider;

public class SelectableListAdapter extends CardAdapter {

    private boolean selectMode = false;

    public SelectableListAdapter(CardBinderProvider cardBinderProvider) {
        super(cardBinderProvider);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
