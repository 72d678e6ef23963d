/*
 * Checks two persistent stores. Search keywords are capped at eight, kept newest first and saved
 * as a comma list. Subscriptions come in pages of eight, newest first.
 */
package com.ximalaya.android.car.babycar.business.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.data.collect.CollectAlbumStore;
import com.ximalaya.android.car.babycar.business.data.store.SearchKeywordStore;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {

    /** The stores are one per JVM: each test starts and leaves them empty, whatever earlier tests did. */
    @Before
    @After
    public void clearStores() {
        SearchKeywordStore.getInstance().clearKeywords();
        StartMain.clearSubscriptions();
    }

    @Test
    public void searchWordsKeepEightNewestFirstAndClear() {
        SearchKeywordStore store = SearchKeywordStore.getInstance();
        // Example: k1 to k9 overflow the cap of eight, so k1 is dropped. Adding k5 again moves it
        // to the front instead of adding a duplicate.
        for (int i = 1; i <= 9; i++) {
            store.addKeyword("k" + i);
        }
        store.addKeyword("k5");
        assertEquals(Arrays.asList("k5", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), store.getKeywords());
        // The same order is persisted in the shared settings as one comma-joined string under
        // SEARCH_KEYWORD.
        assertEquals("k5,k9,k8,k7,k6,k4,k3,k2",
                PreferenceHelper.getInstance(AppContextHolder.getContext()).getString("SEARCH_KEYWORD"));

        store.clearKeywords();
        assertTrue(store.getKeywords().isEmpty());
    }

    @Test
    public void subscriptionsPageByEightNewestFirstAndRemove() {
        CollectAlbumStore store = CollectAlbumStore.getInstance();
        for (int i = 1; i <= 10; i++) {
            store.addCollect(String.valueOf(i));
        }
        // Unlike a keyword, a re-added subscription keeps its place, so 3 stays eighth on page 1.
        store.addCollect("3");
        // Ten ids give page 1 as 10 down to 3, page 2 as "2,1", and an empty string past the end.
        assertEquals("10,9,8,7,6,5,4,3", store.getPage(1));
        assertEquals("2,1", store.getPage(2));
        assertEquals("", store.getPage(3));

        store.removeCollect("5");
        assertFalse(store.isCollected("5"));
        // Removing 5 shifts later ids up: 2 moves onto page 1 and leaves only 1 on page 2.
        assertEquals("10,9,8,7,6,4,3,2", store.getPage(1));
        assertEquals("1", store.getPage(2));
    }
}
