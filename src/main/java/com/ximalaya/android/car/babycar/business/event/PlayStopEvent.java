/*
 * Empty marker event with no fields; subscribers react to its type alone.
 */
package com.ximalaya.android.car.babycar.business.event;

public class PlayStopEvent {
}
