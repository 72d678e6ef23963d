/*
 * Keeps play history as up to 100 albums, newest first, each with its played tracks, and persists
 * the whole list as JSON in preferences. albumMap holds the data by album id string, and
 * orderedKeys holds the newest-first order used by paging, eviction and persistence; the two are
 * changed together. Saving an album already present merges its tracks to the front and moves it to
 * the head. A new album is added at the head, and the oldest is dropped past 100. Each change ends
 * in persist, which queues a serial background write; no method takes a lock.
 */
package com.ximalaya.android.car.babycar.business.data.store;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.android.car.babycar.business.core.album.model.AlbumInfo;
import com.ximalaya.android.car.babycar.business.core.album.model.TrackItem;
import com.ximalaya.android.car.babycar.tools.JsonUtils;
import com.ximalaya.android.car.babycar.util.ThreadPools;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.EmptyUtil;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryAlbumStore {
    /**
     * Number of albums held; equal to orderedKeys' size, so count - 1 is the index of the oldest
     * album.
     */
    private int count;
    /**
     * Created with access order, but its iteration order is never read; orderedKeys alone defines
     * newest-first order.
     */
    private LinkedHashMap<String, AlbumInfo> albumMap = new LinkedHashMap<String, AlbumInfo>(10, 0.75f, true);
    private List<String> orderedKeys = new ArrayList<>();

    private HistoryAlbumStore() {
        String value = PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("history_album_data");
        if (!EmptyUtil.isEmpty(value)) {
            Type listType = new TypeToken<List<AlbumInfo>>() {
                }.getType();
            List<AlbumInfo> albumList = JsonUtils.parseList(value, listType);
            if (!EmptyUtil.isEmpty(albumList)) {
                for (AlbumInfo album : albumList) {
                    // The stored list is newest first, so appending keys in read order rebuilds
                    // orderedKeys in that same order.
                    albumMap.put(String.valueOf(album.getAlbumId()), album);
                    orderedKeys.add(String.valueOf(album.getAlbumId()));
                }
                count = albumMap.size();
                albumList.clear();
            }
        }

    }

    private static class HistoryStoreHolder {
        private static HistoryAlbumStore INSTANCE = new HistoryAlbumStore();
    }

    public static HistoryAlbumStore getInstance() {
        return HistoryStoreHolder.INSTANCE;
    }


    /**
     * Returns new AlbumInfo objects built by the copy constructor, not the stored instances.
     */
    public List<AlbumInfo> getPage(int page) {
        List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
        if (page < 1) {
            return albumInfos;
        }
        // Pages hold 8 entries: indexes start (inclusive) to end (exclusive).
        int end = page * 8;
        int start = (page - 1) * 8;
        // Example: page 2 with count 10 gives start 8 and end 10, so the albums at indexes 8 and 9
        // are returned.
        if (start > count) {
            return albumInfos;
        }
        if (end >= count) {
            end = count;
        }
        int i = 0;
        // Walks orderedKeys from the head and stops as soon as index end is reached.
        for (String key : orderedKeys) {
            if (i >= start && i < end) {
                albumInfos.add(new AlbumInfo(albumMap.get(key)));
            }
            i++;
            if (i >= end) {
                break;
            }
        }
        return albumInfos;
    }

    /**
     * Wraps the track's album and this single track in an AlbumInfo, then hands it to saveAlbum,
     * so that album moves to the head with this track first.
     */
    public void addTrackToHistory(Track track) {
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.setAlbumId(track.getAlbum().getAlbumId());
        albumInfo.setName(track.getAlbum().getAlbumTitle());
        albumInfo.setCoverUrl(track.getAlbum().getCoverUrlSmall());
        albumInfo.setIntroduction(track.getAlbum().getCoverUrlMiddle());
        albumInfo.setAuthor(track.getAlbum().getCoverUrlLarge());

        List<TrackItem> trackItems = new ArrayList<TrackItem>();
        TrackItem trackItem = new TrackItem(track.getDataId(), track.getTrackTitle());
        trackItems.add(trackItem);
        albumInfo.setTracks(trackItems);
        HistoryAlbumStore.getInstance().saveAlbum(albumInfo);
    }

    public void saveAlbum(AlbumInfo albumInfo) {
        String key = String.valueOf(albumInfo.getAlbumId());
        if (albumMap.containsKey(key)) {
            List<TrackItem> existedTracks = albumMap.get(key).getTracks();
            List<TrackItem> savedTracks = albumInfo.getTracks();
            List<TrackItem> newTracks = new ArrayList<>();

            // Example: stored tracks [A,B,C] and saved [B,D] give [B,D,A,C]. B leaves its old
            // place, then B and D go in at the front in saved order.
            for (TrackItem trackItem : savedTracks) {
                TrackItem existedItem = null;
                for (TrackItem existedTrack : existedTracks) {
                    if (existedTrack.getTrackId() == trackItem.getTrackId()) {
                        existedItem = existedTrack;
                        break;
                    }
                }
                if (EmptyUtil.isNotEmpty(existedItem)) {
                    existedTracks.remove(existedItem);
                }
                newTracks.add(trackItem);
            }

            // The stored AlbumInfo's track list is changed in place; its other fields keep the
            // values from when the album was first saved.
            existedTracks.addAll(0, newTracks);
            orderedKeys.remove(key);
            orderedKeys.add(0, key);
        } else {
            // Stores an AlbumInfo built by the copy constructor rather than the caller's object.
            albumMap.put(key, new AlbumInfo(albumInfo));
            orderedKeys.add(0, key);
            count++;
        }
        // keep at most 100 albums, dropping the oldest in list order
        if (count > 100) {
            // A call adds at most one album, so one removal brings count back to 100. At 101
            // albums, index 100, the oldest, is removed from both structures.
            String eldestKey = orderedKeys.remove(count - 1);
            albumMap.remove(eldestKey);
            count--;
        }
        persist();
    }

    /**
     * An absent key changes nothing and queues no write.
     */
    public void removeAlbum(String key) {
        if (albumMap.containsKey(key)) {
            orderedKeys.remove(key);
            albumMap.remove(key);
            count--;
            persist();
        }
    }

    public void persist() {
        // The snapshot list is built on the calling thread, so changes made after this call do not
        // alter which albums the queued write stores or their order.
        final List<AlbumInfo> snapshot = new ArrayList<AlbumInfo>();
        // Persists newest first, in orderedKeys order, as the constructor reads it back. Writes run
        // one at a time in the order they were queued, so the last snapshot is the one kept.
        for (String key : orderedKeys) {
            snapshot.add(new AlbumInfo(albumMap.get(key)));
        }
        ThreadPools.executeSerial(new Runnable() {
            @Override
            public void run() {
                String json = JsonUtils.toJson(snapshot);
                PreferenceHelper.getInstance(AppContextHolder.getContext()).saveString("history_album_data", json);
            }
        });
    }

    // the least recently saved album, the one the cap drops first; null when the history is empty
    public String getEldestKey() {
        return count > 0 ? orderedKeys.get(count - 1) : null;
    }
}
