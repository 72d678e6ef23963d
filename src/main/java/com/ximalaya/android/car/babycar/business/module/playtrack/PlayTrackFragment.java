/*
 * Now-playing screen that finds its views in onInitData, wires throttled buttons to
 * PlayerContract.Presenter calls and registers a PlayerStatusListener with the presenter, removing
 * it in onDestroyView. Player events and presenter callbacks update the play/pause icon, the seek
 * bar with mm:ss labels, the speed text, the loop mode and the download icon. refreshPlayerState
 * asks the presenter for the current track, download state and player state; it runs at the end of
 * setup and again on every sound switch. Download events reach a nested DownloadListener, which
 * holds the fragment through TrackDownloadManager.ViewCallback and swaps the download icon, using
 * an animated GIF while loading.
 */
package com.ximalaya.android.car.babycar.business.module.playtrack;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.base.BaseFragment;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.business.module.player.contract.PlayerContract;
import com.ximalaya.android.car.babycar.business.module.player.presenter.PlayerPresenter;
import com.ximalaya.android.car.babycar.util.ToastUtils;
import com.ximalaya.android.car.babycar.util.Throttle;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.ting.android.framework.image.ImageManager;
import com.ximalaya.ting.android.framework.mvp.presenter.BasePresenter;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.view.RoundedImageView;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 播放器界面
 */
public class PlayTrackFragment extends BaseFragment implements PlayerContract.View {

    private ImageView backButton, prevButton, playButton, nextButton, loopModeIcon, downloadButton;
    private RoundedImageView trackLogoView;
    //SimpleDateFormat产出的实例非线程安全，若有并发需求，请处理好不同线程间的使用
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss");
    private TextView titleView, rateView, albumDetailView, currentTimeView, totalTimeView, loopModeText;
    private SeekBar progressBar;
    private View loopModeLayout;
    private boolean showing;

    /**
     * Start maps to state 100 and pause, stop, completion and error map to 101, the only two codes
     * showPlayState acts on.
     */
    private PlayerStatusListener playerListener = new PlayerStatusListener() {
        @Override
        public void onPlayStart() {//播放开始
            showPlayState(100);
        }

        @Override
        public void onPlayPause() {
            showPlayState(101);
        }

        @Override
        public void onPlayStop() {
            showPlayState(101);
        }

        @Override
        public void onSoundPlayComplete() {
            showPlayState(101);
        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel model, PlayableModel model1) {//更换数据源
            // A new track needs its title, cover, download state and player state reloaded, so the
            // full refresh runs.
            refreshPlayerState();
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int i) {

        }

        @Override
        public void onPlayProgress(int position, int duration) {//进度
            // Both are passed to setPlayProgress in milliseconds.
            setPlayProgress(position, duration);
        }

        @Override
        public boolean onError(XmPlayerException e) {//错误
            showPlayState(101);
            return false;
        }
    };
    //下载监听
    private DownloadListener downloadListener;

