// Stand-in for the audio platform SDK's track model (Gson-filled, Parcelable; the download code
// sets the download fields).
package com.ximalaya.ting.android.opensdk.model.track;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Track extends PlayableModel implements Parcelable {
    @SerializedName("track_title")
    private String trackTitle;
    @SerializedName("duration")
    private int duration;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("subordinated_album")
    private TrackAlbum album;
    private String downloadedSaveFilePath;
    private int downloadStatus;
    private long downloadTime;
    private long downloadSize;

    public Track() {
    }

    /**
     * This stub parcels only the fields shown, while the platform SDK's Track also carries fields
     * such as its announcer and play URLs.
     */
    protected Track(Parcel in) {
        dataId = in.readLong();
        kind = in.readString();
        trackTitle = in.readString();
        duration = in.readInt();
        downloadUrl = in.readString();
        if (in.readInt() == 1) {
            album = new TrackAlbum();
            album.setAlbumId(in.readLong());
            album.setAlbumTitle(in.readString());
            album.setCoverUrlSmall(in.readString());
            album.setCoverUrlMiddle(in.readString());
            album.setCoverUrlLarge(in.readString());
            album.setIncludeTrackCount(in.readLong());
        }
        downloadedSaveFilePath = in.readString();
        downloadStatus = in.readInt();
        downloadTime = in.readLong();
        downloadSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dataId);
        dest.writeString(kind);
        dest.writeString(trackTitle);
        dest.writeInt(duration);
        dest.writeString(downloadUrl);
        dest.writeInt(album == null ? 0 : 1);
        if (album != null) {
            dest.writeLong(album.getAlbumId());
            dest.writeString(album.getAlbumTitle());
            dest.writeString(album.getCoverUrlSmall());
            dest.writeString(album.getCoverUrlMiddle());
            dest.writeString(album.getCoverUrlLarge());
            dest.writeLong(album.getIncludeTrackCount());
        }
        dest.writeString(downloadedSaveFilePath);
        dest.writeInt(downloadStatus);
        dest.writeLong(downloadTime);
        dest.writeLong(downloadSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    /** Duration in seconds. */
    public int getDuration() {
        return duration;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public TrackAlbum getAlbum() {
        return album;
    }

    public void setAlbum(TrackAlbum album) {
        this.album = album;
    }

    public String getDownloadedSaveFilePath() {
        return downloadedSaveFilePath;
    }

    public void setDownloadedSaveFilePath(String downloadedSaveFilePath) {
        this.downloadedSaveFilePath = downloadedSaveFilePath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
