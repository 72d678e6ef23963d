package com.ximalaya.android.car.babycar.business.data.downloads.model;

import com.ximalaya.android.platform.download.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder of track ids and records; both lists are created lazily and are never null through
 * the getters.
 */
public class TrackDownloadState {
    private List<String> trackIds;
    private List<DownloadRecord> tasks;

    public TrackDownloadState() {
    }

    /**
     * Copy constructor makes shallow copies: the lists are new, but the DownloadRecord objects are
     * shared.
     */
    public TrackDownloadState(TrackDownloadState trackDownloadState) {
        trackIds = new ArrayList<String>(trackDownloadState.getTrackIds());
        tasks = new ArrayList<DownloadRecord>(trackDownloadState.getTasks());
    }


    /**
     * Getter for the track id list, created on first access.
     *
     * @return the track ids.
     */
    public List<String> getTrackIds() {
        if (trackIds == null) {
            trackIds = new ArrayList<>();
        }
        return trackIds;
    }

    /**
     * Getter for the downloadRecord list, created on first access.
     *
     * @return the download tasks.
     */
    public List<DownloadRecord> getTasks() {
        if (tasks == null) {
            tasks = new ArrayList<>();
        }
        return tasks;
    }
}
