package com.ximalaya.android.car.babycar.business.module.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.core.album.model.AlbumInfo;
import com.ximalaya.android.car.babycar.business.data.collect.CollectAlbumStore;
import com.ximalaya.android.car.babycar.business.data.store.HistoryAlbumStore;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.car.babycar.business.module.album.adapter2.AlbumAdapter2;
import com.ximalaya.android.car.babycar.business.module.album2.NavAlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.page.item.ShortcutItem;
import com.ximalaya.android.car.babycar.business.module.playtrack.PlayTrackFragment;
import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.ting.android.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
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
        Field engine = com.ximalaya.ting.android.opensdk.player.PlayerManager.class.getDeclaredField("instance");
        engine.setAccessible(true);
        engine.set(null, null);
        clearStores();
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        StartMain.run(Duration.ofSeconds(8));
    }

    /** The history and subscriptions are one per JVM: each test starts and leaves them empty. */
    @After
    public void clearStores() {
        for (AlbumInfo album : HistoryAlbumStore.getInstance().getPage(1)) {
            HistoryAlbumStore.getInstance().removeAlbum(String.valueOf(album.getAlbumId()));
        }
        for (String id : CollectAlbumStore.getInstance().getPage(1).split(",")) {
            CollectAlbumStore.getInstance().removeCollect(id);
        }
    }

    private Fragment top() {
        return ((ManageFragment) activity.getFragmentById(R.id.fragment_full)).getTopFragment();
    }

    private <T extends View> T find(int id) {
        return top().getView().findViewById(id);
    }

    /** Taps the view (past the app's click throttle, which counts real time) and lets the screen react. */
    private void tap(View view) throws Exception {
        Thread.sleep(1100);
        assertTrue(view.performClick());
        StartMain.run(Duration.ofSeconds(3));
    }

    private void back() throws Exception {
        activity.onBackPressed();
        StartMain.run(Duration.ofSeconds(1));
    }

    /** The card (or album page row) at the position of the top page's rv_list. */
    private View card(int position) {
        return ((RecyclerView) find(R.id.rv_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> cardTitles() {
        List<String> titles = new ArrayList<>();
        RecyclerView list = find(R.id.rv_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            titles.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_title_album_card)).getText().toString());
        }
        return titles;
    }

    private String texts() {
        StringBuilder texts = new StringBuilder();
        StartMain.collectTexts(top().getView(), texts);
        return texts.toString();
    }

    private List<AlbumItemContract> homeCards(Class<?> type) {
        List<AlbumItemContract> cards = new ArrayList<>();
        for (AlbumItemContract item : ((AlbumAdapter2) ((RecyclerView) activity.findViewById(R.id.layout_main_card_list)).getAdapter()).getItems()) {
            if (type.isInstance(item)) {
                cards.add(item);
            }
        }
        return cards;
    }

    /** Opens the n-th album card of the home screen: its album page. */
    private String openHomeAlbum(int n) throws Exception {
        AlbumItem album = (AlbumItem) homeCards(AlbumItem.class).get(n);
        album.onClick(null);
        StartMain.run(Duration.ofSeconds(3));
        assertTrue(top() instanceof AlbumFragment);
        return album.getTitle();
    }

    private void scrollToBottom() throws Exception {
        RecyclerView list = find(R.id.rv_list);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        StartMain.run(Duration.ofSeconds(3));
    }

    @Test
    public void categoryListPagesToItsLastPageAndSwitchesSubCategory() throws Exception {
        tap(activity.findViewById(R.id.item_top_nav_1));
        assertTrue(top() instanceof NavAlbumListFragment);
        // the loading state gave way to the grid
        assertEquals(View.VISIBLE, find(R.id.normal_content).getVisibility());
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) find(R.id.rv_list)).getLayoutManager()).getSpanCount());
        assertEquals(9, cardTitles().size());
        assertTrue(find(R.id.rv_nav_list).findViewById(R.id.tv_text).isSelected());
        // 25 albums in 童话神话, 9 a page: pages 2 and 3 come when scrolling stops at the bottom, then the end
        scrollToBottom();
        assertEquals(18, cardTitles().size());
        scrollToBottom();
        scrollToBottom();
        assertEquals(25, cardTitles().size());
        TextView footer = find(R.id.tv_loading);
        assertEquals("加载完毕", footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());

        RecyclerView tags = find(R.id.rv_nav_list);
        tap(tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_text));
        assertTrue(tags.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_text).isSelected());
        List<String> titles = cardTitles();
        assertEquals(4, titles.size());
        tap(card(0));
        assertTrue(top() instanceof AlbumFragment);
        assertTrue(texts().contains(titles.get(0)));
    }

    @Test
    public void shortcutListsShowHotAndGuessLikeAlbumsInFourColumns() throws Exception {
        int[] sizes = {12, 16};
        for (AlbumItemContract shortcut : homeCards(ShortcutItem.class)) {
            shortcut.onClick(null);
            StartMain.run(Duration.ofSeconds(3));
            assertTrue(texts().contains(((ShortcutItem) shortcut).title));
            assertEquals(4, ((GridLayoutManager) ((RecyclerView) find(R.id.rv_list)).getLayoutManager()).getSpanCount());
            List<String> titles = cardTitles();
            assertEquals(sizes[((ShortcutItem) shortcut).type - 1], titles.size());
            tap(card(1));
            assertTrue(top() instanceof AlbumFragment);
            assertTrue(texts().contains(titles.get(1)));
            back();
            back();
        }
    }

    @Test
    public void historyListsPlayedAlbumsNewestFirstAndACardReplaysItsTrack() throws Exception {
        String first = openHomeAlbum(0);
        tap(card(1));
        Track played = PlayerManager.getInstance().getCurrentTrack();
        back();
        String second = openHomeAlbum(1);
        tap(card(0));
        back();

        tap(activity.findViewById(R.id.v_history_in_nav_card));
        assertEquals(second, cardTitles().get(0));
        assertEquals(first, cardTitles().get(1));
        assertEquals(played.getTrackTitle(), ((TextView) card(1).findViewById(R.id.tv_sub_title_album_card)).getText().toString());
        tap(card(1));
        assertTrue(top() instanceof PlayTrackFragment);
        assertEquals(played.getDataId(), PlayerManager.getInstance().getCurrentTrack().getDataId());
    }

    @Test
    public void manageModeTogglesDeleteIconsAndDeletesDownToTheEmptyText() throws Exception {
        openHomeAlbum(0);
        tap(card(0));
        back();
        tap(activity.findViewById(R.id.v_history_in_nav_card));
        TextView manage = find(R.id.tv_manager);
        assertEquals("管理", manage.getText().toString());
        assertEquals(View.GONE, card(0).findViewById(R.id.iv_delete).getVisibility());
        tap(manage);
        assertEquals("完成", manage.getText().toString());
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.iv_delete).getVisibility());
        tap(manage);
        assertEquals(View.GONE, card(0).findViewById(R.id.iv_delete).getVisibility());

        tap(manage);
        tap(card(0).findViewById(R.id.iv_delete));
        assertEquals(0, cardTitles().size());
        assertTrue(texts().contains("您还没有浏览过哦"));
        assertTrue(HistoryAlbumStore.getInstance().getPage(1).isEmpty());
    }

    @Test
    public void subscriptionMadeOnAnAlbumPageShowsAndEachChangeReloadsTheList() throws Exception {
        String title = openHomeAlbum(2);
        tap(find(R.id.ll_subscribe));
        back();
        tap(activity.findViewById(R.id.v_collect_in_nav_card));
        Fragment list = top();
        assertEquals(title, cardTitles().get(0));
        // the card opens its album page, where the subscription ends and is made again: the list under it follows
        tap(card(0));
        assertTrue(top() instanceof AlbumFragment);
        tap(find(R.id.ll_subscribe));
        assertEquals(0, ((RecyclerView) list.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("您还没有订阅过哦", ((TextView) list.getView().findViewById(R.id.tv_nodata)).getText().toString());
        tap(find(R.id.ll_subscribe));
        back();
        assertEquals(title, cardTitles().get(0));
        assertFalse(texts().contains("您还没有订阅过哦"));
    }

    @Test
    public void downloadsListShowsTheDownloadedAlbumOpensItsTracksAndDeletesTheFiles() throws Exception {
        tap(activity.findViewById(R.id.v_download_in_nav_card));
        assertTrue(texts().contains("您还没有下载过哦"));
        back();
        String title = openHomeAlbum(0);
        Track track = ((AlbumFragment) top()).getTracks().get(0);
        tap(card(0).findViewById(R.id.iv_download));
        TrackDownloadManager downloads = TrackDownloadManager.getInstance();
        for (int i = 0; i < 100 && (downloads.getDownloadTask(track.getDataId()) == null
                || downloads.getDownloadTask(track.getDataId()).getDownloadStatus() != 4); i++) {
            // FileDownloader's service is only recorded: start it as the host would
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
            }
            StartMain.run(Duration.ofMillis(200));
        }
        File file = new File(downloads.getDownloadTask(track.getDataId()).getFilePath());
        assertTrue(file.exists());
        back();

        tap(activity.findViewById(R.id.v_download_in_nav_card));
        assertEquals(title, cardTitles().get(0));
        assertEquals("1集", ((TextView) card(0).findViewById(R.id.tv_num_album_card)).getText().toString());
        tap(card(0));
        assertEquals(1, ((AlbumFragment) top()).getTracks().size());
        assertEquals(track.getDataId(), ((AlbumFragment) top()).getTracks().get(0).getDataId());
        back();

        tap(find(R.id.tv_manager));
        tap(card(0).findViewById(R.id.iv_delete));
        StartMain.run(Duration.ofSeconds(2));
        assertFalse(file.exists());
        assertTrue(texts().contains("您还没有下载过哦"));
    }
}
