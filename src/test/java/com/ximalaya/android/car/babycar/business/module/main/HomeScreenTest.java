/*
 * Launches MainActivity with fresh settings under Robolectric, against the platform server. It
 * checks the home screen's card list, banner, top tabs, child header, play button and back arrow.
 * Tests act on views directly with performClick, scrolls and posted events, then run the app's
 * clock through StartMain so loads and animations settle before asserting. The Banner view keeps
 * its ViewPager private, so two tests read it by reflection. Some tests feed data in from outside:
 * preference values, a Gson-built track played through the app's PlayerManager, a replacement card
 * list given to the main fragment, and a PlaybackState on the default EventBus.
 */
package com.ximalaya.android.car.babycar.business.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.graphics.drawable.Animatable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.event.PlaybackState;
import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.car.babycar.business.module.album.adapter2.CardAdapter;
import com.ximalaya.android.car.babycar.business.module.album2.NavAlbumListFragment;
import com.ximalaya.android.car.babycar.business.module.category.item.AlbumItemContract;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumCoverItem;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.page.item.BannerItem;
import com.ximalaya.android.car.babycar.business.module.page.item.CategoryItem;
import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.android.car.babycar.util.AppConfig;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.model.banner.BannerV2;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platformserver.PlatformServer;

/** The home screen's jobs beyond the start and the entries (MainActivityTest), through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeScreenTest {
    private MainActivity activity;
    /**
     * The home screen's card RecyclerView, searched by adapter position and scrolled by the tests.
     */
    private RecyclerView cards;
    /**
     * Settings of the app context, written and read to drive the header and the play state.
     */
    private PreferenceHelper prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        // Every test reads the cards, banners and albums that this server delivers through the
        // proxy.
        PlatformServer.setProxy(PlatformServer.start());
    }

    @Before
    public void setUp() throws Exception {
        // launched with fresh settings: no child stored
        activity = StartMain.launch(StartMain.launcher()).get();
        prefs = PreferenceHelper.getInstance(AppContextHolder.getContext());
        cards = activity.findViewById(R.id.layout_main_card_list);
    }

    private Fragment topPage() throws Exception {
        // Runs one second before reading the top page, so a page opened by the last click has been
        // added.
        StartMain.run(Duration.ofSeconds(1));
        return StartMain.top(activity);
    }

    @Test
    public void albumCardsCarryTheServersAlbumsAndATapOpensThatAlbum() throws Exception {
        // after the menu, banner and shortcuts: the cover and next album of 童话神话, the first of
        // 中文儿歌 and of 少儿国学, each once, then the category cards
        List<Class<?>> types = new ArrayList<>();
        // Indices 4 to 8 are the five cards after the first four; the fifth of them is the first
        // category card.
        for (AlbumItemContract item : StartMain.cards(activity, AlbumItemContract.class).subList(4, 9)) {
            types.add(item.getClass());
        }
        assertEquals(Arrays.asList(AlbumCoverItem.class, AlbumItem.class, AlbumItem.class, AlbumItem.class, CategoryItem.class), types);
        // Adapter position 5 is the album card after the cover; performClick returns true only
        // when a click listener is set.
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(5);
        String title = StartMain.text(card.itemView, R.id.tv_title_album_card);
        assertTrue(card.itemView.performClick());
        Fragment page = topPage();
        assertEquals(title, StartMain.text(page.getView(), R.id.tv_album_name));
        // the tracks loaded by the album's id
        assertTrue(StartMain.texts(page.getView()), StartMain.texts(page.getView()).contains(title + " 第1集"));
    }

    @Test
    public void bannersAdvanceByThemselvesAndByArrowsAndOpenTheirAlbum() throws Exception {
        BannerItem item = (BannerItem) StartMain.cards(activity, AlbumItemContract.class).get(1);
        // the server's banners of category 6 that carry an album id
        assertEquals(5, item.getBannerTitles().size());
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        Banner banner = card.findViewById(R.id.banner);
        // Banner keeps its ViewPager in a private field named viewPager, so reflection reads it to
        // check and set the page.
        Field pagerField = Banner.class.getDeclaredField("viewPager");
        pagerField.setAccessible(true);
        ViewPager pager = (ViewPager) pagerField.get(banner);
        int page = pager.getCurrentItem();
        // Five seconds let the banner turn once by itself; modulo 5 wraps the last page to the
        // first, e.g. page 4 goes to 0.
        StartMain.run(Duration.ofSeconds(5));
        assertEquals((page + 1) % 5, pager.getCurrentItem());
        // The left arrow undoes that turn.
        card.findViewById(R.id.iv_banner_left).performClick();
        assertEquals(page, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // From page 0 the left arrow wraps to 4, and the right arrow then wraps from 4 back to 0.
        card.findViewById(R.id.iv_banner_left).performClick();
        assertEquals(4, pager.getCurrentItem());
        card.findViewById(R.id.iv_banner_right).performClick();
        assertEquals(0, pager.getCurrentItem());
        // lay the pages out (no time passes, so the banner doesn't turn) and tap page 0
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page laid out at left 0 is the one on screen, and a click on it must be handled.
            if (pager.getChildAt(i).getLeft() == 0) {
                assertTrue(pager.getChildAt(i).performClick());
            }
        }
        Fragment album = topPage();
        // The banner passes album id 1001 as a string argument; two more seconds load the album's
        // name and tracks.
        assertEquals("1001", album.getArguments().getString("album_id"));
        StartMain.run(Duration.ofSeconds(2));
        assertEquals("格林童话", StartMain.text(album.getView(), R.id.tv_album_name));
        assertTrue(StartMain.texts(album.getView()), StartMain.texts(album.getView()).contains("格林童话 第1集"));
    }

    @Test
    public void aTabOpensItsCategoryListUnderItsTitle() throws Exception {
        // The fourth top tab opens a NavAlbumListFragment, whose title argument and header text
        // are both "练英语".
        assertTrue(activity.findViewById(R.id.item_top_nav_4).performClick());
        Fragment list = topPage();
        assertTrue(list instanceof NavAlbumListFragment);
        assertEquals("练英语", list.getArguments().getString("title"));
        assertEquals("练英语", StartMain.text(list.getView(), R.id.tv_title));
    }

    @Test
    public void theHeaderShowsTheStoredChildOrAsksForIt() throws Exception {
        // With no child stored, the header shows the setting prompt instead of a name and age.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_top_setting).getVisibility());
        assertEquals("孩子信息", StartMain.text(activity.getWindow().getDecorView(), R.id.tv_top_setting));
        prefs.putString("baby_name", "小明");
        prefs.putString("baby_days", "2020-01-01");
        // back from the child-info page the header reads the stored child again
        assertTrue(activity.findViewById(R.id.tv_top_setting).performClick());
        topPage();
        activity.onBackPressed();
        topPage();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_top_setting).getVisibility());
        assertEquals("小明", StartMain.text(activity.getWindow().getDecorView(), R.id.tv_baby_name));
        // The expected age comes from AppConfig.getBabyAge, so the test hard-codes no age that
        // would change with the current date.
        assertEquals(AppConfig.getBabyAge(), StartMain.text(activity.getWindow().getDecorView(), R.id.tv_baby_date));
    }

    @Test
    public void playStartClearsTheUserPauseAndRunsTheGifPauseStopsIt() throws Exception {
        // Starts from a stored user pause and a stopped play animation.
        prefs.setUserPaused(true);
        ImageView play = activity.findViewById(R.id.iv_play);
        assertFalse(((Animatable) play.getDrawable()).isRunning());
        // A track with only a 600 s duration, played through the app's PlayerManager with an empty
        // list.
        Track track = new Gson().fromJson("{\"duration\": 600}", Track.class);
        PlayerManager.getInstance().playTrack(track, new ArrayList<Track>());
        StartMain.run(Duration.ofSeconds(1));
        // Starting playback clears the user-pause flag and runs the play button's animated
        // drawable; a pause then stops the animation.
        assertFalse(prefs.isUserPaused());
        assertTrue(((Animatable) play.getDrawable()).isRunning());
        PlayerManager.getInstance().pause();
        StartMain.run(Duration.ofSeconds(1));
        assertFalse(((Animatable) play.getDrawable()).isRunning());
    }

    @Test
    public void backArrowShowsAfterScrollingAndScrollsTheCardsBack() throws Exception {
        View back = activity.findViewById(R.id.iv_back_left);
        LinearLayoutManager layout = (LinearLayoutManager) cards.getLayoutManager();
        // Scrolls 40 px at a time until the arrow shows, stopping at the last card so that a
        // missing arrow fails the assertion instead of looping.
        while (back.getVisibility() != View.VISIBLE && layout.findLastVisibleItemPosition() < cards.getAdapter().getItemCount() - 1) {
            cards.scrollBy(40, 0);
        }
        assertEquals(View.VISIBLE, back.getVisibility());
        assertTrue(back.performClick());
        // Two seconds for the scroll back to the first card, after which the arrow is hidden
        // again.
        StartMain.run(Duration.ofSeconds(2));
        assertEquals(0, layout.findFirstVisibleItemPosition());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void newCardsRebuildTheBannerAndAPausedCardUpdateAddsNoCard() throws Exception {
        // once the banner shows its pages and the category cards are in, the presenter delivers the
        // cards again with a banner of two pages
        StartMain.runUntil(() -> !StartMain.cards(activity, CategoryItem.class).isEmpty()
                && !StartMain.cards(activity, BannerItem.class).get(0).getBannerUrls().isEmpty());
        StartMain.run(Duration.ofSeconds(1));
        // A copy of the shown cards whose banner at index 1 is replaced by a two-page banner for
        // albums 1001 and 1002.
        List<AlbumItemContract> items = new ArrayList<>(((CardAdapter) cards.getAdapter()).getItems());
        BannerItem banner = new BannerItem();
        banner.setBanners(Arrays.asList(new Gson().fromJson("[{\"banner_url\": \"http://img.audio-platform.example/banner/1.png\", \"album_id\": 1001},"
                + " {\"banner_url\": \"http://img.audio-platform.example/banner/2.png\", \"album_id\": 1002}]", BannerV2[].class)));
        items.set(1, banner);
        activity.getMainFragment().showItems(items);
        // Waits by reference until the adapter holds this exact list, which shows that showItems
        // passed it through.
        StartMain.runUntil(() -> ((CardAdapter) cards.getAdapter()).getItems() == items);
        StartMain.run(Duration.ofSeconds(1));
        Field pagerField = Banner.class.getDeclaredField("viewPager");
        pagerField.setAccessible(true);
        ViewPager pager = (ViewPager) pagerField.get(cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.banner));
        // The rebuilt banner's pager has two pages, not the five of the first banner.
        assertEquals(2, pager.getAdapter().getCount());
        // a deferred update of one card redraws it and the list keeps its cards
        PlaybackState state = new PlaybackState(5);
        state.deferred = true;
        state.itemCount = 1;
        EventBus.getDefault().post(state);
        StartMain.run(Duration.ofSeconds(1));
        // Scrolls to the end, so the item count and the last visible position reveal whether the
        // update appended a card.
        cards.scrollToPosition(items.size() - 1);
        StartMain.run(Duration.ofSeconds(1));
        assertEquals(items.size(), cards.getAdapter().getItemCount());
        // The last visible position is size minus one, so no card was added past the list.
        assertEquals(items.size() - 1, ((LinearLayoutManager) cards.getLayoutManager()).findLastVisibleItemPosition());
    }
}
