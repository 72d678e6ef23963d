/*
 * Maps a card view type to the binder that renders cards of that type.
 */
package com.ximalaya.android.car.babycar.business.module.category.factory;

import com.ximalaya.android.car.babycar.business.module.category.binder.CardBinder;

public interface CardBinderProvider {

    CardBinder getBinder(int viewType);
}
