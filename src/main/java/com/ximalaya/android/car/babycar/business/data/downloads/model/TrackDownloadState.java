package com.ximalaya.android.car.babycar.business.data.downloads.model;

import com.ximalaya.android.platform.download.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder of paths and records; both lists are created lazily and are never null through
 * the getters.
 */
public class TrackDownloadState {
    private List<String> paths;
    private List<DownloadRecord> tasks;

    public TrackDownloadState() {
    }

    /**
     * Copy constructor makes shallow copies: the lists are new, but the DownloadRecord objects are
     * shared.
     */
    public TrackDownloadState(TrackDownloadState trackDownloadState) {
        paths = new ArrayList<String>(trackDownloadState.getPaths());
        tasks = new ArrayList<DownloadRecord>(trackDownloadState.getTasks());
    }


    /**
     * Getter for the path list, created on first access.
     *
     * @return the paths.
     */
    public List<String> getPaths() {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        return paths;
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
