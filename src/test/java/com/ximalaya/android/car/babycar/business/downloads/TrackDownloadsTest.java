/*
 * Drives the download manager and the download record cache end to end against the local platform
 * server, whose proxy is set once for the class. The helpers turn each asynchronous callback into
 * a blocking call: they store the outcome in a one-slot array and run the app with
 * StartMain.runUntil until the slot fills, so the tests read as straight-line code. Tests that
 * write into the download folder clear it again with clearDownloads. After each test the main
 * looper is idled so that messages the downloader posted there still run.
 */
package com.ximalaya.android.car.babycar.business.downloads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.platform.download.model.DownloadRecord;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.request.CommonRequest;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import platformserver.PlatformServer;

/** Track downloads as the album page, the play screen, the Downloads list and the settings use them. */
@RunWith(RobolectricTestRunner.class)
public class TrackDownloadsTest {
    private final TrackDownloadManager manager = TrackDownloadManager.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class, and the app's requests are routed to it
        // through the proxy set here.
        PlatformServer.setProxy(PlatformServer.start());
    }

    /**
     * FileDownloader's message station (static) hands nothing more to the UI until the batch it
     * posted to the main looper has run; Robolectric drops that post when a test ends, so it runs first.
     */
    @After
    public void runPostedDownloaderMessages() {
        // idleFor moves the paused looper's clock on by one second and runs every task due by
        // then, which drains the posted batch before the next test starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What a screen's DataResultCallback gets: the result, or the error code. */
    private static <T> Object await(Consumer<DataResultCallback<T>> call) throws InterruptedException {
        // An array is used so the anonymous callback can write to it. A success stores the value
        // and an error stores the boxed int code, so callers tell the two apart by type.
        Object[] result = new Object[1];
        call.accept(new DataResultCallback<T>() {
            public void onSuccess(T o) { result[0] = o; }
            public void onError(int code, String message) { result[0] = code; }
        });
        // Runs the app until either callback has filled the slot. A success delivered as null
        // leaves the slot empty, so the wait goes on.
        StartMain.runUntil(() -> result[0] != null);
        return result[0];
    }

    private static Track track(long id) throws InterruptedException {
        // The ids parameter is the id written as a decimal string, so 100001 becomes "100001". If
        // the lookup answered with an error code instead, the cast throws ClassCastException.
        Object tracks = TrackDownloadsTest.<BatchTrackList>await(cb -> CommonRequest.getTracksByIds(Collections.singletonMap("ids", "" + id), cb));
        // The batch was asked for a single id, so its first track is the one wanted.
        return ((BatchTrackList) tracks).getTracks().get(0);
    }

    /**
     * The test object is the callback's owner, and every progress report's byte count is appended
     * to the caller's list. The call blocks until onComplete hands back the finished record.
     */
    private DownloadRecord download(Track track, List<Integer> progress) throws InterruptedException {
        DownloadRecord[] done = new DownloadRecord[1];
        manager.downloadTrack(track, new TrackDownloadManager.ViewCallback<Object>(this) {
            public void onProgress(DownloadRecord record, int soFar, int total) { progress.add(soFar); }
            public void onComplete(DownloadRecord record) { done[0] = record; }
        });
        StartMain.runUntil(() -> done[0] != null);
        return done[0];
    }

    private static List<Album> albums() throws InterruptedException {
        Object albums = TrackDownloadsTest.<List<Album>>await(cb -> DownloadRecordCache.getInstance().loadAlbums(1, cb));
        // An error code from the cache becomes an empty list, so a failed load reads the same as
        // having no albums.
        return albums instanceof List ? (List<Album>) albums : Collections.<Album>emptyList();
    }

    @Test
    public void downloadListRemoveAlbumAndClearAll() throws Exception {
        Track track = track(100001);
        long albumId = track.getAlbum().getAlbumId();
        List<Integer> progress = new ArrayList<>();
        DownloadRecord record = download(track, progress);
        // The saved file must hold exactly the bytes the server served for this track.
        assertArrayEquals(PlatformServer.trackBytes(100001), Files.readAllBytes(new File(record.getFilePath()).toPath()));
        assertEquals(4, record.getDownloadStatus());
        assertEquals(albumId, record.getGroupId());
        // At least one progress report counted some bytes, so progress was not reported only at
        // zero.
        assertTrue(progress.stream().anyMatch(soFar -> soFar > 0));
        assertEquals(albumId, albums().get(0).getId());
        assertEquals(record.getFilePath(), albums().get(0).getTracks().get(0).getDownloadedSaveFilePath());

        // Removal finishes off the calling path. The test therefore waits until both the file and
        // the task are gone before it checks the list.
        DownloadRecordCache.getInstance().removeAlbum(albumId);
        StartMain.runUntil(() -> !new File(record.getFilePath()).exists() && manager.getDownloadTask(100001) == null);
        assertEquals(0, albums().size());

        // downloaded again after the removal, the album is listed again; clearing all empties folder and list
        download(track, progress);
        assertEquals(albumId, albums().get(0).getId());
        download(track(100026), progress);
        // clearDownloads must leave the folder empty, including the second track's file, and must
        // drop that track's task.
        manager.clearDownloads();
        assertEquals(0, new File(manager.getDownloadPath()).list().length);
        assertNull(manager.getDownloadTask(100026));
        assertEquals(0, albums().size());
    }

    @Test
    public void aBatchLookupWithoutResultIsReportedAsAnError() {
        Throwable[] error = new Throwable[1];
        TrackFetchCallback fetch = new TrackFetchCallback();
        fetch.manager = manager;
        fetch.callback = new TrackDownloadManager.ViewCallback<Object>(this) {
            public void onError(DownloadRecord record, Throwable e) { error[0] = e; }
        };
        fetch.onSuccess(null);
        assertTrue(error[0] instanceof IllegalArgumentException);
    }

    @Test
    public void storageBudgetWarnsLowFromEightTenthsAndFullAtOneGiB() throws Exception {
        Track track = track(100032);
        long gib = 1L << 30;
        // -1 marks that no low-storage warning has arrived yet.
        long[] low = {-1};
        boolean[] full = {false};
        TrackDownloadManager.ViewCallback<Object> callback = new TrackDownloadManager.ViewCallback<Object>(this) {
            public void onStorageLow(long left) { low[0] = left; }
            public void onStorageFull() { full[0] = true; }
        };
        // The folder may not exist before any download has run, and the filler file needs it.
        new File(manager.getDownloadPath()).mkdirs();
        try (RandomAccessFile filler = new RandomAccessFile(new File(manager.getDownloadPath(), "filler"), "rw")) {
            // 7/10 GiB is 751619276 bytes. This is under the warning mark, so the track is taken
            // without any onStorageLow call.
            filler.setLength(gib * 7 / 10);
            manager.downloadTrackWithStart(track, false, callback);
            StartMain.runUntil(() -> manager.getDownloadTask(100032) != null);
            assertEquals(-1, low[0]);
            filler.setLength(gib * 9 / 10);
            manager.downloadTrackWithStart(track, false, callback);
            // At 9/10 GiB the filler is 966367641 bytes, so the warning reports 1073741824 -
            // 966367641 = 107374183 bytes left. The wait ends only on that exact value.
            StartMain.runUntil(() -> low[0] == gib - gib * 9 / 10);
            assertFalse(full[0]);
            // A filler of the whole GiB must bring onStorageFull.
            filler.setLength(gib);
            manager.downloadTrackWithStart(track, false, callback);
            StartMain.runUntil(() -> full[0]);
        } finally {
            // clearDownloads empties the whole folder, as the first test checks, so the filler
            // file goes with the downloads.
            manager.clearDownloads();
        }
    }
}
