/*
 * A unit of work with no input or result, run by AsyncTasks.
 */
package com.ximalaya.android.car.babycar.util;

public interface Task {
    void execute();
}
