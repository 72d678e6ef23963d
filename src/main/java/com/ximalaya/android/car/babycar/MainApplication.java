package com.ximalaya.android.car.babycar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ximalaya.android.car.babycar.business.downloads.DownloadRecordCache;
import com.ximalaya.android.car.babycar.business.event.IntEvent;
import com.ximalaya.android.car.babycar.business.event.NetworkChangedEvent;
import com.ximalaya.android.car.babycar.business.event.PlayServiceConnectedEvent;
import com.ximalaya.android.car.babycar.tools.NetworkUtils;
import com.ximalaya.android.platform.PlatformConfig;
import com.ximalaya.android.platform.PlatformInitializer;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's Application: sets up the context holder, then the SDK parts once per start; MainActivity
 * releases them on each destroy, and the next initOnce sets them up again.
 */
public class MainApplication extends BaseApplication {
    private NetworkReceiver networkReceiver;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Fragments and the player read the context while they are built, so it comes first.
        AppContextHolder.init(this);
        super.onCreate();
    }

    @Override
    public void initSdk() {
        // Once the player service connects, a PlayServiceConnectedEvent goes out on the default
        // EventBus, so code that needs the player can wait for that event.
        PlayerManager.getInstance(this).init(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlayServiceConnectedEvent());
            }
        });
        PlatformInitializer.init(new PlatformConfig.Builder(this).build());
        DownloadRecordCache.getInstance().loadDownloads();
        // The receiver is kept in a field so that release can unregister this same instance.
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Releases what initSdk set up and clears the caches; safe to call again, and lets initOnce
     * run initSdk anew.
     */
    public void release() {
        // The field is null before initSdk and after a release. Android throws when unregistering
        // a receiver that is not registered, so a second release must skip this.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            // Cleared so that the next initSdk registers a fresh receiver.
            networkReceiver = null;
        }
        clearCache();
    }

    /**
     * Posts IntEvent(1) when the network is up, IntEvent(2) when it is down, then NetworkChangedEvent;
     * the sticky broadcast delivered on registering is no change and posts nothing.
     */
    private static class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            EventBus.getDefault().post(new IntEvent(NetworkUtils.isNetworkAvailable() ? 1 : 2));
            EventBus.getDefault().post(new NetworkChangedEvent());
        }
    }
}
