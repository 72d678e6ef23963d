/*
 * Empty marker event; on receipt MainActivity starts playback on the player.
 */
package com.ximalaya.android.car.babycar.business.event;

public class LocalMediaConnectedEvent {
}
