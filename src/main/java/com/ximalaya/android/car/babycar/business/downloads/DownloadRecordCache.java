/*
 * Keeps an in-memory index of download records and serves downloaded albums page by page.
 * loadDownloads fills the maps from the download manager and then sets loaded. loadAlbums waits on
 * that flag and then runs loadAlbumPage, which reads album ids from albumOrder, requests the
 * tracks for those ids from the server and rebuilds Album objects with local file details.
 * addDownload, removeAlbum and clear update albumCache, albumOrder, taskCache and albumCount
 * together. A single instance, reached through getInstance, holds this state.
 */
package com.ximalaya.android.car.babycar.business.downloads;

import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.business.callback.RequestCallback;
import com.ximalaya.android.car.babycar.business.data.downloads.model.TrackDownloadState;
import com.ximalaya.android.car.babycar.util.AsyncTasks;
import com.ximalaya.android.car.babycar.util.Task;
import com.ximalaya.android.car.babycar.util.ThreadPools;
import com.ximalaya.android.platform.download.callback.DownloadManager;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.android.platform.service.ServiceRegistry;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.opensdk.request.CommonRequest;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadRecordCache {

    /**
     * Looked up once, when the instance is built, from the service registry under the key
     * "download". loadDownloads reads from it and removeAlbum passes it on for deletions.
     */
    private DownloadManager downloadManager = (DownloadManager) ServiceRegistry.getInstance().getService("download");

    /**
     * Maps each album (group) id to a TrackDownloadState of track ids and records; only records
     * with download status 4 are grouped here. The false flag keeps insertion order rather than
     * access order.
     */
    private LinkedHashMap<String, TrackDownloadState> albumCache = new LinkedHashMap<>(10, 0.75f, false);
    /**
     * Album ids in the order they were first grouped. loadAlbumPage reads this list from the end,
     * so the last id added comes first on page 1.
     */
    private List<String> albumOrder = new ArrayList<>();
    /**
     * Maps each record id to its record, whatever the status. addDownload uses it to skip records
     * it already holds.
     */
    private LinkedHashMap<String, DownloadRecord> taskCache = new LinkedHashMap<>(10, 0.75f, false);
    /**
     * Kept equal to albumOrder.size() by the loaders; it bounds the paging in loadAlbumPage.
     */
    private int albumCount = 0;
    /**
     * Set by the loadDownloads task and polled by loadAlbums. It is volatile so that a write made
     * on one thread is seen by the poll on another.
     */
    private volatile boolean loaded = false;
    private Object lock = new Object();

    private DownloadRecordCache() {

    }

    /**
     * Holder class: the JVM creates the instance once, when getInstance first touches this class,
     * with no explicit locking.
     */
    private static class InstanceHolder {
        private static DownloadRecordCache instance = new DownloadRecordCache();
    }

    public static DownloadRecordCache getInstance() {
        return DownloadRecordCache.InstanceHolder.instance;
    }

    /**
     * Joins the ids with commas and no brackets: ["12", "34"] gives "12,34", an empty list gives
     * "" and null gives the text "null". loadAlbumPage uses it to build the ids query parameter.
     */
    public static String joinIds(List<String> ids) {
        if (ids == null) {
            return "null";
        } else {
            int iMax = ids.size() - 1;
            if (iMax == -1) {
                return "";
            } else {
                StringBuilder b = new StringBuilder();
                int i = 0;
                while (true) {
                    b.append(String.valueOf(ids.get(i)));
                    if (i == iMax) {
                        return b.toString();
                    }
                    b.append(",");
                    ++i;
                }
            }
        }
    }

    /**
     * Builds the caches from every record the download manager holds. Records are sorted by finish
     * time, oldest first, so albumOrder lists albums by the earliest finish time of their status-4
     * records. The finally block sets loaded even when there are no records or a step throws, so
     * loadAlbums stops waiting in either case.
     */
    public void loadDownloads() {
        AsyncTasks.runSync(new Task() {
            @Override
            public void execute() {
                try {
                    List<DownloadRecord> records = downloadManager.getAllRecords();
                    if (EmptyUtil.isEmpty(records)) return;
                    Collections.sort(records, new Comparator<DownloadRecord>() {
                        @Override
                        public int compare(DownloadRecord record1, DownloadRecord record2) {
                            return compareFinishTime(record1, record2);
                        }

                        public int compareFinishTime(DownloadRecord target, DownloadRecord record2) {
                            return Long.compare(target.getFinishTime(), record2.getFinishTime());
                        }
                    });

                    // Only status-4 records are grouped into albums, but every record goes into
                    // taskCache under its id.
                    for (DownloadRecord target : records) {
                        if (target.getDownloadStatus() == 4) {
                            if (albumCache.containsKey(String.valueOf(target.getGroupId()))) {
                                TrackDownloadState state = albumCache.get(String.valueOf(target.getGroupId()));
                                state.getTrackIds().add(String.valueOf(target.getContentId()));
                                state.getTasks().add(target);
                            } else {
                                TrackDownloadState state = new TrackDownloadState();
                                state.getTrackIds().add(String.valueOf(target.getContentId()));
                                state.getTasks().add(target);
                                albumCache.put(String.valueOf(target.getGroupId()), state);
                                albumOrder.add(String.valueOf(target.getGroupId()));
                            }
                        }
                        taskCache.put(String.valueOf(target.getId()), target);
                    }
                    albumCount = albumOrder.size();
                } finally {
                    loaded = true;
                }
            }
        });
    }

    /**
     * Adds one record using the same grouping as loadDownloads; a record whose id is already in
     * taskCache changes nothing. A new album is appended to the end of albumOrder, which makes it
     * the first album on page 1.
     */
    public void addDownload(final DownloadRecord record) {
        if (!taskCache.containsKey(String.valueOf(record.getId()))) {
            taskCache.put(String.valueOf(record.getId()), record);
            if (record.getDownloadStatus() == 4) {
                if (albumCache.containsKey(String.valueOf(record.getGroupId()))) {
                    TrackDownloadState state = albumCache.get(String.valueOf(record.getGroupId()));
                    state.getTrackIds().add(String.valueOf(record.getContentId()));
                    state.getTasks().add(record);
                } else {
                    TrackDownloadState state = new TrackDownloadState();
                    state.getTrackIds().add(String.valueOf(record.getContentId()));
                    state.getTasks().add(record);
                    albumCache.put(String.valueOf(record.getGroupId()), state);
                    albumOrder.add(String.valueOf(record.getGroupId()));
                }
            }
            albumCount = albumOrder.size();
        }
    }

    /**
     * Until loadDownloads has set loaded, this method re-posts itself to the main handler every
     * 200 ms. Once loaded is set, it runs loadAlbumPage through AsyncTasks.runInBackground with 3
     * retries, because each attempt can block on a latch for up to 8 seconds.
     */
    public void loadAlbums(int page, DataResultCallback<List<Album>> resultCallback) {
        if (loaded) {
            AsyncTasks.runInBackground(new Task() {
                @Override
                public void execute() {
                    loadAlbumPage(page, resultCallback, 3);
                }
            });
        } else {
            AppContextHolder.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAlbums(page, resultCallback);
                }
            }, 200);
        }
    }

    /**
     * Pages are 1-based and hold 8 albums each. A page below 1 reports -1, and a start at or
     * beyond albumCount reports "load over".
     */
    public void loadAlbumPage(int page, DataResultCallback<List<Album>> resultCallback, int retry) {
        // A LinkedHashMap keeps the page's newest-first order when the ids are joined below.
        Map<String, TrackDownloadState> stateCache = new LinkedHashMap<>();
        if (page < 1) {
            resultCallback.onError(-1, "page num is error : " + page);
        } else {

            int dataSize = 8;

            // Example with albumCount 10: page 1 gives startPos 0 and endPos 8, page 2 gives 8 and
            // 16, and page 3 starts at 16 and reports load over.
            int startPos = (page - 1) * dataSize;

            int endPos = page * dataSize;
            if (startPos >= albumCount) {
                resultCallback.onError(-1, "load over");
                return;
            } else {
                // Clamps the last page: on page 2 with 10 albums, endPos becomes 10.
                if (endPos >= albumCount) {
                    endPos = albumCount;
                }
                // pages run backwards from the most recently added album
                for (int i = albumCount - 1 - startPos, e = albumCount - 1 - endPos < 0 ? -1 : albumCount - 1 - endPos; i > e; i--) {
                    // With 10 albums, page 1 runs i from 9 down to 2, and page 2 runs i from 1
                    // down to 0 because e is floored at -1.
                    String key = albumOrder.get(i);
                    // Each entry is a TrackDownloadState built from the cached one and keyed by
                    // album id; the response handler matches tracks against it.
                    stateCache.put(key, new TrackDownloadState(albumCache.get(key)));
                }

                // Concatenates the track ids of every album into one comma list. Each album adds a
                // trailing comma, and the last one is cut below.
                StringBuilder stringBuilder = new StringBuilder();
                Iterator<Map.Entry<String, TrackDownloadState>> it = stateCache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, TrackDownloadState> entry = it.next();
                    stringBuilder.append(joinIds(entry.getValue().getTrackIds())).append(",");
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                } else {
                    // Reached only when no ids were appended; reported as code 0 with an empty
                    // message.
                    resultCallback.onError(0, "");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("ids", stringBuilder.toString());
                // The wrapper below counts the latch down when either result arrives. The wait
                // after the request uses it to tell an answered attempt from a timed-out one.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                // Wraps resultCallback so that the latch is counted down before the result is
                // passed on. The request handlers call whatever reference.get() returns and skip
                // the call when it is empty.
                Reference reference = new RequestCallback<List<Album>>() {

                    @Override
                    public void onSuccess(List<Album> objects) {
                        countDownLatch.countDown();
                        resultCallback.onSuccess(objects);
                    }

                    @Override
                    public void onError(int code, String message) {
                        countDownLatch.countDown();
                        resultCallback.onError(code, message);
                    }
                }.getCallback();

                // Fetches the tracks for all ids in one request. Results arrive through the
                // callbacks below, not as a return value.
                CommonRequest.getTracksByIds(params, new DataResultCallback<BatchTrackList>() {
                    @Override
                    public void onSuccess(@Nullable BatchTrackList batchTrackList) {
                        if (batchTrackList == null) {
                            if (EmptyUtil.isNotEmpty(reference.get())) {
                                ((DataResultCallback) reference.get()).onError(-1, "no data");
                            }
                        } else {
                            Map<String, Album> albumMap = new LinkedHashMap<>();
                            List<Track> trackList = batchTrackList.getTracks();
                            if (trackList != null && !trackList.isEmpty()) {
                                for (Track track : trackList) {
                                    long convertId = track.getDataId();
                                    // A track whose album is not on this page has no state and is
                                    // skipped.
                                    TrackDownloadState state = stateCache.get(String.valueOf(track.getAlbum().getAlbumId()));
                                    if (EmptyUtil.isEmpty(state)) continue;
                                    List<Track> tempList = new ArrayList<>();
                                    // Copies the file path, status, finish time and size from the
                                    // status-4 record with the same content id onto the track.
                                    for (DownloadRecord record : state.getTasks()) {
                                        if (convertId == record.getContentId() && record.getDownloadStatus() == 4) {
                                            track.setDownloadedSaveFilePath(record.getFilePath());
                                            track.setDownloadStatus(record.getDownloadStatus());
                                            track.setDownloadTime(record.getFinishTime());
                                            track.setDownloadSize(record.getTotalSize());
                                            tempList.add(track);
                                        }
                                    }
                                    // Every track kept is added to its album, whether or not a
                                    // record matched. Albums are created in the order their first
                                    // track appears in the response, so the result follows
                                    // response order rather than page order.
                                    if (albumMap.containsKey(String.valueOf(track.getAlbum().getAlbumId()))) {
                                        albumMap.get(String.valueOf(track.getAlbum().getAlbumId())).getTracks().add(track);
                                    } else {
                                        Album album = new Album();
                                        album.setId(track.getAlbum().getAlbumId());
                                        album.setAlbumTitle(track.getAlbum().getAlbumTitle());
                                        album.setCoverUrlLarge(track.getAlbum().getCoverUrlLarge());
                                        album.setCoverUrlMiddle(track.getAlbum().getCoverUrlMiddle());
                                        album.setCoverUrlSmall(track.getAlbum().getCoverUrlSmall());
                                        album.setTracks(new ArrayList<>());
                                        album.getTracks().add(track);
                                        albumMap.put(String.valueOf(album.getId()), album);
                                    }
                                }
                            }
                            List<Album> list = new ArrayList<>();
                            for (String key : albumMap.keySet()) {
                                Album album = albumMap.get(key);
                                if (EmptyUtil.isNotEmpty(album)) {
                                    list.add(album);
                                }
                            }
                            if (EmptyUtil.isNotEmpty(reference.get())) {
                                ((DataResultCallback) reference.get()).onSuccess(list);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (EmptyUtil.isNotEmpty(reference.get())) {
                            ((DataResultCallback) reference.get()).onError(code, message);
                        }
                    }
                });
                // Blocks this thread for up to 8 seconds. If the latch is still up and retries
                // remain, clear() makes reference.get() return null so a late reply to this
                // attempt is dropped, and the page is requested again. The retry value of 3 from
                // loadAlbums allows up to four attempts.
                try {
                    // retry when no response arrives within 8 seconds
                    countDownLatch.await(8, TimeUnit.SECONDS);
                    if (countDownLatch.getCount() >= 1 && retry > 0) {
                        reference.clear();
                        loadAlbumPage(page, resultCallback, retry - 1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait is reported to resultCallback with code -1.
                    resultCallback.onError(-1, e.getMessage());
                }
            }
        }
    }


    /**
     * Forgets every album and record, after all downloads were cleared.
     */
    public void clear() {
        // loaded is left unchanged, so loadAlbums keeps serving pages at once; with albumCount 0,
        // page 1 reports load over.
        albumCache.clear();
        albumOrder.clear();
        taskCache.clear();
        albumCount = 0;
    }

    /**
     * Drops the album from the caches right away, then deletes its files and records through
     * DownloadUtils on a ThreadPools task, so callers do not wait on disk work.
     */
    public void removeAlbum(final long albumId) {
        albumCount--;
        albumCache.remove(String.valueOf(albumId));
        // A String argument selects List.remove(Object), so the id is removed by value and not
        // taken as an index.
        albumOrder.remove(String.valueOf(albumId));
        // Also forgets the album's records whatever their status.
        taskCache.values().removeIf(record -> record.getGroupId() == albumId);
        ThreadPools.executeParallel(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.deleteAlbumDownloads(albumId, downloadManager);
            }
        });
    }

}
