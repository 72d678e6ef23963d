/*
 * Holds one album's id, text details, cover address and ordered tracks, and is serializable. A
 * copy constructor duplicates another album with its own track list, and joinTrackIds renders the
 * track ids as comma-separated text.
 */
package com.ximalaya.android.car.babycar.business.core.album.model;

import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumInfo implements Serializable {
    private long albumId = 0;
    // 名称
    private String name;
    // 简介
    private String introduction;
    // 作者
    private String author;
    // 封面图片
    private String coverUrl;
    private List<TrackItem> tracks;

    public AlbumInfo() {

    }

    /**
     * Fields are copied by reference. The track list is new, so adding or removing tracks on the
     * copy leaves the source list alone, but both lists share the same TrackItem objects.
     */
    public AlbumInfo(AlbumInfo ai) {
        albumId = ai.albumId;
        name = ai.name;
        author = ai.author;
        introduction = ai.introduction;
        coverUrl = ai.coverUrl;
        tracks = new ArrayList<>();

        if (EmptyUtil.isNotEmpty(ai.getTracks())) {
            tracks.addAll(ai.getTracks());
        }
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<TrackItem> getTracks() {
        return tracks;
    }

    public void setTracks(List<TrackItem> tracks) {
        this.tracks = tracks;
    }

    /**
     * A comma goes before each id except the first, decided by whether the builder already holds
     * text. Tracks 12, 34, 56 give "12,34,56", and an empty list gives "". The default constructor
     * leaves tracks null, so it must be set first.
     */
    public String joinTrackIds() {
        StringBuilder builder = new StringBuilder();
        for (TrackItem track: tracks) {
            if (EmptyUtil.isNotEmpty(builder)) {
                builder.append(",").append(track.getTrackId());
            } else {
                builder.append(track.getTrackId());
            }
        }
        return builder.toString();
    }
}
