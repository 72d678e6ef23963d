/*
 * Checks under Robolectric that a connectivity broadcast reaches the application's receiver and
 * becomes events on the default EventBus. Events records each event as text, networkChanges fakes
 * the active network and delivers the broadcast, and the test compares the recorded order.
 */
package com.ximalaya.android.car.babycar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ximalaya.android.car.babycar.business.event.IntEvent;
import com.ximalaya.android.car.babycar.business.event.NetworkChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The application's connectivity receiver turns network changes into the screens' events. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * Records an IntEvent as its value and a NetworkChangedEvent as "changed", in arrival order.
     */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onNet(IntEvent event) {
            seen.add("" + event.value);
        }

        @Subscribe
        public void onChanged(NetworkChangedEvent event) {
            seen.add("changed");
        }
    }

    private void networkChanges(Application app, NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The shadow makes getActiveNetworkInfo report a Wi-Fi network in the given state before
        // the broadcast goes out.
        shadowOf(manager).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper's pending work so the receiver and its posts finish before the next
        // change or the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangesPostDisconnectedThenConnected() {
        Application app = RuntimeEnvironment.getApplication();
        Events events = new Events();
        EventBus.getDefault().register(events);
        networkChanges(app, NetworkInfo.State.DISCONNECTED);
        networkChanges(app, NetworkInfo.State.CONNECTED);
        // Unregistered before asserting, because the default bus lives for the whole JVM.
        EventBus.getDefault().unregister(events);
        // A disconnect is expected to post 2 and then the change event, and a connect to post 1
        // and then the change event.
        assertEquals(Arrays.asList("2", "changed", "1", "changed"), events.seen);
    }
}