    /**
     * The presenter gets the fragment's arguments before anything else, and refreshPlayerState
     * runs last, after every view field is set and the listener is added, so the presenter's
     * replies find all views in place.
     */
    @Override
    protected void onInitData(Bundle savedInstanceState) {
        ((PlayerContract.Presenter) getPresenter()).setArguments(getArguments());
        //找控件
        titleView = findView(R.id.tv_title);
        backButton = findView(R.id.back_btn);
        albumDetailView = findView(R.id.tv_album_detail);
        trackLogoView = findView(R.id.iv_track_logo);
        currentTimeView = findView(R.id.tv_play_time_cur);
        progressBar = findView(R.id.sb_track);
        totalTimeView = findView(R.id.tv_play_time_total);
        rateView = findView(R.id.tv_player_rate);
        prevButton = findView(R.id.iv_prev);
        playButton = findView(R.id.iv_play);
        nextButton = findView(R.id.iv_next);
        loopModeIcon = findView(R.id.iv_loop_mode);
        loopModeText = findView(R.id.tv_loop_mode);
        loopModeLayout = findView(R.id.layout_loop_mode);
        downloadButton = findView(R.id.iv_download);

        //设置title
        titleView.setText("");
        //使标题可以滚动
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee scroll indefinitely; setSelected(true) below is
        // what starts it.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSelected(true);

        // Created before the download click handler, which hands this same instance to the
        // presenter on each click.
        downloadListener = new DownloadListener(this);
        //绑定监听
        findView(R.id.layout_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayerContract.Presenter) getPresenter()).downloadTrack(downloadListener);
            }
        });

        findView(R.id.layout_album_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayerContract.Presenter) getPresenter()).openAlbum();
            }
        });

        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every control click goes through Throttle.tryAcquire(1500); when it returns
                // false the click is dropped.
                if (Throttle.tryAcquire(1500)) {
                    ((PlayerContract.Presenter) getPresenter()).cycleSpeed();
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Throttle.tryAcquire(1500)) {
                    ((PlayerContract.Presenter) getPresenter()).playPrevious();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {//点击
            @Override
            public void onClick(View v) {
                if (Throttle.tryAcquire(1500)) {
                    ((PlayerContract.Presenter) getPresenter()).togglePlayPause();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Throttle.tryAcquire(1500)) {
                    ((PlayerContract.Presenter) getPresenter()).playNext();
                }

            }
        });

        loopModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Throttle.tryAcquire(1500)) {
                    ((PlayerContract.Presenter) getPresenter()).togglePlayMode();
                }
            }
        });

        // setSplitTrack exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setSplitTrack(false);
        }

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With max 0 the ratio would be NaN, so no seek is sent; progress 30000 of max
                // 120000 seeks to 0.25.
                if (progressBar.getMax() != 0) {
                    //根据滑动位置，定位到指定播放位置
                    ((PlayerContract.Presenter) getPresenter()).seekToPercent(1.0f * progressBar.getProgress() / progressBar.getMax());
                }
            }
        });

        ((PlayerContract.Presenter) getPresenter()).addPlayerListener(playerListener);
        // Initial fill of track, download and player state once all views and listeners are in
        // place.
        refreshPlayerState();
    }

    private void refreshPlayerState() {
        ((PlayerContract.Presenter) getPresenter()).showCurrentTrack();
        ((PlayerContract.Presenter) getPresenter()).showDownloadState();
        ((PlayerContract.Presenter) getPresenter()).loadPlayerState();
    }

    /**
     * 显示音频信息
     *
     * @param track
     */
    @Override
    public void showTrack(Track track) {
        // Skipped when the fragment is not attached; track.getAlbum() must be non-null for the
        // cover lookup.
        if (isAttachedAlive()) {
            titleView.setText(track.getTrackTitle());
            ImageManager.getInstance(getContext()).display(trackLogoView, track.getAlbum().getCoverUrlLarge(), R.drawable.pic_null);
        }
    }

    /**
     * 切换播放状态
     *
     * @param state
     */
    @Override
    public void showPlayState(int state) {
        // Any code other than 100 or 101 leaves the button image unchanged.
        if (state == 100) {//播放
            playButton.setImageResource(R.drawable.playing_ic_pause);
        } else if (state == 101) {//暂停
            playButton.setImageResource(R.drawable.playing_ic_play);
        }
    }

    /**
     * 显示播放进度
     *
     * @param position
     * @param duration
     */
    @Override
    public void setPlayProgress(int position, int duration) {
        // Max is set before progress because the SeekBar clamps progress to its current max; the
        // reverse order could cut a new position to the old duration.
        progressBar.setMax(duration);
        progressBar.setProgress(position);
        // Milliseconds are formatted as a Date offset, so only the minute and second fields show.
        currentTimeView.setText(TIME_FORMAT.format(new Date(position)));
        totalTimeView.setText(TIME_FORMAT.format(new Date(duration)));
    }

    /**
     * 显示播放速率
     *
     * @param speed
     */
    @Override
    public void setSpeed(float speed) {
        // 1.5f shows as "1.5x" and 1.0f as "1.0x".
        rateView.setText(speed + "x");
    }

    /**
     * 显示播放模式
     *
     * @param mode
     */
    @Override
    public void setPlayMode(PlayListControl.PlayMode mode) {
        // Any mode other than single-track loop is shown as list loop.
        if (mode == PlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP) {//单曲循环
            loopModeIcon.setImageResource(R.drawable.ic_dqxh);
            loopModeText.setText("单曲循环");
        } else {//列表循环
            loopModeIcon.setImageResource(R.drawable.ic_lbxh);
            loopModeText.setText("列表循环");
        }
    }

    /**
     * 显示下载状态
     *
     * @param downloadRecord
     */
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    @Override
    public void showDownloadRecord(DownloadRecord downloadRecord) {
        // No record shows the plain icon; status 1 shows the animated loading icon, status 4 the
        // complete icon, and every other status the plain icon.
        if (downloadRecord == null) {
            downloadListener.showDownloadIcon(R.drawable.ic_download, false);
        } else {
            if (downloadRecord.getDownloadStatus() == 1) {
                downloadListener.showDownloadIcon(R.drawable.ic_download_loading, true);
            } else if (downloadRecord.getDownloadStatus() == 4) {
                downloadListener.showDownloadIcon(R.drawable.ic_download_complete, false);
            } else {
                downloadListener.showDownloadIcon(R.drawable.ic_download, false);
            }
        }
    }

    @Override
    public void updateDateTime(String date, String time) {

    }

    @Nullable
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Nullable
    protected PlayerContract.Presenter newPresenter() {
        // createPresenter delegates here so a subclass can return another
        // PlayerContract.Presenter.
        return new PlayerPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_play_track;
    }

    @Override
    protected void applyScreenLayout(boolean isFullScreen, boolean narrowMode) {
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener added in onInitData so player events stop reaching this fragment's
        // views.
        super.onDestroyView();
        ((PlayerContract.Presenter) getPresenter()).removePlayerListener(playerListener);
    }

    /**
     * 音频下载监听
     */
    private static class DownloadListener extends TrackDownloadManager.ViewCallback<PlayTrackFragment> {

        /**
         * The fragment is passed to ViewCallback, and getFragment reads it back through getView,
         * which may return null.
         */
        DownloadListener(PlayTrackFragment view) {
            super(view);
        }

        private PlayTrackFragment getFragment() {
            return getView();
        }

        private void showDownloadIcon(int rId, boolean isGiF) {
            // Needs both a fragment and a context, since the resources for either drawable type
            // come from the context.
            if (getFragment() != null && getFragment().getContext() != null) {
                Drawable drawable = null;
                if (isGiF) {
                    // If the GIF fails to load, drawable stays null and the current icon is kept.
                    try {
                        drawable = new GifDrawable(getFragment().getContext().getResources(), rId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    drawable = getFragment().getContext().getResources().getDrawable(rId);
                }

                if (drawable != null) {
                    getFragment().downloadButton.setImageDrawable(drawable);
                }
            }
        }

        @Override
        public void onStart(DownloadRecord downloadRecord) {
            super.onStart(downloadRecord);
            Log.d("PlayTrackFragment", "download start");
            showDownloadIcon(R.drawable.ic_download_loading, true);
        }

        @Override
        public void onQueueChanged(int index, int size) {
            super.onQueueChanged(index, size);
            Log.d("PlayTrackFragment", "download progress: soFarBytes = " + index + ", totalBytes = " + size);
        }

        @Override
        public void onComplete(DownloadRecord downloadRecord) {
            super.onComplete(downloadRecord);
            Log.d("PlayTrackFragment", "download complete");
            showDownloadIcon(R.drawable.ic_download_complete, false);
        }

        @Override
        public void onError(DownloadRecord downloadRecord, Throwable throwable) {
            super.onError(downloadRecord, throwable);
            Log.d("PlayTrackFragment", "download error");
            showDownloadIcon(R.drawable.ic_download, false);
        }

        @Override
        public void onStorageLow(long sizeLeftSpace) {
            super.onStorageLow(sizeLeftSpace);
            if (getView() != null) {
                // sizeLeftSpace is in bytes and divided twice by 1024, so 52428800 shows as
                // "50.00MB".
                ToastUtils.showToast(String.format("小辰讲故事存储快满，剩余%.2fMB，请及时清理！", 1.0f * sizeLeftSpace / 1024 / 1024));
            }
        }

        @Override
        public void onStorageFull() {
            super.onStorageFull();
            // Besides the toast, the icon is reset to the plain download icon.
            if (getView() != null) {
                ToastUtils.showToast(AppContextHolder.getContext().getResources().getString(R.string.disk_full_info));
                showDownloadIcon(R.drawable.ic_download, false);
            }
        }
    }
}
