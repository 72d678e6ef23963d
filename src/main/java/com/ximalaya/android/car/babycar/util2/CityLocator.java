/*
 * Finds the device's city. locate asks for fine-location permission, fetchLocation requests fixes
 * from LocationHelper at most once per throttle window, and fetchCity sends the coordinates to
 * CityInfoRequest. A valid answer becomes a city code that is stored in preferences, added to
 * CityHistory when it differs from the stored code, and announced to every registered listener.
 */
package com.ximalaya.android.car.babycar.util2;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.ximalaya.android.car.babycar.model.CityInfo;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.opensdk.config.SdkConfig;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityLocator {
  private String cityName;
  /**
   * Kept in the order added; duplicates are allowed, so a listener added twice is notified twice.
   */
  private List<OnCityChangedListener> listeners = new ArrayList<>();

  /**
   * Time of the last received fix, used to throttle fetchLocation.
   */
  private long lastLocateTime = 0;

  private static class InstanceHolder {
    static CityLocator INSTANCE = new CityLocator();
  }

  private CityLocator() {
  }

  public static CityLocator getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public <T extends Activity & Permissions.PermissionHost> void locate(final T activity) {
    if (activity != null) {
      Map<String, Integer> permissions = new LinkedHashMap<>();
      permissions.put(android.Manifest.permission.ACCESS_FINE_LOCATION, null);
      Permissions.checkAndRequest(activity, activity, permissions, new Permissions.PermissionResult() {
        @Override
        public void onGranted() {
          fetchLocation();
        }

        @Override
        public void onDenied(Map<String, Integer> permissions) {
        }
      });
    }
  }

  private Context getContext() {
    return BaseApplication.getAppContext();
  }

  private void saveCityName(String cityName) {
    PreferenceUtil.getInstance(getContext()).saveString("local_city_name", cityName);
  }

  private void saveCityCode(String cityCode) {
    PreferenceUtil.getInstance(getContext()).saveString("city_code", cityCode);
  }

  public String getCityCode() {
    return PreferenceUtil.getInstance(getContext()).getString("city_code");
  }

  private void fetchLocation() {
    // The window is 5 s with debug on and 60 s otherwise, counted from the last fix: after a fix
    // at t=0, a call at t=30 s in release does nothing.
    if (System.currentTimeMillis() - lastLocateTime > (SdkConfig.debugEnabled ? 5000 : 60 * 1000)) {
      LocationHelper.getInstance(getContext()).setListener(new LocationHelper.OnLocationListener() {

        @Override
        public void onLocation(Location loc) {
          if (loc != null) {
            lastLocateTime = System.currentTimeMillis();
            Map<String, String> params = new HashMap<>();
            // Coordinates are sent only when the longitude is positive; otherwise the request goes
            // out with empty parameters.
            if (loc.getLongitude() > 0) {
              params.put("longitude", "" + loc.getLongitude());
              params.put("latitude", "" + loc.getLatitude());
            }
            fetchCity(params);
          }
        }
      });
      // Updates keep arriving until LocationHelper's timeout, and each fix starts another city
      // lookup.
      LocationHelper.getInstance(getContext()).requestLocation(false);
    }
  }

  private void fetchCity(Map<String, String> params) {
    CityInfoRequest.request(params, new DataResultCallback<CityInfo>() {
      @Override
      public void onSuccess(CityInfo data) {
        if (data != null) {
          int provinceCode = data.getProvinceCode();
          // cityName is replaced even when the codes below are invalid and nothing is saved.
          cityName = data.getCityName();
          if (provinceCode > 0 && data.getCountryCode() > 0 && data.getCityId() > 0) {
            // Example: country 1, province 31 and city 310000 give 1_31_310000.
            String cityCode = "" + data.getCountryCode() + "_" + provinceCode + "_" + data.getCityId();
            // 保存信息
            if (getContext() != null && !cityCode.equals(getCityCode())) {
              CityHistory.getInstance().saveCity(getContext(), cityCode, cityName);
            }
            saveCityCode(cityCode);
            saveCityName(cityName);
            // Listeners are notified on every valid result, even when the city is unchanged.
            for (OnCityChangedListener listener : listeners) {
              if (listener != null) {
                listener.onCityChanged();
              }
            }
          }
        }
      }

      @Override
      public void onError(int errorCode, String errorMsg) {
      }
    });
  }

  public void addListener(OnCityChangedListener listener) {
    listeners.add(listener);
  }

  public void removeListener(OnCityChangedListener listener) {
    listeners.remove(listener);
  }

  public interface OnCityChangedListener {
    void onCityChanged();
  }

}
