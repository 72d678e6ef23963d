package com.ximalaya.android.car.babycar.business.callback.request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.GussLikeAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.banner.BannerV2;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import platformserver.PlatformServer;

/** The content calls as the screens make them, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRequesterTest {
    private final AlbumRequester requester = AlbumRequester.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        PlatformServer.setProxy(PlatformServer.start());
    }

    /** Runs the call and waits for its result; fails on an error answer. */
    static <T> T await(Consumer<DataResultCallback<T>> call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Object[] result = new Object[1];
        call.accept(new DataResultCallback<T>() {
            @Override
            public void onSuccess(T object) {
                result[0] = object;
                done.countDown();
            }

            @Override
            public void onError(int code, String message) {
                result[0] = new AssertionError(code + " " + message);
                done.countDown();
            }
        });
        // the answer comes on the main thread: run its looper while waiting
        for (int i = 0; i < 100 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        if (result[0] instanceof AssertionError) {
            throw (AssertionError) result[0];
        }
        return (T) result[0];
    }

    @Test
    public void albumsByMetadataComePagedByPlayCount() throws Exception {
        AlbumList first = await(cb -> requester.getAlbumsByMetadata("6", 1, "160:童话神话", 1, 20, cb));
        AlbumList second = await(cb -> requester.getAlbumsByMetadata("6", 1, "160:童话神话", 2, 20, cb));
        assertEquals(20, first.getAlbums().size());
        assertEquals(5, second.getAlbums().size());
        assertEquals(2, second.getCurrentPage());
        List<Album> all = new ArrayList<>(first.getAlbums());
        all.addAll(second.getAlbums());
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i - 1).getPlayCount() >= all.get(i).getPlayCount());
        }
        assertEquals(25, all.stream().map(Album::getId).distinct().count());
        AlbumList songs = await(cb -> requester.getAlbumsByMetadata("6", 1, "162:童谣", 1, 20, cb));
        assertEquals(3, songs.getAlbums().size());
    }

    @Test
    public void albumTracksInBothOrders() throws Exception {
        TrackList asc = await(cb -> requester.getAlbumsBrowse("1001", "asc", 1, 0, cb));
        TrackList desc = await(cb -> requester.getAlbumsBrowse("1001", "desc", 1, 0, cb));
        TrackList ascPage2 = await(cb -> requester.getAlbumsBrowse("1001", "asc", 2, 0, cb));
        assertEquals(20, asc.getTracks().size());
        assertEquals("格林童话 第1集", asc.getTracks().get(0).getTrackTitle());
        assertEquals("格林童话 第25集", desc.getTracks().get(0).getTrackTitle());
        assertEquals("格林童话 第25集", ascPage2.getTracks().get(4).getTrackTitle());
        assertEquals(1001, asc.getTracks().get(0).getAlbum().getAlbumId());
    }

    @Test
    public void albumsAndTracksByIds() throws Exception {
        List<Album> albums = await(cb -> requester.getAlbumsBatch("1002,1001", cb));
        assertEquals("安徒生童话", albums.get(0).getAlbumTitle());
        assertEquals(25, albums.get(1).getIncludeTrackCount());
        BatchTrackList tracks = await(cb -> requester.getTracksBatch("100001,100026", new SoftReference<>(cb)));
        Track second = tracks.getTracks().get(1);
        assertEquals(100026, second.getDataId());
        assertEquals("安徒生童话", second.getAlbum().getAlbumTitle());
        assertTrue(second.getDownloadUrl().endsWith("/100026.mp3"));
    }

    @Test
    public void searchFindsTitlesWithTheKeyword() throws Exception {
        SearchAlbumList found = await(cb -> requester.searchAlbums("童话", 3, "6", 1, 0, cb));
        assertEquals(2, found.getAlbums().size());
        for (Album album : found.getAlbums()) {
            assertTrue(album.getAlbumTitle().contains("童话"));
        }
        SearchAlbumList none = await(cb -> requester.searchAlbums("不存在的书", 3, "6", 1, 0, cb));
        assertTrue(none.getAlbums().isEmpty());
    }

    @Test
    public void bannersAndGuessLike() throws Exception {
        List<BannerV2> banners = await(cb -> requester.getBanners(6, null, null, null, 0, cb));
        assertFalse(banners.isEmpty());
        assertTrue(banners.get(0).getAlbumId() > 0);
        assertTrue(banners.get(0).getBannerUrl().endsWith(".png"));
        GussLikeAlbumList guessLike = await(cb -> requester.getGuessLikeAlbums(16, false, 6, cb));
        List<Album> liked = guessLike.getAlbumList();
        assertEquals(16, liked.size());
        assertTrue(liked.get(0).getPlayCount() >= liked.get(15).getPlayCount());
    }
}
