/*
 * Declares the three roles of a category page: a View that renders tabs, album items, baby info, a
 * prompt and a playing animation; a Model that reports whether it has data, returns categories by
 * position and loads navigation categories and home items; and a Presenter typed on this View and
 * a Model subtype through BasePresenter.
 */
package com.ximalaya.android.car.babycar.business.module.page.contract;

import android.support.annotation.DrawableRes;

import com.ximalaya.android.car.babycar.base.BasePresenter;
import com.ximalaya.android.car.babycar.base.BaseModel;
import com.ximalaya.android.car.babycar.base.StateView;
import com.ximalaya.android.car.babycar.business.data.HomeCategory;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.lang.ref.Reference;
import java.util.List;

public interface CategoryContract {
    interface View extends StateView {
        void showTab(int position, String name, @DrawableRes int iconRes);
        void showItems(List<AlbumItemContract> items);
        void showBabyInfoPrompt(String text);
        void showBabyInfo(String name, String age);
        void startPlayingAnimation();
        void stopPlayingAnimation();

    }

    /**
     * Both load methods take the callback wrapped in a java.lang.ref.Reference, so an
     * implementation must read it with get(), which can return null once the reference is cleared.
     */
    interface Model extends BaseModel {
        boolean hasData();
        HomeCategory getItem(int position);
        <T extends Reference<DataResultCallback>> void loadNavCategories(T weakCallback);
        <T extends Reference<DataResultCallback>> void loadHomeItems(T weakCallback);

    }

    /**
     * Generic in the model so a concrete presenter can work with its own Model subtype while the
     * view type stays fixed to this contract's View.
     */
    abstract class Presenter<M extends Model> extends BasePresenter<View, M> {

        public abstract void openPlayer();

        public abstract void selectItem(int position);
    }

}
