/*
 * Mutable box for a single int, read and written through value.
 */
package com.ximalaya.android.car.babycar.business.event;

public class IntHolder {
    public int value;
    public IntHolder(int value) {
        this.value = value;
    }
}
