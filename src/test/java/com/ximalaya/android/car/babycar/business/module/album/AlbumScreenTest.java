package com.ximalaya.android.car.babycar.business.module.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.data.store.HistoryAlbumStore;
import com.ximalaya.android.car.babycar.business.downloads.TrackDownloadManager;
import com.ximalaya.android.car.babycar.business.module.MainActivity;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.android.car.babycar.business.module.playtrack.PlayTrackFragment;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import platformserver.PlatformServer;

/** The album page and the play screen, reached through MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AlbumScreenTest {
    /**
     * Activity of the current test; it stays null until launch, which lets openAlbumCard launch
     * only once per test.
     */
    private MainActivity activity;
    /**
     * Player engine bound to the launched activity; the assertions read its playlist, index,
     * position, mode and speed.
     */
    private PlayerManager engine;
    /**
     * Real-clock time of the previous throttled tap; being static, the gap also holds from the
     * last tap of one test to the first tap of the next.
     */
    private static long lastTap;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the platform server once for the class and routes the app's requests through it,
        // so every album, track and download in these tests comes from that server.
        PlatformServer.setProxy(PlatformServer.start());
    }

    /** The engine and the settings are one per JVM: each test leaves them as an app start finds them (launch makes them fresh). */
    @After
    public void freshEngineAndSettings() throws Exception {
        // Resetting after each test keeps a change made by one test, such as a play mode or a user
        // pause, out of the next launch.
        StartMain.reset(PlayerManager.class, PreferenceHelper.class);
    }

    private void launch(Intent intent) throws Exception {
        // The launcher category makes the start look like an app start from the launcher; get()
        // yields the started activity.
        activity = StartMain.launch(intent.addCategory(Intent.CATEGORY_LAUNCHER)).get();
        // Fetched from the launched activity, so it must follow the launch.
        engine = PlayerManager.getInstance(activity);
    }

    /** The home screen's first album card. */
    private AlbumFragment openAlbumCard() throws Exception {
        // A second call in the same test reuses the running activity, so reopening a card returns
        // to the same home screen and its saved state.
        if (activity == null) {
            launch(new Intent(Intent.ACTION_MAIN));
        }
        // Clicks the first card's item with a null view, then runs two seconds so the album's info
        // and first page of tracks load before the page is read.
        StartMain.cards(activity, AlbumItem.class).get(0).onClick(null);
        StartMain.run(Duration.ofSeconds(2));
        // If another page is on top, the cast fails here with a ClassCastException.
        return (AlbumFragment) StartMain.top(activity);
    }

    /** Taps as a user does: the pages take one tap per 0.8 s, the play screen per 1.5 s (real clock). */
    private static void tap(View view) throws Exception {
        // Waits until 1600 ms have passed since the previous tap, which covers both the 0.8 s and
        // the 1.5 s limits; a tap 500 ms after the last one sleeps 1100 ms, and Math.max keeps the
        // sleep at zero when the gap is already longer.
        Thread.sleep(Math.max(0, lastTap + 1600 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        // Each tap then runs the app for two seconds so the page reacts before the assertions.
        StartMain.tap(view, Duration.ofSeconds(2));
    }

    private static RecyclerView rows(Fragment page) {
        // Track list of any page built on the rv_list layout; used here for both the album page
        // and the downloads page.
        return page.getView().findViewById(R.id.rv_list);
    }

    private static List<Track> tracks(Fragment page) {
        return ((AlbumFragment) page).getTracks();
    }

    /** Runs the app until the icon shows res; fails if it doesn't. */
    private static void waitForIcon(ImageView icon, int res) throws Exception {
        // Compares the resource id that the current drawable was created from, so any drawable
        // built from res passes.
        StartMain.runUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == res);
    }

    @Test
    public void albumPageShowsInfoTracksAndSummaryAndBackCloses() throws Exception {
        AlbumFragment page = openAlbumCard();
        String shown = StartMain.texts(page.getView());
        Track first = tracks(page).get(0);
        String title = first.getAlbum().getAlbumTitle();
        // Track durations are seconds shown as mm:ss, e.g. 125 gives "02:05".
        String duration = String.format("%02d:%02d", first.getDuration() / 60, first.getDuration() % 60);
        // "共5集" is the track count of the first card's album, and the first track's row must show
        // its title and duration.
        for (String text : new String[]{title, "867.3万", "共5集", first.getTrackTitle(), duration}) {
            assertTrue(text + " in" + shown, shown.contains(text));
        }
        // Tapping the album header opens a summary dialog, which is read from the latest dialog
        // Robolectric recorded.
        tap(page.getView().findViewById(R.id.ll_album));
        Dialog summary = ShadowDialog.getLatestDialog();
        String about = StartMain.texts(summary.getWindow().getDecorView());
        for (String text : new String[]{title, "共5集", "知识大王", "童话神话专辑"}) {
            assertTrue(text + " in" + about, about.contains(text));
        }
        tap(summary.findViewById(R.id.iv_close));
        // Closing the dialog must leave the page open; the back tap then pops the album page,
        // leaving no page over the home screen.
        assertFalse(summary.isShowing());
        tap(page.getView().findViewById(R.id.iv_back));
        assertNull(StartMain.top(activity));
    }

    @Test
    public void tracksComeTwentyAPageStopAtTheLastRefreshAndSort() throws Exception {
        // The deep link opens album 1001 directly, which has 25 tracks served 20 to a page.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("babycar://open?msg_type=goto_album&album_id=1001")));
        Fragment page = StartMain.top(activity);
        assertEquals("共25集", StartMain.text(page.getView(), R.id.tv_album_count));
        assertEquals(20, tracks(page).size());
        // Three scrolls to the end: the first loads the last 5 tracks, and the others find no
        // further page, so the count must stay at 25.
        for (int i = 0; i < 3; i++) {
            rows(page).scrollToPosition(tracks(page).size() - 1);
            StartMain.run(Duration.ofSeconds(2));
        }
        assertEquals(25, tracks(page).size());
        assertEquals("格林童话 第25集", tracks(page).get(24).getTrackTitle());
        rows(page).scrollToPosition(0);
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        StartMain.run(Duration.ofSeconds(2));
        assertEquals(20, tracks(page).size());
        tap(page.getView().findViewById(R.id.ll_sort));
        assertEquals("倒序", StartMain.text(page.getView(), R.id.tv_sort));
        // Reverse order starts at episode 25 although only episodes 1 to 20 were loaded, so the
        // list is not just the held tracks reversed.
        assertEquals("格林童话 第25集", tracks(page).get(0).getTrackTitle());
        tap(page.getView().findViewById(R.id.ll_sort));
        // A second tap restores ascending order.
        assertEquals("格林童话 第1集", tracks(page).get(0).getTrackTitle());
    }

    @Test
    public void rowPlaysTheListFromItPlayAllFromTheFirstAndTheBarControlsPlayback() throws Exception {
        AlbumFragment page = openAlbumCard();
        // Tapping the third row plays the whole loaded list from that row, so the engine's list
        // equals the page's and its index is 2.
        tap(rows(page).getChildAt(2));
        assertEquals(tracks(page), engine.getPlayList());
        assertEquals(2, engine.getCurrentIndex());
        assertTrue(engine.isPlaying());
        // Playing records the album as the newest history entry, read from the first page of the
        // history store.
        assertEquals(tracks(page).get(0).getAlbum().getAlbumId(), HistoryAlbumStore.getInstance().getPage(1).get(0).getAlbumId());
        assertEquals(tracks(page).get(2).getTrackTitle(), StartMain.text(page.getView(), R.id.tv_track_name));
        // The playing row's title takes color_ffc302.
        assertEquals(activity.getColor(R.color.color_ffc302), ((TextView) rows(page).getChildAt(2).findViewById(R.id.tv_title)).getCurrentTextColor());

        tap(page.getView().findViewById(R.id.iv_play));
        assertFalse(engine.isPlaying());
        // Position at the pause; since each tap runs two seconds, the resumed position must move
        // past it.
        int paused = engine.getPlayCurrPosition();
        tap(page.getView().findViewById(R.id.iv_play));
        assertTrue(engine.isPlaying());
        assertTrue(engine.getPlayCurrPosition() > paused);
        // The mode button toggles between single loop and list loop, so two taps return to list
        // loop.
        tap(page.getView().findViewById(R.id.iv_play_mode));
        assertEquals(PlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP, engine.getPlayMode());
        tap(page.getView().findViewById(R.id.iv_play_mode));
        assertEquals(PlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP, engine.getPlayMode());

        // Play all starts at index 0 whatever row played before, and the bar's progress moves once
        // playback runs.
        tap(page.getView().findViewById(R.id.tv_play_all));
        assertEquals(0, engine.getCurrentIndex());
        assertTrue(((ProgressBar) page.getView().findViewById(R.id.pb_progress)).getProgress() > 0);
        tap(page.getView().findViewById(R.id.ll_play));
        assertTrue(StartMain.top(activity) instanceof PlayTrackFragment);
    }

    @Test
    public void subscribeKeepsItsStateWhenThePageOpensAgain() throws Exception {
        AlbumFragment page = openAlbumCard();
        // Subscribing shows a toast; leaving and reopening the card must read the subscribed state
        // back.
        tap(page.getView().findViewById(R.id.ll_subscribe));
        assertEquals("订阅成功", ShadowToast.getTextOfLatestToast());
        tap(page.getView().findViewById(R.id.iv_back));
        page = openAlbumCard();
        assertEquals("已订阅", StartMain.text(page.getView(), R.id.tv_subscribe));
        // A second tap unsubscribes and resets the label.
        tap(page.getView().findViewById(R.id.ll_subscribe));
        assertEquals("已取消订阅", ShadowToast.getTextOfLatestToast());
        assertEquals("订阅", StartMain.text(page.getView(), R.id.tv_subscribe));
    }

    @Test
    public void rowDownloadFinishesAndTheDownloadCardOpensItsTracks() throws Exception {
        AlbumFragment page = openAlbumCard();
        // Download icon of the second row; waitForIcon fails if the finished icon never appears.
        ImageView icon = rows(page).getChildAt(1).findViewById(R.id.iv_download);
        tap(icon);
        waitForIcon(icon, R.drawable.ic_finish_small);
        Track downloaded = tracks(page).get(1);
        tap(page.getView().findViewById(R.id.iv_back));

        // Downloads card in the home screen's nav; three seconds let the downloads page load its
        // list before its first row is tapped.
        tap(activity.findViewById(R.id.v_download_in_nav_card));
        StartMain.run(Duration.ofSeconds(3));
        Fragment downloads = StartMain.top(activity);
        tap(rows(downloads).getChildAt(0));
        page = (AlbumFragment) StartMain.top(activity);
        // Opened from downloads, the album page lists only the downloaded track, shows its content
        // and turns swipe refresh off.
        assertEquals(1, tracks(page).size());
        assertEquals(downloaded.getDataId(), tracks(page).get(0).getDataId());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.normal_content).getVisibility());
        assertTrue(StartMain.texts(page.getView()).contains(downloaded.getTrackTitle()));
        assertFalse(page.getView().findViewById(R.id.swipe_refresh).isEnabled());
    }

    @Test
    public void rowScrolledAwayDuringItsDownloadLeavesTheIconOfTheTrackItNowShows() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("babycar://open?msg_type=goto_album&album_id=1001")));
        Fragment page = StartMain.top(activity);
        // Third track, together with the row holder that shows it at the start.
        Track downloading = tracks(page).get(2);
        ImageView icon = rows(page).getChildAt(2).findViewById(R.id.iv_download);
        // StartMain.tap with zero duration and no throttle, so the list scrolls away before the
        // download gets any run time.
        StartMain.tap(icon, Duration.ZERO);
        // Scrolling to the end rebinds that holder to another track while the first one is still
        // downloading.
        rows(page).scrollToPosition(tracks(page).size() - 1);
        TrackDownloadManager downloads = TrackDownloadManager.getInstance();
        // Runs until the scrolled-away track's task reaches status 4 in the download manager, then
        // one more second so its completion reaches the views.
        StartMain.runUntil(() -> downloads.getDownloadTask(downloading.getDataId()) != null
                && downloads.getDownloadTask(downloading.getDataId()).getDownloadStatus() == 4);
        StartMain.run(Duration.ofSeconds(1));
        // the row's holder now shows another track, which is not downloaded
        assertTrue(icon.isAttachedToWindow());
        // The rv_data tag holds the track the holder is bound to, which shows the holder was
        // reused for another track.
        assertNotEquals(downloading.getDataId(), ((Track) icon.getTag(R.id.rv_data)).getDataId());
        // The old track's completion must not put the finished icon on the holder now showing
        // another track.
        assertEquals(R.drawable.ic_download_small, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playScreenShowsTheTrackAndItsControlsWork() throws Exception {
        AlbumFragment album = openAlbumCard();
        List<Track> list = tracks(album);
        // Plays the last loaded row, so a next tap from it tests the list-loop wrap.
        tap(rows(album).getChildAt(list.size() - 1));
        tap(album.getView().findViewById(R.id.ll_play));
        Fragment play = StartMain.top(activity);
        Track current = list.get(list.size() - 1);
        assertEquals(current.getTrackTitle(), StartMain.text(play.getView(), R.id.tv_title));
        String total = String.format("%02d:%02d", current.getDuration() / 60, current.getDuration() % 60);
        assertEquals(total, StartMain.text(play.getView(), R.id.tv_play_time_total));
        // The seek bar advances once the track plays.
        assertTrue(((SeekBar) play.getView().findViewById(R.id.sb_track)).getProgress() > 0);

        // next wraps in list loop; previous goes back
        tap(play.getView().findViewById(R.id.iv_next));
        assertEquals(0, engine.getCurrentIndex());
        assertEquals(list.get(0).getTrackTitle(), StartMain.text(play.getView(), R.id.tv_title));
        tap(play.getView().findViewById(R.id.iv_prev));
        // From index 0, previous wraps back to the last index.
        assertEquals(list.size() - 1, engine.getCurrentIndex());

        // a manual pause is remembered; play resumes
        tap(play.getView().findViewById(R.id.iv_play));
        assertFalse(engine.isPlaying());
        // The manual pause is stored in the settings as user paused, which the @After reset clears
        // for the next test.
        assertTrue(PreferenceHelper.getInstance(AppContextHolder.getContext()).isUserPaused());
        tap(play.getView().findViewById(R.id.iv_play));
        assertTrue(engine.isPlaying());

        // speed steps up and wraps from 2.0x to 0.5x
        StringBuilder speeds = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            tap(play.getView().findViewById(R.id.tv_player_rate));
            speeds.append(StartMain.text(play.getView(), R.id.tv_player_rate)).append(' ');
        }
        assertEquals("1.25x 1.5x 1.75x 2.0x 0.5x ", speeds.toString());
        // The engine's speed follows the last label.
        assertEquals(0.5f, engine.getSpeed(), 0.001f);

        // dragging the seek bar moves the position
        SeekBar seek = play.getView().findViewById(R.id.sb_track);
        // Sets the bar to its middle and fires the stop-tracking callback, as releasing a drag
        // does.
        seek.setProgress(seek.getMax() / 2);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        StartMain.run(Duration.ofSeconds(1));
        // Allows 2000 ms of drift because playback keeps running during the one-second run.
        assertEquals(engine.getDuration() / 2, engine.getPlayCurrPosition(), 2000);

        // The play screen's loop button switches list loop to single loop, in both the label and
        // the engine.
        tap(play.getView().findViewById(R.id.layout_loop_mode));
        assertEquals("单曲循环", StartMain.text(play.getView(), R.id.tv_loop_mode));
        assertEquals(PlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP, engine.getPlayMode());

        // Downloads the playing track from the play screen, which has its own completed icon.
        tap(play.getView().findViewById(R.id.layout_download));
        ImageView download = play.getView().findViewById(R.id.iv_download);
        waitForIcon(download, R.drawable.ic_download_complete);

        // Opens the playing track's album page over the play screen; its name must be that album's
        // title.
        tap(play.getView().findViewById(R.id.layout_album_detail));
        assertTrue(StartMain.top(activity) instanceof AlbumFragment);
        assertEquals(list.get(0).getAlbum().getAlbumTitle(), StartMain.text(StartMain.top(activity).getView(), R.id.tv_album_name));
        tap(StartMain.top(activity).getView().findViewById(R.id.iv_back));
        assertEquals(play, StartMain.top(activity));
        // one page a class: the album page opened from here took the first one's place
        tap(play.getView().findViewById(R.id.back_btn));
        assertNull(StartMain.top(activity));

        // the system's broadcast shows the play screen over the home screen
        activity.sendBroadcast(new Intent("com.ximalaya.android.car.babycar.ACTION_SHOW_PLAY_FRAGMENT"));
        StartMain.run(Duration.ofSeconds(2));
        assertEquals(current.getTrackTitle(), StartMain.text(activity.getPlayFragment().getView(), R.id.tv_title));
    }
}
