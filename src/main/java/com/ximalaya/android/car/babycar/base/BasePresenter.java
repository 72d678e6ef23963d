/*
 * Base presenter that puts off its first data load until the current thread's message queue first
 * goes idle, and shows a "无网络" toast if no network is available at that point. It keeps a set of
 * Reference objects registered through addReference and clears their referents on reload and on
 * destroy. reload runs unless shouldSkipLoad returns true. start and pause do nothing by default.
 */
package com.ximalaya.android.car.babycar.base;

import android.os.Looper;
import android.os.MessageQueue;

import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.android.car.babycar.tools.NetworkUtils;
import com.ximalaya.android.car.babycar.util.ToastUtils;
import com.ximalaya.ting.android.framework.mvp.model.Model;
import com.ximalaya.ting.android.framework.mvp.view.BaseView;

import java.lang.ref.Reference;
import java.util.HashSet;
import java.util.Set;

public abstract class BasePresenter<V extends BaseView, M extends Model> extends com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter<V, M> {

    /**
     * A HashSet, so adding the same Reference instance twice keeps one entry. Entries are never
     * removed, only cleared.
     */
    private Set<Reference> references = new HashSet<>();

    @Override
    public void init() {
        // The idle handler returns false, so loadData and the network check run once per init
        // call.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadData();
                checkNetwork();
                return false;
            }
        });
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        clearReferences();
    }

    public void clearReferences() {
        // Clearing only drops each referent. A Reference cleared here stays in the set.
        for (Reference reference : references) {
            reference.clear();
        }
    }

    public <T extends Reference> T addReference(T rf) {
        // Returns its argument, so a reference can be created, registered and assigned in one
        // expression.
        references.add(rf);
        return rf;
    }

    public PlayerManager getPlayerManager() {
        return PlayerManager.getInstance();
    }

    public boolean isPlaying() {
        return getPlayerManager().isPlaying();
    }

    @Override
    public void reload() {
        if (!shouldSkipLoad()) {
            // Old referents are cleared before loadData, so results tied to the previous load can
            // no longer be reached through them.
            clearReferences();
            loadData();
        }
    }

    /**
     * Subclasses return true to skip the reload.
     */
    public boolean shouldSkipLoad() {
        return false;
    }

    private void checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast("无网络");
        }
    }
}
