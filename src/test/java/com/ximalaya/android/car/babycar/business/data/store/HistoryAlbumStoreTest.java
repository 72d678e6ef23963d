/*
 * Tests the play-history store on fresh instances made through its private constructor rather than
 * the shared singleton. Albums are saved with one track each. The store's writes go to the serial
 * pool, so tests drain it before reloading or ending, and no queued write spills into the next
 * test.
 */
package com.ximalaya.android.car.babycar.business.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ximalaya.android.car.babycar.business.core.album.model.AlbumInfo;
import com.ximalaya.android.car.babycar.business.core.album.model.TrackItem;
import com.ximalaya.android.car.babycar.util.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HistoryAlbumStoreTest {

    private static HistoryAlbumStore newStore() throws Exception {
        Constructor<HistoryAlbumStore> constructor = HistoryAlbumStore.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static HistoryAlbumStore storeWith(long... ids) throws Exception {
        HistoryAlbumStore store = newStore();
        for (long id : ids) {
            AlbumInfo album = new AlbumInfo();
            album.setAlbumId(id);
            // Each album gets one track, whose id is ten times the album id.
            album.setTracks(new ArrayList<>(Collections.singletonList(new TrackItem(id * 10, "t" + id))));
            store.saveAlbum(album);
        }
        return store;
    }

    private static List<Long> ids(List<AlbumInfo> albums) {
        List<Long> ids = new ArrayList<>();
        for (AlbumInfo album : albums) {
            ids.add(album.getAlbumId());
        }
        return ids;
    }

    /** Waits until the serial thread has run every earlier task (the history's writes). */
    private static void drainSerialPool() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ThreadPools.executeSerial(done::countDown);
        done.await();
    }

    @Test
    public void pagesOfEightWithoutOverlapAndAtMost100Albums() throws Exception {
        // 101 albums with ids 1 to 101, one more than the cap of 100.
        long[] saved = new long[101];
        for (int i = 0; i < saved.length; i++) {
            saved[i] = i + 1;
        }
        HistoryAlbumStore store = storeWith(saved);
        // Newest first: page 1 runs from 101 down to 94, and page 2 continues at 93 with no
        // overlap.
        assertEquals(java.util.Arrays.asList(101L, 100L, 99L, 98L, 97L, 96L, 95L, 94L), ids(store.getPage(1)));
        assertEquals(93L, (long) ids(store.getPage(2)).get(0));
        List<Long> all = new ArrayList<>();
        // 13 pages of 8 give 104 slots, enough for all 100 kept albums. The last is 2 because id
        // 1, the eldest, was dropped.
        for (int page = 1; page <= 13; page++) {
            all.addAll(ids(store.getPage(page)));
        }
        assertEquals(100, all.size());
        assertEquals(2L, (long) all.get(99));
        drainSerialPool();
    }

    @Test
    public void newestFirstAfterAReload() throws Exception {
        // Saving 1 again moves it to the front, which gives 1, 3, 2.
        HistoryAlbumStore store = storeWith(1, 2, 3, 1);
        drainSerialPool();
        // Draining before persist lets the queued saves finish first, and draining after makes
        // sure the write is done before a new store reads it back.
        store.persist();
        drainSerialPool();
        assertEquals(java.util.Arrays.asList(1L, 3L, 2L), ids(newStore().getPage(1)));
    }

    @Test
    public void eldestIsTheLastInTheListAndNoneWhenEmpty() throws Exception {
        HistoryAlbumStore store = storeWith(1, 2, 3, 1);
        // For saves 1, 2, 3, 1 the eldest is 2, the last entry across all pages.
        String eldest = store.getEldestKey();
        List<Long> all = new ArrayList<>();
        for (int page = 1; page <= 13; page++) {
            all.addAll(ids(store.getPage(page)));
        }
        assertEquals(String.valueOf(all.get(all.size() - 1)), eldest);
        for (long id : all) {
            store.removeAlbum(String.valueOf(id));
        }
        // With every album removed there is no eldest key.
        assertNull(store.getEldestKey());
        drainSerialPool();
    }
}
