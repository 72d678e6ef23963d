/*
 * Covers the work MainActivity does beyond stacking pages: the back and exit path, the broadcasts
 * it listens to, deep links, resuming after being left, key handling and reloading once the
 * network returns. Each test starts a fresh local server and launches the activity itself, because
 * some tests need a deep link as the launch intent or an offline start. The helpers advance app
 * time with StartMain.run after each action so that posted work finishes. playAlbum puts a track
 * in the player for the tests that need one. Settings are reset after each test because the
 * preference helper outlives a single activity.
 */
package com.ximalaya.android.car.babycar.business.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.android.car.babycar.R;
import com.ximalaya.android.car.babycar.StartMain;
import com.ximalaya.android.car.babycar.business.module.album.AlbumFragment;
import com.ximalaya.android.car.babycar.business.module.page.item.AlbumItem;
import com.ximalaya.ting.android.framework.util.AppContextHolder;
import com.ximalaya.ting.android.framework.util.PreferenceHelper;
import com.ximalaya.ting.android.opensdk.httputil.HttpClient;
import com.ximalaya.ting.android.opensdk.player.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import platformserver.PlatformServer;

/** MainActivity's jobs: back and exit, the broadcasts it takes in, deep links, resume, keys, reload on reconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityJobsTest {
    /**
     * Broadcast action that asks the activity to show the play layer.
     */
    private static final String SHOW_PLAY = "com.ximalaya.android.car.babycar.ACTION_SHOW_PLAY_FRAGMENT";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The server starts per test rather than per class, because the reconnect test points the
        // proxy at a dead port and later starts a server again.
        PlatformServer.setProxy(PlatformServer.start());
    }

    /** The settings helper is one per JVM: the next test's app starts without this one's history. */
    @After
    public void forgetSettings() throws Exception {
        StartMain.reset(PreferenceHelper.class);
    }

    private void launch(Intent intent) throws Exception {
        controller = StartMain.launch(intent);
        // The controller is kept so tests can drive the lifecycle, and the activity is kept so
        // they can read its views.
        activity = controller.get();
    }

    private void launch() throws Exception {
        launch(StartMain.launcher());
    }

    private PlayerManager player() {
        return PlayerManager.getInstance(AppContextHolder.getContext());
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("babycar://open?" + query));
    }

    private void newIntent(String query) throws Exception {
        // Delivers the link to the running activity as a new intent, not as a fresh launch. It
        // then gives two seconds of app time for pages to open.
        controller.newIntent(link(query));
        StartMain.run(Duration.ofSeconds(2));
    }

    private void broadcast(Intent intent) throws Exception {
        // The broadcast is sent through the activity so that its registered receivers get it. One
        // second of app time lets them act.
        activity.sendBroadcast(intent);
        StartMain.run(Duration.ofSeconds(1));
    }

    /** Opens the first album through the deep link and taps 播放全部. */
    private void playAlbum() throws Exception {
        newIntent("msg_type=goto_album&album_id=1001");
        // The album page opened by the link is on top of the stack.
        StartMain.top(activity).getView().findViewById(R.id.tv_play_all).performClick();
        StartMain.run(Duration.ofSeconds(2));
        // Confirms the player started, which the tests that need a loaded track rely on.
        assertTrue(player().isPlaying());
    }

    /** Plays an album, goes back to home and on to the exit dialog. */
    private Dialog exitDialog() throws Exception {
        playAlbum();
        // The first back pops the album page, and the second reaches home and opens the exit
        // dialog, as the back test shows step by step.
        StartMain.back(activity);
        StartMain.back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void leaveAndReturn() throws Exception {
        // Walks the lifecycle out to stopped and back to resumed. Time runs in between for
        // anything the activity posts on pause or resume.
        controller.pause().stop();
        StartMain.run(Duration.ofSeconds(1));
        controller.restart().start().resume();
        StartMain.run(Duration.ofSeconds(1));
    }

    private boolean playLayerShown() {
        // Returns false when no play fragment exists or when it exists but is hidden.
        return activity.getPlayFragment() != null && activity.getPlayFragment().isVisible();
    }

    @Test
    public void backClosesThePlayLayerThenThePageThenAsksToExitAtTheSetSizes() throws Exception {
        launch();
        playAlbum();
        broadcast(new Intent(SHOW_PLAY));
        assertTrue(playLayerShown());
        // With the play layer up, back removes the fragment entirely rather than only hiding it.
        StartMain.back(activity);
        assertNull(activity.getPlayFragment());
        assertTrue(StartMain.top(activity) instanceof AlbumFragment);
        StartMain.back(activity);
        // Back from the album page returns to home, where no page is stacked.
        assertNull(StartMain.top(activity));
        StartMain.back(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // half the 1280 px width; buttons an eighth of the 720 px height tall, twice that wide
        assertEquals(640, dialog.findViewById(R.id.rl_dialog_content).getWidth());
        for (int id : new int[]{R.id.cancel_btn, R.id.neutral_btn, R.id.ok_btn}) {
            View button = dialog.findViewById(id);
            // At mdpi one dp is one pixel, so the configured screen is 1280x720 px. That gives
            // 1280 / 2 = 640, 720 / 8 = 90 and 2 * 90 = 180.
            assertEquals(180 + "x" + 90, button.getWidth() + "x" + button.getHeight());
        }
        // The button row is exactly as tall as its buttons, 90 px.
        assertEquals(90, dialog.findViewById(R.id.btn_layout).getHeight());
    }

    @Test
    public void exitDialogCancelClosesIt() throws Exception {
        launch();
        // Back at home with no page stacked goes straight to the exit dialog.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.cancel_btn)).getText().toString());
        dialog.findViewById(R.id.cancel_btn).performClick();
        StartMain.run(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog, and the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitDialogOkStopsThePlayerSendsTheCarExitAndFinishes() throws Exception {
        launch();
        Dialog dialog = exitDialog();
        assertEquals("确定", ((TextView) dialog.findViewById(R.id.ok_btn)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        StartMain.run(Duration.ofSeconds(1));
        // OK leaves the player stopped, not just paused.
        assertEquals(PlayerManager.STATE_STOPPED, player().getPlayerStatus());
        boolean carExit = false;
        // Scans every broadcast the app sent for the car exit action.
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            carExit |= "com.ximalaya.ting.android.car.exit".equals(sent.getAction());
        }
        assertTrue(carExit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogMinimiseShowsTheLauncherAndPlaybackGoesOn() throws Exception {
        launch();
        Dialog dialog = exitDialog();
        assertEquals("最小化", ((TextView) dialog.findViewById(R.id.neutral_btn)).getText().toString());
        dialog.findViewById(R.id.neutral_btn).performClick();
        // Minimise starts the home launcher instead of finishing the activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        // The activity is then stopped as the launcher comes forward, and playback must survive
        // that.
        controller.pause().stop();
        StartMain.run(Duration.ofSeconds(2));
        assertTrue(player().isPlaying());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreatedActivityStartsOverWithoutTheOldPlayLayer() throws Exception {
        launch();
        playAlbum();
        broadcast(new Intent(SHOW_PLAY));
        assertTrue(playLayerShown());
        // recreate builds a new activity instance, so the field is read again.
        activity = controller.recreate().get();
        StartMain.run(Duration.ofSeconds(3));
        assertNull(activity.getPlayFragment());
        // The new instance shows home with an empty page stack, not the album page it had before.
        assertTrue(activity.getMainFragment() != null && StartMain.top(activity) == null);
    }

    @Test
    public void closeSystemDialogsExitsOnlyForKomekey() throws Exception {
        launch();
        // A reason of homekey is ignored.
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        broadcast(close);
        assertFalse(activity.isFinishing());
        // putExtra replaces the reason on the same intent. The reason komekey, as spelled here,
        // makes the activity finish.
        broadcast(close.putExtra("reason", "komekey"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timeTickShowsTheTimeOnEveryScreensClock() throws Exception {
        launch();
        newIntent("msg_type=goto_album&album_id=1001");
        TextView home = activity.getMainFragment().getView().findViewById(R.id.tv_top_time);
        TextView page = StartMain.top(activity).getView().findViewById(R.id.tv_top_time);
        // Both clocks are cleared first, so any text found afterwards was written by the tick and
        // not by the first layout.
        home.setText("");
        page.setText("");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // The time is read before and after the tick, so a minute that turns over during the
        // broadcast still matches one of them.
        String before = format.format(new Date());
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        String after = format.format(new Date());
        for (TextView clock : new TextView[]{home, page}) {
            String shown = clock.getText().toString();
            assertTrue(shown, shown.equals(before) || shown.equals(after));
        }
    }

    @Test
    public void showPlayBroadcastOpensThePlayScreenOnlyWithATrackLoaded() throws Exception {
        launch();
        broadcast(new Intent(SHOW_PLAY));
        // With nothing loaded in the player, the broadcast is ignored.
        assertNull(activity.getPlayFragment());
        playAlbum();
        broadcast(new Intent(SHOW_PLAY));
        assertTrue(playLayerShown());
    }

    @Test
    public void launchLinkGotoAlbumOpensThatAlbum() throws Exception {
        // The link is the launch intent itself, so the album opens during start-up.
        launch(link("msg_type=goto_album&album_id=1002"));
        Fragment page = StartMain.top(activity);
        assertTrue(page instanceof AlbumFragment);
        assertEquals("安徒生童话", StartMain.text(page.getView(), R.id.tv_album_name));
    }

    @Test
    public void newLinkToFragmentOpensThePlayScreenAndUnknownLinksAreIgnored() throws Exception {
        launch();
        playAlbum();
        Fragment page = StartMain.top(activity);
        // to_album is not a msg_type the activity acts on, and goto_album here lacks album_id.
        // Neither may change the top page or open the play screen.
        newIntent("msg_type=to_album&album_id=1002");
        newIntent("msg_type=goto_album");
        assertEquals(page, StartMain.top(activity));
        assertNull(activity.getPlayFragment());
        // to_fragment with no further parameters opens the play layer for the loaded track.
        newIntent("msg_type=to_fragment");
        assertTrue(playLayerShown());
    }

    @Test
    public void returnResumesPlaybackUnlessTheUserPausedIt() throws Exception {
        launch();
        playAlbum();
        // A pause made directly on the player does not hold across leaving and returning: the
        // return resumes playback.
        player().pause();
        leaveAndReturn();
        assertTrue(player().isPlaying());

        broadcast(new Intent(SHOW_PLAY));
        Thread.sleep(1600); // the play button takes one tap per 1.5 s of wall time
        // A tap on the play screen's button pauses, and that pause must hold across leaving and
        // returning.
        activity.getPlayFragment().getView().findViewById(R.id.iv_play).performClick();
        StartMain.run(Duration.ofSeconds(1));
        assertEquals(PlayerManager.STATE_PAUSED, player().getPlayerStatus());
        leaveAndReturn();
        assertEquals(PlayerManager.STATE_PAUSED, player().getPlayerStatus());
    }

    @Test
    public void dpadAndAltKeysAreSwallowed() throws Exception {
        launch();
        int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_ALT_RIGHT};
        for (int key : keys) {
            // A true result means the activity consumed the key.
            assertTrue("key " + key, activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        // Other keys, such as A, pass through unconsumed.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    private void network(boolean up) {
        // Sets the shadowed connectivity manager's active network to Wi-Fi, either connected or
        // disconnected, which is what the app reads.
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void connectivityComingBackReloadsTheHomeScreen() throws Exception {
        // offline: a fresh HTTP client (no pooled connection) and a proxy port nothing listens on
        StartMain.reset(HttpClient.class);
        // Port 0 makes the system pick a free port. Closing the socket at the end of the try
        // leaves nothing listening there, so proxied requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            PlatformServer.setProxy(closed.getLocalPort());
        }
        network(false);
        launch();
        // The offline start shows the no-network toast and no album cards.
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        assertTrue(StartMain.cards(activity, AlbumItem.class).isEmpty());

        // A new server and proxy, then connectivity up and the broadcast, must bring the cards
        // back without a relaunch.
        PlatformServer.setProxy(PlatformServer.start());
        network(true);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartMain.run(Duration.ofSeconds(2));
        assertFalse(StartMain.cards(activity, AlbumItem.class).isEmpty());

        // an open category list reloads page 1 in place of what it held: 7 tags and 9 albums after each change
        StartMain.tap(activity.findViewById(R.id.item_top_nav_1), Duration.ofSeconds(3));
        View list = StartMain.top(activity).getView();
        // The network goes up, down, then up. After each change the counts stay at 7 tags and 9
        // albums, which shows page 1 replaced the list rather than being appended to it.
        for (boolean up : new boolean[]{true, false, true}) {
            network(up);
            broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            StartMain.run(Duration.ofSeconds(2));
            assertEquals(7, ((RecyclerView) list.findViewById(R.id.rv_nav_list)).getAdapter().getItemCount());
            assertEquals(9, ((RecyclerView) list.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        }
    }
}
