package com.ximalaya.android.car.babycar;

import com.ximalaya.android.car.babycar.business.downloads.DownloadRecordCache;
import com.ximalaya.android.car.babycar.business.event.PlayServiceConnectedEvent;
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
        // The player engine, downloads and network events join here as their issues come in.
        PlayerManager.getInstance(this).init(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new PlayServiceConnectedEvent());
            }
        });
        PlatformInitializer.init(new PlatformConfig.Builder(this).build());
        DownloadRecordCache.getInstance().loadDownloads();
    }

    /**
     * Releases what initSdk set up and clears the caches; safe to call again, and lets initOnce
     * run initSdk anew.
     */
    public void release() {
        // The player engine, downloads and network events are released here as their issues come in.
        clearCache();
    }
}
