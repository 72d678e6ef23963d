/*
 * Shows an album's tracks as rows with a title, a duration and a download icon, and draws the
 * title of the row whose data id matches the current track in a highlight colour. On each bind the
 * download icon gets the adapter as its click listener and carries two tags, the row's holder and
 * its track. A click reads those tags back, starts a download unless the track is already
 * finished, and hands the holder to a download callback. That callback updates the icon only while
 * the holder still shows the same track, and shows a toast when storage is low or full.
 */
package com.ximalaya.android.car.babycar.business.module.album.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.util.ToastUtils;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.TimeUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class AlbumAdapter extends BaseQuickAdapter<Track, BaseViewHolder> implements View.OnClickListener {
    /**
     * Track to highlight, matched by data id rather than by reference; while it is null no row is
     * highlighted.
     */
    private Track currentTrack;

    public AlbumAdapter(int layoutResId, @Nullable List<Track> data) {
        super(layoutResId, data);
    }

    /**
     * Redraws every row, because the highlight may move from one row to another.
     */
    public void setCurrentTrack(Track currentTrack) {
        this.currentTrack = currentTrack;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Track track) {
        bindTrack(baseViewHolder, track);
    }

    /**
     * Protected, so a subclass can change how a row is bound; convert only delegates here.
     */
    protected void bindTrack(BaseViewHolder holder, Track track) {
        holder.setText(R.id.tv_title, track.getTrackTitle())
                .setText(R.id.tv_duration, TimeUtil.formatDuration(track.getDuration()));
        if (currentTrack != null && track.getDataId() == currentTrack.getDataId()) {
            holder.setTextColor(R.id.tv_title, ContextCompat.getColor(mContext, R.color.color_ffc302));
        } else {
            holder.setTextColor(R.id.tv_title, ContextCompat.getColor(mContext, R.color.white));
        }
        // The icon follows the download manager's record for this data id; a track with no record,
        // or with any status other than the two handled, shows the plain download icon.
        DownloadRecord downloadRecord = TrackDownloadManager.getInstance().getDownloadTask(track.getDataId());
        if (downloadRecord != null) {
            // status 1 shows the in-progress icon, status 4 the finished icon
            switch (downloadRecord.getDownloadStatus()) {
                case 1:
                    holder.setImageResource(R.id.iv_download, R.drawable.ic_refresh);
                    break;
                case 4:
                    holder.setImageResource(R.id.iv_download, R.drawable.ic_finish_small);
                    break;
                default:
                    holder.setImageResource(R.id.iv_download, R.drawable.ic_download_small);
                    break;
            }
        } else {
            holder.setImageResource(R.id.iv_download, R.drawable.ic_download_small);
        }
        // The tags are written again on every bind, so a recycled view always carries the holder
        // and track it shows now; onDownloadClick and showsTrack both depend on this.
        View ivDownload = holder.getView(R.id.iv_download);
        ivDownload.setOnClickListener(this);
        ivDownload.setTag(R.id.rv_view_holder, holder);
        ivDownload.setTag(R.id.rv_data, track);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_download:
                onDownloadClick(view);
                break;
            default:
                break;
        }
    }

    /**
     * Gets its holder and track from the clicked view's tags, so it works for whichever row was
     * tapped without keeping a position.
     */
    private void onDownloadClick(View view) {
        BaseViewHolder holder = (BaseViewHolder) view.getTag(R.id.rv_view_holder);
        Track track = (Track) view.getTag(R.id.rv_data);
        DownloadRecord downloadRecord = TrackDownloadManager.getInstance().getDownloadTask(track.getDataId());
        // a track in status 4 is already downloaded
        if (downloadRecord != null && downloadRecord.getDownloadStatus() == 4) {
            return;
        }

        // Shows the in-progress icon at once, before the download manager reports anything.
        holder.setImageResource(R.id.iv_download, R.drawable.ic_refresh);
        // Callbacks check showsTrack() first, so nothing is drawn once the held view is gone or
        // has been recycled to show another track.
        TrackDownloadManager.getInstance().downloadTrackWithStart(track, true, new TrackDownloadManager.ViewCallback<BaseViewHolder>(holder) {
            private boolean showsTrack() {
                // Compares the data id in the icon's current tag with the id of the track this
                // download was started for.
                return getView() != null && ((Track) getView().getView(R.id.iv_download).getTag(R.id.rv_data)).getDataId() == track.getDataId();
            }

            @Override
            public void onProgress(DownloadRecord downloadRecord, int completed, int allSize) {
                if (showsTrack()) {
                    getView().setImageResource(R.id.iv_download, R.drawable.ic_refresh);
                }
            }

            @Override
            public void onComplete(DownloadRecord downloadRecord) {
                if (showsTrack()) {
                    getView().setImageResource(R.id.iv_download, R.drawable.ic_finish_small);
                }
            }

            @Override
            public void onError(DownloadRecord downloadRecord, Throwable throwable) {
                if (showsTrack()) {
                    getView().setImageResource(R.id.iv_download, R.drawable.ic_download_small);
                }
            }

            @Override
            public void onStorageLow(long availableSize) {
                // The size is divided by 1024 twice and printed with two decimals, so 52,428,800
                // appears as 50.00.
                super.onStorageLow(availableSize);
                if (getView() != null) {
                    ToastUtils.showToast(String.format("小辰讲故事存储快满，剩余%.2fMB，请及时清理！", availableSize * 1.0f / 1024 / 1024));
                }
            }

            @Override
            public void onStorageFull() {
                // The toast appears whenever the holder is still held; the icon goes back to the
                // download icon only if the row still shows this track.
                super.onStorageFull();
                if (getView() != null) {
                    ToastUtils.showToast(AppContextHolder.getContext().getResources().getString(R.string.disk_full_info));
                    if (showsTrack()) {
                        getView().setImageResource(R.id.iv_download, R.drawable.ic_download_small);
                    }
                }
            }
        });
    }
}
