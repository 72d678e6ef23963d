/*
 * Stores the current radio city and keeps a history of the six most recently chosen cities, newest
 * first, saved as JSON in preferences. saveCity writes the city code and name, then addToHistory
 * asks loadHistory for the list, moves or inserts the city at the front, trims the list and hands
 * it to saveHistory. loadHistory parses the stored JSON only once, asynchronously. Callers
 * arriving while that parse runs wait on a background thread until the list is set and
 * notifyLoaded wakes them.
 */
package com.ximalaya.android.car.babycar.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.model.NamedCode;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.util.AsyncJson;
import com.ximalaya.ting.android.opensdk.util.DebugLog;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class CityHistory {
  private static final String TAG = CityHistory.class.getSimpleName();

  private static class InstanceHolder {
    static CityHistory INSTANCE = new CityHistory();
  }

  private CityHistory() {
  }

  public static CityHistory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Resolved once, at class initialization, from a string resource, so the application context
   * must already exist.
   */
  public static final String DEFAULT_CITY = BaseApplication.getAppContext().getString(R.string.shanghai);
  private List<NamedCode> historyCities;
  /**
   * Set when the first load begins, so only one parse is ever started; later calls made while the
   * list is still null take the waiting branch.
   */
  private volatile boolean historyLoaded;

  public void saveCity(Context context, String cityCode, String cityName) {
    PreferenceUtil.getInstance(context).saveString("local_radio_city_code", cityCode);
    PreferenceUtil.getInstance(context).saveString("local_radio_city_bane", cityName);
    addToHistory(context, cityCode, cityName);
  }

  private void addToHistory(final Context context, String cityCode, final String cityName) {
    if (TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(cityName)) {
      return;
    }

    final NamedCode code = new NamedCode(cityCode, cityName);
    loadHistory(context, new DataResultCallback<List<NamedCode>>() {
      @Override
      public void onSuccess(List<NamedCode> data) {
        // A city already present is removed first, so saving it again moves it to the front
        // instead of adding a second entry; this relies on NamedCode equality.
        if (historyCities.contains(code)) {
          historyCities.remove(code);
        }

        historyCities.add(0, code);

        // 最多保存6个记录
        if (historyCities.size() > 6) {
          // Example: with six cities stored, inserting a seventh at index 0 gives size 7, and the
          // oldest, now at index 6, is dropped.
          historyCities.remove(historyCities.size() - 1);
        }
        saveHistory(context);
      }

      @Override
      public void onError(int status, String message) {
      }
    });
  }

  /**
   * 加载到内存中，异步
   */
  @SuppressLint("StaticFieldLeak")
  private synchronized void loadHistory(Context context, final DataResultCallback<List<NamedCode>> callback) {
    // When the list is already in memory the callback fires once, at once.
    if (historyCities != null) {
      callback.onSuccess(historyCities);
      return;
    }

    if (!historyLoaded) {
      historyLoaded = true;
      String strHistoryCities = PreferenceUtil.getInstance(context).getString("local_radio_history_cities");

      if (!TextUtils.isEmpty(strHistoryCities)) {
        new AsyncJson<List<NamedCode>>().fromJson(strHistoryCities, new TypeToken<List<NamedCode>>() {
        }.getType(), new AsyncJson.Callback<List<NamedCode>>() {
          @Override
          public void onResult(List<NamedCode> result) {
            historyCities = result;
            // A null parse result becomes an empty list, so waiters, which loop while the list is
            // null, can go on.
            if (historyCities == null) {
              historyCities = new ArrayList<>();
            }
            callback.onSuccess(historyCities);
            notifyLoaded();
          }

          @Override
          public void onError(Exception e) {
            // On a parse failure the history starts empty rather than staying null.
            if (historyCities == null) {
              historyCities = new ArrayList<>();
              callback.onSuccess(historyCities);
              notifyLoaded();
            }
          }
        });
      } else {
        // Set while this synchronized method still holds the lock, so no caller can be waiting yet
        // and no notification is needed.
        if (historyCities == null) {
          historyCities = new ArrayList<>();
          callback.onSuccess(historyCities);
        }
      }
    } else {
      // Later callers block a background thread until historyCities becomes non-null and the
      // loader notifies this CityHistory.
      final MyAsyncTask<Void, Void, Void> task = new MyAsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          // 等待历史记录加载完成
          synchronized (CityHistory.this) {
            while (historyCities == null) {
              try {
                // wait releases the monitor so the loader can set the list and notify; the loop
                // checks the list again after wakeups and interruptions.
                CityHistory.this.wait();
              } catch (InterruptedException e) {
                DebugLog.logError(historyCities, "", e);
              }
            }
          }
          callback.onSuccess(historyCities);
          return null;
        }
      };
      task.executeTask();
    }
  }

  /**
   * notifyAll must be called while holding this object's monitor, hence synchronized.
   */
  private synchronized void notifyLoaded() {
    notifyAll();
  }

  /**
   * 异步
   */
  private void saveHistory(final Context context) {
    if (historyCities != null) {
      new AsyncJson<>().toJson(historyCities, new AsyncJson.Callback<String>() {
        @Override
        public void onResult(String result) {
          // The JSON is written only when serialization finishes, so a read right after saveCity
          // may still see the older history.
          PreferenceUtil.getInstance(context).saveString("local_radio_history_cities", result);
        }

        @Override
        public void onError(Exception e) {
        }
      });
    }
  }

}
