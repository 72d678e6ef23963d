/*
 * Reports whether the device currently has a connected active network, using the system
 * ConnectivityManager.
 */
package com.ximalaya.android.car.babycar.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.framework.util.AppContextHolder;

public class NetworkUtils {

    public static final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable. A network that
        // exists but is not yet connected also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
