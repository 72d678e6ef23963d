/*
 * Wraps the platform LocationManager as a lazily built singleton. Construction reads the last
 * known location of the best enabled provider on a new thread. requestLocation then registers for
 * updates from the network provider, or from GPS if network is off, and arms a timer that
 * unregisters them 15 s later. Each update is stored and passed to the single listener set by
 * setListener, and updates also stop after the first fix when requested.
 */
package com.ximalaya.android.car.babycar.util2;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelper {

  public interface OnLocationListener {
    void onLocation(Location location);
  }

  /**
   * Minimum time and distance between updates, passed to requestLocationUpdates.
   */
  private final int MIN_TIME_MS = 2000;
  private final int MIN_DISTANCE_M = 2;
  /**
   * 15秒后终止位置更新
   */
  private final int TIMEOUT_MS = 15000;
  private static LocationHelper instance;
  /**
   * Set by the constructor, so the context from the first getInstance call is kept for the life of
   * the process.
   */
  private static Context appContext;
  private LocationManager locationManager;
  /**
   * Only one listener is held at a time; setListener replaces it, and the timeout or stopUpdates
   * clears it.
   */
  private OnLocationListener listener;
  /**
   * When true, handleLocation stops updates after the first fix.
   */
  private boolean stopAfterFix;
  private Location lastLocation = null;
  private Timer mTimer;

  // Define a listener that responds to location updates
  private final LocationListener locationListener = new LocationListener() {
    public void onLocationChanged(Location location) {
      handleLocation(location);
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
  };

  private LocationHelper(Context context) {
    appContext = context;
    try {
      locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
      new Thread(new Runnable() {
        @Override
        public void run() {

          if (locationManager != null) {
            try {

              Log.i("LOCATIONMANAGER", "catch location");

              boolean isGPSOpen = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
              if (!isGPSOpen) {
                Log.i("LOCATIONMANAGER", "gps not open");
              }

              // With enabledOnly set to true this returns null when no provider is enabled, which
              // the empty check covers.
              String provider = locationManager.getBestProvider(createCriteria(), true);
              if (!TextUtils.isEmpty(provider)) {
                lastLocation = locationManager.getLastKnownLocation(provider);
                if (lastLocation != null) {
                  Log.i("LOCATIONMANAGER", lastLocation.getLatitude() + "");
                  Log.i("LOCATIONMANAGER", lastLocation.getLongitude() + "");
                }
              }

            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        }
      }).start();

    } catch (Exception ex) {
      locationManager = null;
    }
  }

  /**
   * A context passed after the first call is ignored.
   */
  public static LocationHelper getInstance(Context context) {
    if (instance == null) {
      synchronized (LocationHelper.class) {
        instance = new LocationHelper(context);
      }
    }
    return instance;
  }

  public void requestLocation(boolean stopAfterFix) {
    this.stopAfterFix = stopAfterFix;
    try {
      if (locationManager == null) {
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
      }

      // If the service is still unavailable, no timer is armed either.
      if (locationManager == null) {
        return;
      }
      // Register the listener with the Location Manager to receive location updates
      if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
      } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
      }
    } catch (Exception e) {
      DebugLog.logError("LOCATIONMANAGER", "", e);
    }

    // A new Timer starts on every call and cancels the one before, so only the last call removes
    // updates and clears the listener 15 s later.
    if (mTimer != null) {
      mTimer.cancel();
    }
    mTimer = new Timer();
    // Example: calls at t=0 and t=10 s leave one timer, which removes updates at t=25 s.
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // locationListener is a final field, so only the manager check can fail here.
        if (locationManager != null && locationListener != null) {
          try {
            locationManager.removeUpdates(locationListener);
          } catch (Exception e) {
            DebugLog.logException(e);
          }
        }
        // Runs on the Timer's own thread, not on the caller's.
        listener = null;
      }
    }, TIMEOUT_MS);
  }

  public void setListener(OnLocationListener listener) {
    this.listener = listener;
  }

  private void handleLocation(Location location) {
    // Each fix is kept in lastLocation before the listener is told.
    this.lastLocation = location;
    if (listener != null) {
      listener.onLocation(location);
    }
    if (stopAfterFix) {
      stopUpdates();
    }
  }

  public void stopUpdates() {
    if (locationManager != null) {
      locationManager.removeUpdates(locationListener);
    }
    listener = null;
  }

  /**
   * Asks for fine accuracy and low power, with no cost, speed, bearing or altitude; used only to
   * pick the provider for the last known location.
   */
  private Criteria createCriteria() {
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    criteria.setSpeedRequired(false);
    criteria.setCostAllowed(false);
    criteria.setBearingRequired(false);
    criteria.setAltitudeRequired(false);
    criteria.setPowerRequirement(Criteria.POWER_LOW);
    return criteria;
  }

}
