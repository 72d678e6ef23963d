/*
 * Launches MainActivity against the local server and checks three things: the home screen it
 * reaches, how back walks the page stack, and that each entry on the home screen opens its screen.
 * The server starts once for the class, while a new activity is launched before each test, so
 * every test begins at home. Pages are stacked above the main fragment. StartMain.top gives the
 * topmost page, or null at home, and the tests compare it with the page class each tap should
 * open.
 */
package com.ximalaya.android.car.babycar.business.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.album.list.HistoryListFragment;
import com.ximalaya.android.car.babycar.business.module.album.subscribe.SubscribedAlbumFragment;
import com.ximalaya.android.car.babycar.business.module.album2.AlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.album2.NavAlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.download.DownloadListFragment;
import com.ximalaya.android.car.babycar.business.module.main.MainFragment;
import com.ximalaya.android.car.babycar.business.module.mine.BabyInfoFragment;
import com.ximalaya.android.car.babycar.business.module.mine.SettingFragment;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.page.item.BannerItem;
import com.ximalaya.android.car.babycar.business.module.page.item.CategoryItem;
import com.ximalaya.android.car.babycar.business.module.page.item.ShortcutItem;
import com.ximalaya.android.car.babycar.business.module.playtrack.PlayTrackFragment;
import com.ximalaya.android.car.babycar.business.module.search.SearchFragment;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

/** The start, the page stack and each screen's entry on the home screen, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest {
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        PlatformServer.setProxy(PlatformServer.start());
    }

    @Before
    public void launch() throws Exception {
        activity = StartMain.launch(StartMain.launcher()).get();
    }

    /** Taps the view and lets the page open; returns the top page. */
    private Fragment tap(View view) throws Exception {
        // One second of app time lets the page transaction started by the tap complete before the
        // top is read.
        StartMain.tap(view, Duration.ofSeconds(1));
        return StartMain.top(activity);
    }

    @Test
    public void startReachesTheHomeScreenWithTabsAndServerCards() {
        assertTrue(activity.getFragmentById(R.id.fragment_main) instanceof MainFragment);
        assertNull(StartMain.top(activity));
        // All text on screen is joined into one string, which is then searched for each expected
        // label.
        String texts = StartMain.texts(activity.getWindow().getDecorView());
        for (String text : new String[]{"讲故事", "学知识", "听儿歌", "练英语", "家长课堂", "历史", "订阅", "下载", "热门排行榜", "猜你喜欢"}) {
            assertTrue(text, texts.indexOf(text) >= 0);
        }
        List<String> albums = new ArrayList<>();
        for (AlbumItem item : StartMain.cards(activity, AlbumItem.class)) {
            albums.add(item.getTitle());
        }
        // At least two album cards came from the server, and the first title is drawn on screen,
        // not only held in the adapter.
        assertTrue(albums.toString(), albums.size() >= 2 && texts.indexOf(albums.get(0)) >= 0);
        assertTrue(!StartMain.cards(activity, BannerItem.class).isEmpty() && !StartMain.cards(activity, CategoryItem.class).isEmpty());
    }

    @Test
    public void backPopsPagesOneAtATimeThenAsksToExit() throws Exception {
        BabyInfoFragment info = (BabyInfoFragment) tap(activity.findViewById(R.id.tv_top_setting));
        ((EditText) info.getView().findViewById(R.id.et_name)).setText("小明");
        // Opening settings puts the baby info page under it. The check below shows that the typed
        // name was saved to the preferences by then.
        assertTrue(tap(info.getView().findViewById(R.id.iv_setting)) instanceof SettingFragment);
        // the page under the top was paused: it kept the name
        PreferenceHelper prefs = PreferenceHelper.getInstance(AppContextHolder.getContext());
        assertEquals("小明", prefs.getString("baby_name"));
        // The stored name is changed while the page is covered, to see whether the page reloads it
        // when it comes back to the top.
        prefs.putString("baby_name", "小红");

        StartMain.back(activity);
        // Back pops only the settings page.
        assertEquals(info, StartMain.top(activity));
        // and resumed: it shows the name kept since
        assertEquals("小红", StartMain.text(info.getView(), R.id.et_name));
        StartMain.back(activity);
        assertNull(StartMain.top(activity));
        // Leaving the last page does not yet ask to exit.
        assertNull(ShadowDialog.getLatestDialog());

        // Only a back at home with nothing stacked opens the exit dialog.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        String texts = StartMain.texts(exit.getWindow().getDecorView());
        assertTrue(texts, texts.indexOf("确定退出小辰讲故事吗？") >= 0);
    }

    @Test
    public void eachScreenOpensFromItsEntry() throws Exception {
        // Each row pairs the id of a view on the home screen with the page class that tapping it
        // must open.
        Object[][] entries = {
                {R.id.iv_search, SearchFragment.class},
                {R.id.tv_top_setting, BabyInfoFragment.class},
                {R.id.item_top_nav_1, NavAlbumListFragment.class},
                {R.id.iv_play, PlayTrackFragment.class},
                {R.id.v_history_in_nav_card, HistoryListFragment.class},
                {R.id.v_collect_in_nav_card, SubscribedAlbumFragment.class},
                {R.id.v_download_in_nav_card, DownloadListFragment.class},
        };
        for (Object[] entry : entries) {
            // The exact class is compared, so a subclass would not pass. Back returns to home
            // before the next entry is tried.
            assertEquals(entry[1], tap(activity.findViewById((Integer) entry[0])).getClass());
            StartMain.back(activity);
        }
        Object[][] cards = {
                {ShortcutItem.class, AlbumListFragment.class},
                {AlbumItem.class, AlbumFragment.class},
                {CategoryItem.class, NavAlbumListFragment.class},
        };
        for (Object[] entry : cards) {
            ((AlbumItemContract) StartMain.cards(activity, (Class<?>) entry[0]).get(0)).onClick(null);
            StartMain.run(Duration.ofSeconds(1));
            assertEquals(entry[1], StartMain.top(activity).getClass());
            StartMain.back(activity);
        }
    }

    @Test
    public void pageAddedWithItsOwnAnimationKeepsItsArguments() throws Exception {
        // Album id 1002 is passed as the page's argument, together with custom enter and exit
        // animations.
        activity.addFullFragment(AlbumFragment.newInstance("1002", null, null), R.anim.slide_in_right, R.anim.slide_out_right);
        StartMain.run(Duration.ofSeconds(2));
        // The page shows that album's name, so its arguments reached it.
        assertEquals("安徒生童话", StartMain.text(StartMain.top(activity).getView(), R.id.tv_album_name));
        StartMain.back(activity);
        // Back removes this page just like a page opened by a tap.
        assertNull(StartMain.top(activity));
    }
}
