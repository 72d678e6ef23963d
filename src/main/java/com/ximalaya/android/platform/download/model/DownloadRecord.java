/*
 * Holds one stored download: its id, content and group ids, media type, URL and local path,
 * progress, status, total size, and begin and finish times. DownloadRecordDao builds it through
 * the full constructor or fills it through the setters. The callbacks and the manager pass it
 * around as the unit of work.
 */
package com.ximalaya.android.platform.download.model;

/**
 * <SUMMARY>
 * 数据库记录
 * </SUMMARY>
 */
public class DownloadRecord {

    /**
     * Primary key, stored in _id. The DAO overwrites it with the SQLite row id after insert.
     */
    long id;

    long contentId;

    long groupId;

    String mediaType;

    String downloadUrl;

    String filePath;

    int downloadProgress;

    /**
     * Persisted in the STATUS column. No status values are defined in this class.
     */
    int downloadStatus;

    /**
     * Held as int, and the DAO reads it back with getInt.
     */
    int totalSize;

    long finishTime;

    long beginTime;

    /**
     * Parameter order follows the table's column order, for example mediaType second and contentId
     * third, not the field order above. DownloadRecordDao.readEntity depends on that order.
     */
    public DownloadRecord(long id, String mediaType, long contentId, String downloadUrl, long groupId, String
            filePath, int downloadProgress, int downloadStatus, int totalSize, long
                                  finishTime, long beginTime) {
        this.id = id;
        this.mediaType = mediaType;
        this.contentId = contentId;
        this.downloadUrl = downloadUrl;
        this.groupId = groupId;
        this.filePath = filePath;
        this.downloadProgress = downloadProgress;
        this.downloadStatus = downloadStatus;
        this.totalSize = totalSize;
        this.finishTime = finishTime;
        this.beginTime = beginTime;
    }

    /**
     * Leaves numbers at 0 and strings null. DownloadRecordDao's in-place readEntity can then
     * populate such an object from a cursor.
     */
    public DownloadRecord() {

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public long getId() {
        return id;
    }

    /**
     * Also called by the DAO after an insert, with the new row id.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        // Produces a multi-line text, one field per line, that includes the download URL and file
        // path.
        return "Record : " + "id: " + id + "\n" + "contentId: " + contentId + "\n" + "mediaType: " + mediaType + "\n" + "downloadUrl: " + downloadUrl + "\n" + "path: " + filePath + "\n" + "progress: " + downloadProgress + "\n" + "downloadStatus: " + downloadStatus + "\n" + "totalSize: " + totalSize + "\n" + "beginTime: " + beginTime + "\n" + "finishTime: " + finishTime + "\n";
    }

}
