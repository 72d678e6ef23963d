/*
 * Model for the player screen: takes all behaviour from AlbumRequester and only adds the
 * PlayerContract.Model type.
 */
package com.ximalaya.android.car.babycar.business.module.player.model;

import com.ximalaya.android.car.babycar.business.module.category.model.AlbumRequester;
import com.ximalaya.android.car.babycar.business.module.player.contract.PlayerContract;

public class PlayerModel extends AlbumRequester implements PlayerContract.Model {
}
