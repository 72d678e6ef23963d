// Stand-in for the audio platform SDK's player engine (com.ximalaya.ting.android.opensdk.player),
// which no registry serves: only what the app calls. It plays no sound.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;

import com.ximalaya.ting.android.player.XMediaPlayerConstants;

public class PlayerManager {

    private static PlayerManager instance;
    private final Context context;

    private PlayerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }
        return instance;
    }

    public String getPlayCacheDir() {
        if (XMediaPlayerConstants.getCacheDir() == null) {
            XMediaPlayerConstants.resetCacheDir(context);
        }
        return XMediaPlayerConstants.getCacheDir();
    }
}
