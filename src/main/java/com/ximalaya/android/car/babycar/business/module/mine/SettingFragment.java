/*
 * Shows the size of downloaded tracks and of the cache, and lets the user clear each one; the top
 * bar time arrives through updateDateTime. Each onResume schedules one measurement for when the
 * main looper is idle. compute gathers the download directory size and the image plus player cache
 * sizes, and deliver renders them. The clean buttons clear their data and set the same "无"/"已清理"
 * state that a zero measurement produces. The selected flag marks whether anything is left to
 * clean.
 */
package com.ximalaya.android.car.babycar.business.module.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Computable;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView timeView;
    private TextView downloadSizeView;
    private TextView downloadCleanView;
    private TextView cacheSizeView;
    private TextView cacheCleanView;



    @Override
    public void updateDateTime(String date,String time) {
        // Relies on onInitData having bound timeView.
        timeView.setText(time);
    }

    @Override
    protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {

    }

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {

        setTitle("设置");
        timeView = findView(R.id.tv_top_time);
        downloadSizeView = findView(R.id.tv_download_size);
        downloadCleanView = findView(R.id.tv_download_clean);
        cacheSizeView = findView(R.id.tv_cache_size);
        cacheCleanView = findView(R.id.tv_clean_cache);

        downloadCleanView.setOnClickListener(this);
        cacheCleanView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The measurement starts only when the main thread's message queue runs empty, after the
        // work already queued for the resume.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 计算下载数据和缓存数据的大小
                AsyncTasks.runAsync(new Computable<Pair<Integer, Integer>>() {
                    @SuppressLint("DefaultLocale")
                    public void deliver(Pair<Integer, Integer> sizes) {
                        if (EmptyUtil.isNotEmpty(downloadSizeView) && EmptyUtil.isNotEmpty(sizes.first)) {
                            if (sizes.first == 0) {
                                downloadSizeView.setText("无");
                                downloadCleanView.setText("已清理");
                                downloadCleanView.setSelected(false);
                            } else {
                                downloadSizeView.setText(String.format("%.2fMB", (float) sizes.first / 1024f / 1024f));
                                downloadCleanView.setText("清理");
                                downloadCleanView.setSelected(true);
                            }
                        }
                        if (EmptyUtil.isNotEmpty(cacheSizeView) && EmptyUtil.isNotEmpty(sizes.second)) {
                            if (sizes.second == 0) {
                                cacheSizeView.setText("无");
                                cacheCleanView.setText("已清理");
                                cacheCleanView.setSelected(false);
                            } else {
                                cacheSizeView.setText(String.format("%.2fMB", (float) sizes.second / 1024f / 1024f));
                                cacheCleanView.setText("清理");
                                cacheCleanView.setSelected(true);
                            }
                        }
                    }

                    public Pair<Integer, Integer> compute() {
                        // Sizes are narrowed to int to fit the Pair type that deliver reads.
                        int downloadSize = (int) TrackDownloadManager.getInstance().getDownloadDirSize();

                        int cacheSize = (int) ImageManager.getCacheSize();
                        // The cache total adds the image cache to the player's cache size.
                        int playerCacheSize = (int) PlayerManager.getInstance().getPlayCacheSize();

                        // first is the download size and second is the image plus player cache
                        // size; deliver relies on this order.
                        return new Pair<>(downloadSize, cacheSize + playerCacheSize);
                    }
                });

                // Returning false removes the idle handler after one run, so each onResume
                // measures once.
                return false;
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download_clean:
                cleanDownloads();
                break;
            case R.id.tv_clean_cache:
                cleanCache();
                break;
        }
    }

    private void cleanDownloads() {
        TrackDownloadManager.getInstance().clearDownloads();
        // The row is set to the cleaned state right away, without measuring again.
        downloadSizeView.setText("无");
        downloadCleanView.setText("已清理");
        downloadCleanView.setSelected(false);
    }

    private void cleanCache() {
        ImageManager.clearCache();
        // Clearing the cache also stops playback. The row then shows the cleaned state without a
        // new measurement.
        PlayerManager.getInstance().stop();

        cacheSizeView.setText("无");
        cacheCleanView.setText("已清理");
        cacheCleanView.setSelected(false);
    }


}
