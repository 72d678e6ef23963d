/*
 * Wraps one public, mutable int value that is set at construction.
 */
package com.ximalaya.android.car.babycar.business.event;

public class IntEvent {
    public int value;
    public IntEvent(int value) {
        this.value = value;
    }
}
