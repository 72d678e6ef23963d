/*
 * Empty marker event; MainActivity's exitApp subscriber exits the application on receipt.
 */
package com.ximalaya.android.car.babycar.business.event;

public class ExitAppEvent {
}
