/*
 * Tests CityLocator's location flow and CityHistory's saved list of recent cities.
 * LocatingActivity is a bare BaseActivity subclass for the locator to run against. locate enables
 * the network provider, starts the locator, delivers a denial only when asked, and then feeds the
 * same fixed position in every case. With the permission granted, the test waits for the server's
 * city to reach the preferences; with it denied, nothing may be stored. The history test checks
 * that saves made while the stored list still loads are kept, newest first, and cut to six.
 */
package com.ximalaya.android.car.babycar.util2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.ximalaya.android.car.babycar.base.BaseActivity;
import com.ximalaya.android.car.babycar.model.NamedCode;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.opensdk.util.AsyncJson;
import com.ximalaya.ting.android.opensdk.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import platformserver.PlatformServer;

/** City location through the permission, the position and the stand-in server; the city history. */
@RunWith(RobolectricTestRunner.class)
public class CityLocatorTest {
    /** An activity of the app's base, as MainActivity is. */
    public static class LocatingActivity extends BaseActivity<BasePresenter> {
        @Override
        protected BasePresenter createPresenter() {
            // Returns no presenter; the locator is driven straight from the test.
            return null;
        }

        @Override
        public void removeFragment(Fragment f) {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        // A new server and proxy before each test, not once per class.
        PlatformServer.setProxy(PlatformServer.start());
        prefs = PreferenceUtil.renew(app);
    }

    /** Idles the main looper until the value comes or 10 s pass; returns the last value. */
    private static <T> T await(Supplier<T> value, T expected) throws InterruptedException {
        // Stops as soon as the value equals expected; each of the up to 100 rounds idles 100 ms of
        // looper time and sleeps 100 ms of real time, so worker threads can post.
        for (int i = 0; i < 100 && !expected.equals(value.get()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Returns the last value even when it never matched, so the caller's assertEquals shows
        // what came instead.
        return value.get();
    }

    private void locate(boolean granted) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables the network provider that the simulated location below is reported on.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocatingActivity activity = Robolectric.setupActivity(LocatingActivity.class);
        // Locating starts before any answer to the permission request and before any position
        // exists.
        CityLocator.getInstance().locate(activity);
        if (!granted) {
            // Only the denied case sends a result: request code 123 with fine location denied.
            activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[]{PackageManager.PERMISSION_DENIED});
        }
        Location shanghai = new Location(LocationManager.NETWORK_PROVIDER);
        shanghai.setLatitude(31.2);
        shanghai.setLongitude(121.5);
        // The same position, 31.2 north and 121.5 east, is given in both cases, so only the
        // permission decides whether a city is stored.
        shadowOf(manager).simulateLocation(shanghai);
    }

    @Test
    public void grantedLocationStoresTheServersCity() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(true);
        assertEquals("上海", await(() -> prefs.getString("local_city_name"), "上海"));
        // The city code is stored along with the name.
        assertEquals("1_310000_310100", CityLocator.getInstance().getCityCode());
    }

    @Test
    public void deniedLocationStoresNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(false);
        // One second of looper time lets anything posted run before both reads are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", prefs.getString("local_city_name"));
        assertEquals("", CityLocator.getInstance().getCityCode());
    }

    @Test
    public void historyKeepsTheLastSixAndASaveWhileItLoadsIsNotLost() throws Exception {
        List<NamedCode> stored = new ArrayList<>();
        // Six stored cities, c1 to c6, a full history.
        for (int i = 1; i <= 6; i++) {
            stored.add(new NamedCode("c" + i, "城" + i));
        }
        prefs.saveString("local_radio_history_cities", new Gson().toJson(stored));
        // holds the json worker, so the second save comes while the stored history is still read
        CountDownLatch release = new CountDownLatch(1);
        // The callback blocks on the latch while on the worker, so jobs queued behind it wait.
        new AsyncJson<String>().toJson("", new AsyncJson.Callback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // Two saves while the worker is held: both must survive the loading of the stored list.
        CityHistory.getInstance().saveCity(app, "a", "甲");
        CityHistory.getInstance().saveCity(app, "b", "乙");
        release.countDown();
        // Expected: newest save first, then the older save, then the first four stored cities, six
        // in all, with c5 and c6 dropped.
        List<NamedCode> expected = new ArrayList<>(Arrays.asList(new NamedCode("b", "乙"), new NamedCode("a", "甲")));
        expected.addAll(stored.subList(0, 4));
        String json = new Gson().toJson(expected);
        assertEquals(json, await(() -> prefs.getString("local_radio_history_cities"), json));
    }

    @Test
    public void citiesWithOneCodeAreOneKey() {
        // NamedCode equality goes by code: two entries with code a but different names count as
        // one in a HashSet.
        assertEquals(1, new HashSet<>(Arrays.asList(new NamedCode("a", "甲"), new NamedCode("a", "乙"))).size());
    }
}
