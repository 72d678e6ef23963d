/*
 * Callback that receives an event's class together with any number of parameters.
 */
package com.ximalaya.android.car.babycar.event;

public interface EventCallback {
    public void dispatch(Class<?> eventClass, Object... params);
}
