/*
 * Walks the album list screens a user reaches from the home screen. These are a category list with
 * paging and sub-category tags, the two shortcut lists, play history, subscriptions and downloads.
 * Each test starts with history and subscriptions cleared and a new activity, and clears them
 * again afterwards. The helpers read the top page's rv_list by adapter position, tap past a
 * real-time click throttle, and open home album cards. This lets one test play tracks on an album
 * page and then check the list screen that records them.
 */
package com.ximalaya.android.car.babycar.business.module.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.data.store.HistoryAlbumStore;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.car.babycar.business.module.album2.NavAlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.page.item.ShortcutItem;
import com.ximalaya.android.car.babycar.business.module.playtrack.PlayTrackFragment;
import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

/** The album lists (category, shortcuts, history, subscriptions, downloads) as a user reaches them from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AlbumListsTest {
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        PlatformServer.setProxy(PlatformServer.start());
    }

    @Before
    public void launch() throws Exception {
        // The stores are also cleared before the launch, so the new activity loads them empty even
        // if something left entries behind.
        clearStores();
        activity = StartMain.launch(StartMain.launcher()).get();
    }

    /** The history and subscriptions are one per JVM: each test starts and leaves them empty. */
    @After
    public void clearStores() {
        StartMain.clearHistory();
        StartMain.clearSubscriptions();
    }

    private <T extends View> T find(int id) {
        return StartMain.top(activity).getView().findViewById(id);
    }

    /** Taps the view (past the app's click throttle, which counts real time) and lets the screen react. */
    private void tap(View view) throws Exception {
        // The sleep waits 1.1 s of wall time, because the throttle counts real time, which the
        // paused looper's clock does not advance.
        Thread.sleep(1100);
        StartMain.tap(view, Duration.ofSeconds(3));
    }

    /** The card (or album page row) at the position of the top page's rv_list. */
    private View card(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this helper only works for rows on screen.
        return ((RecyclerView) find(R.id.rv_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = find(R.id.rv_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Positions without a bound view record null, so the list's size is still the
            // adapter's item count, for example 25 after paging even though fewer rows are on
            // screen.
            titles.add(holder == null ? null : StartMain.text(holder.itemView, R.id.tv_title_album_card));
        }
        return titles;
    }

    private String texts() {
        return StartMain.texts(StartMain.top(activity).getView());
    }

    /** Opens the n-th album card of the home screen: its album page. */
    private String openHomeAlbum(int n) throws Exception {
        // Cards are read from the home screen, and onClick is called with no view.
        AlbumItem album = StartMain.cards(activity, AlbumItem.class).get(n);
        album.onClick(null);
        StartMain.run(Duration.ofSeconds(3));
        assertTrue(StartMain.top(activity) instanceof AlbumFragment);
        return album.getTitle();
    }

    private void scrollToBottom() throws Exception {
        RecyclerView list = find(R.id.rv_list);
        // Scrolls to the last item so the list reaches its bottom. Three seconds then lets the
        // next page load and bind.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        StartMain.run(Duration.ofSeconds(3));
    }

    @Test
    public void categoryListPagesToItsLastPageAndSwitchesSubCategory() throws Exception {
        tap(activity.findViewById(R.id.item_top_nav_1));
        assertTrue(StartMain.top(activity) instanceof NavAlbumListFragment);
        // the loading state gave way to the grid
        assertEquals(View.VISIBLE, find(R.id.normal_content).getVisibility());
        // The category grid has three columns.
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) find(R.id.rv_list)).getLayoutManager()).getSpanCount());
        assertEquals(9, cardTitles().size());
        // The first tag is selected when the list opens.
        assertTrue(find(R.id.rv_nav_list).findViewById(R.id.tv_text).isSelected());
        // 25 albums in 童话神话, 9 a page: pages 2 and 3 come when scrolling stops at the bottom, then the end
        scrollToBottom();
        // 25 albums at 9 a page give 9 cards, then 18, then 25, with 7 on the third page.
        assertEquals(18, cardTitles().size());
        scrollToBottom();
        // One of these two scrolls loads the last page. The other finds nothing further, and the
        // footer shows its end text.
        scrollToBottom();
        assertEquals(25, cardTitles().size());
        TextView footer = find(R.id.tv_loading);
        assertEquals("加载完毕", footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());

        RecyclerView tags = find(R.id.rv_nav_list);
        // Switching to the second tag replaces the grid with that tag's 4 albums.
        tap(tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_text));
        assertTrue(tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_text).isSelected());
        List<String> titles = cardTitles();
        assertEquals(4, titles.size());
        tap(card(0));
        assertTrue(StartMain.top(activity) instanceof AlbumFragment);
        // The album page shows the title of the card that was tapped.
        assertTrue(texts().contains(titles.get(0)));
    }

    @Test
    public void shortcutListsShowHotAndGuessLikeAlbumsInFourColumns() throws Exception {
        // Expected counts by shortcut type: type 1 lists 12 albums and type 2 lists 16.
        int[] sizes = {12, 16};
        for (ShortcutItem shortcut : StartMain.cards(activity, ShortcutItem.class)) {
            shortcut.onClick(null);
            StartMain.run(Duration.ofSeconds(3));
            assertTrue(texts().contains(shortcut.title));
            // Shortcut lists use four columns.
            assertEquals(4, ((GridLayoutManager) ((RecyclerView) find(R.id.rv_list)).getLayoutManager()).getSpanCount());
            List<String> titles = cardTitles();
            // type starts at 1, so type - 1 indexes sizes.
            assertEquals(sizes[shortcut.type - 1], titles.size());
            tap(card(1));
            assertTrue(StartMain.top(activity) instanceof AlbumFragment);
            assertTrue(texts().contains(titles.get(1)));
            // The first back leaves the album page and the second leaves the shortcut list, so
            // home is shown for the next shortcut.
            StartMain.back(activity);
            StartMain.back(activity);
        }
    }

    @Test
    public void historyListsPlayedAlbumsNewestFirstAndACardReplaysItsTrack() throws Exception {
        String first = openHomeAlbum(0);
        // Tapping a track row plays it. The played track is kept so the history card's subtitle
        // can be checked.
        tap(card(1));
        Track played = PlayerManager.getInstance().getCurrentTrack();
        StartMain.back(activity);
        String second = openHomeAlbum(1);
        // The second album is played later, so it must head the history.
        tap(card(0));
        StartMain.back(activity);

        tap(activity.findViewById(R.id.v_history_in_nav_card));
        assertEquals(second, cardTitles().get(0));
        assertEquals(first, cardTitles().get(1));
        // The older card shows the track last played in that album.
        assertEquals(played.getTrackTitle(), StartMain.text(card(1), R.id.tv_sub_title_album_card));
        tap(card(1));
        assertTrue(StartMain.top(activity) instanceof PlayTrackFragment);
        // Tapping the history card replays that same track, not the album's first.
        assertEquals(played.getDataId(), PlayerManager.getInstance().getCurrentTrack().getDataId());
    }

    @Test
    public void manageModeTogglesDeleteIconsAndDeletesDownToTheEmptyText() throws Exception {
        openHomeAlbum(0);
        tap(card(0));
        StartMain.back(activity);
        tap(activity.findViewById(R.id.v_history_in_nav_card));
        TextView manage = find(R.id.tv_manager);
        assertEquals("管理", manage.getText().toString());
        // Delete icons are hidden outside manage mode.
        assertEquals(View.GONE, card(0).findViewById(R.id.iv_delete).getVisibility());
        tap(manage);
        assertEquals("完成", manage.getText().toString());
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.iv_delete).getVisibility());
        tap(manage);
        assertEquals(View.GONE, card(0).findViewById(R.id.iv_delete).getVisibility());

        tap(manage);
        // Deleting the only entry empties the list, shows the empty text, and removes the entry
        // from the store as well.
        tap(card(0).findViewById(R.id.iv_delete));
        assertEquals(0, cardTitles().size());
        assertTrue(texts().contains("您还没有浏览过哦"));
        assertTrue(HistoryAlbumStore.getInstance().getPage(1).isEmpty());
    }

    @Test
    public void subscriptionMadeOnAnAlbumPageShowsAndEachChangeReloadsTheList() throws Exception {
        String title = openHomeAlbum(2);
        // Subscribes from the album page, so the list opened afterwards must show this album.
        tap(find(R.id.ll_subscribe));
        StartMain.back(activity);
        tap(activity.findViewById(R.id.v_collect_in_nav_card));
        // The list page is held so it can still be checked while the album page covers it.
        Fragment list = StartMain.top(activity);
        assertEquals(title, cardTitles().get(0));
        // the card opens its album page, where the subscription ends and is made again: the list under it follows
        tap(card(0));
        assertTrue(StartMain.top(activity) instanceof AlbumFragment);
        tap(find(R.id.ll_subscribe));
        // Unsubscribing on the album page reloads the list underneath at once, leaving no items
        // and showing its empty text.
        assertEquals(0, ((RecyclerView) list.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("您还没有订阅过哦", StartMain.text(list.getView(), R.id.tv_nodata));
        // Subscribing again and going back shows the album again and hides the empty text.
        tap(find(R.id.ll_subscribe));
        StartMain.back(activity);
        assertEquals(title, cardTitles().get(0));
        assertFalse(texts().contains("您还没有订阅过哦"));
    }

    @Test
    public void downloadsListShowsTheDownloadedAlbumOpensItsTracksAndDeletesTheFiles() throws Exception {
        tap(activity.findViewById(R.id.v_download_in_nav_card));
        // With no downloads yet, the list shows its empty text.
        assertTrue(texts().contains("您还没有下载过哦"));
        StartMain.back(activity);
        String title = openHomeAlbum(0);
        Track track = ((AlbumFragment) StartMain.top(activity)).getTracks().get(0);
        // Taps the download icon on the album page's first track row.
        tap(card(0).findViewById(R.id.iv_download));
        TrackDownloadManager downloads = TrackDownloadManager.getInstance();
        // Waits until the manager has a task for the track and that task's status is 4, the value
        // the download tests read from finished records.
        StartMain.runUntil(() -> downloads.getDownloadTask(track.getDataId()) != null
                && downloads.getDownloadTask(track.getDataId()).getDownloadStatus() == 4);
        File file = new File(downloads.getDownloadTask(track.getDataId()).getFilePath());
        assertTrue(file.exists());
        StartMain.back(activity);

        tap(activity.findViewById(R.id.v_download_in_nav_card));
        assertEquals(title, cardTitles().get(0));
        // The card counts only the downloaded tracks, which here is one.
        assertEquals("1集", StartMain.text(card(0), R.id.tv_num_album_card));
        tap(card(0));
        // Opened from the downloads list, the album page lists only the downloaded track.
        assertEquals(1, ((AlbumFragment) StartMain.top(activity)).getTracks().size());
        assertEquals(track.getDataId(), ((AlbumFragment) StartMain.top(activity)).getTracks().get(0).getDataId());
        StartMain.back(activity);

        tap(find(R.id.tv_manager));
        // Deleting the card also deletes the file. Two seconds of app time lets the deletion
        // finish before the checks.
        tap(card(0).findViewById(R.id.iv_delete));
        StartMain.run(Duration.ofSeconds(2));
        assertFalse(file.exists());
        assertTrue(texts().contains("您还没有下载过哦"));
    }
}
