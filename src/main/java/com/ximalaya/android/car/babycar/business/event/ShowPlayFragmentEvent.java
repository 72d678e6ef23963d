/*
 * Empty marker event; MainActivity opens the player screen when a sound is current.
 */
package com.ximalaya.android.car.babycar.business.event;

public class ShowPlayFragmentEvent {
}
