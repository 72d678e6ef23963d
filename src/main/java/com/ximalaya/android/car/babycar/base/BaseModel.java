/*
 * Marks this app's models as framework Model types, adding no members.
 */
package com.ximalaya.android.car.babycar.base;

import com.ximalaya.ting.android.framework.mvp.model.Model;

public interface BaseModel extends Model {
}
