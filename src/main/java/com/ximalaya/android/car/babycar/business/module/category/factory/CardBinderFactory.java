/*
 * Creates a new card binder for each requested view type, using a fixed switch over nine numeric
 * types. Any other type yields null. The type values match what card items report from
 * getItemType. For example, AlbumItem returns 770, so its cards get the AlbumCardBinder from this
 * category package.
 */
package com.ximalaya.android.car.babycar.business.module.category.factory;

import com.ximalaya.android.car.babycar.business.module.card.binder.AlbumDataCardBinder;
import com.ximalaya.android.car.babycar.business.module.card.binder.AlbumNavCardBinder;
import com.ximalaya.android.car.babycar.business.module.card.binder.BannerCardBinder;
import com.ximalaya.android.car.babycar.business.module.card.binder.BigAlbumCardBinder;
import com.ximalaya.android.car.babycar.business.module.card.binder.NavCardBinder;
import com.ximalaya.android.car.babycar.business.module.category.binder.AlbumCardBinder;
import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;
import com.ximalaya.android.car.babycar.business.module.card.binder.HSmallCardBinder;
import com.ximalaya.android.car.babycar.business.module.album.card.HistoryAlbumCardBinder;

/**
 * Des: 根据卡片类型创建对应的binder，未知类型返回null
 */
public class CardBinderFactory implements CardBinderProvider {

    @Override
    public CardBinder getBinder(int viewType) {
        // Stays null for every type not listed, so callers must handle a null binder.
        CardBinder cardBinder = null;
        switch (viewType){
            case 257:{
                cardBinder = new NavCardBinder();
                break;
            }
            case 258: {
                cardBinder = new HSmallCardBinder();
                break;
            }
            case 259: {
                cardBinder = new BannerCardBinder();
                break;
            }
            case 513:{
                cardBinder = new BigAlbumCardBinder();
                break;
            }
            case 769:{
                cardBinder = new AlbumNavCardBinder();
                break;
            }
            case 770:{
                // 770 is the value AlbumItem.getItemType returns, which pairs those items with
                // this package's AlbumCardBinder.
                cardBinder = new AlbumCardBinder();
                break;
            }
            case 771: {
                cardBinder = new AlbumDataCardBinder();
                break;
            }
            case 772:{
                // Fully qualified because a different class with the same simple name is already
                // imported for type 770.
                cardBinder = new com.ximalaya.android.car.babycar.business.module.album.card.AlbumCardBinder();
                break;
            }
            case 773: {
                cardBinder = new HistoryAlbumCardBinder();
                break;
            }
            default:
                break;
        }
        return cardBinder;
    }
}
