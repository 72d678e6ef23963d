/*
 * Empty marker event; MainActivity subscribes to it on the main thread.
 */
package com.ximalaya.android.car.babycar.business.event;

public class PlayServiceConnectedEvent {
}
