/*
 * Drives the app's PlayerManager singleton over three 10-second tracks built from JSON, checking
 * status codes, positions, track switches and listener events. setUp plays the middle track in
 * list-loop mode. Positions advance with the idled main-looper clock: idling 4 s moves the
 * position to 4000 ms. waitFor bridges the player's worker threads by polling a condition in real
 * time, then idling the main looper so anything posted there runs before the final assert.
 */
package com.ximalaya.android.car.babycar.business.playback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.PlayListControl.PlayMode;
import com.ximalaya.ting.android.opensdk.player.service.PlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player as the album and play screens drive it, on three 10-second tracks. */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
    /**
     * The same singleton in every test, so its state carries over between tests; setUp plays the
     * list again each time.
     */
    private final PlayerManager player = PlayerManager.getInstance();
    private List<Track> tracks;

    /** Waits for the player's worker threads, then runs what they posted to the main thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 s, and idles once; the assert after the idle
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Plays tracks (ids 1..3) from the given one, in list loop as the screens set it. */
    public static List<Track> playTracks(int index) throws InterruptedException {
        // Each Track carries only an id and a duration of 10, which getDuration reports as 10000
        // ms; the ArrayList copy gives the player a list it may change.
        List<Track> tracks = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{\"id\":1,\"duration\":10},{\"id\":2,\"duration\":10},{\"id\":3,\"duration\":10}]", Track[].class)));
        // The play mode is set on the SDK's own PlayerManager, a different class from this
        // package's PlayerManager with the same name.
        com.ximalaya.ting.android.opensdk.player.PlayerManager.getInstance(RuntimeEnvironment.getApplication())
                .setPlayMode(PlayMode.PLAY_MODEL_LIST_LOOP);
        PlayerManager.getInstance().playTrack(tracks.get(index), tracks);
        // An identity check: the current track must be the very object passed in.
        waitFor(() -> PlayerManager.getInstance().getCurrentTrack() == tracks.get(index));
        return tracks;
    }

    private static void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Before
    public void setUp() throws InterruptedException {
        // Every test starts with the track of id 2 (index 1) playing.
        tracks = playTracks(1);
    }

    @Test
    public void playsPausesRestartsAndTellsListeners() throws InterruptedException {
        List<String> events = new ArrayList<>();
        PlayerStatusListener listener = new PlayerStatusListener() {
            public void onPlayStart() { events.add("start"); }
            public void onPlayPause() { events.add("pause"); }
            public void onPlayStop() { }
            public void onSoundPlayComplete() { }
            public void onSoundPrepared() { }
            public void onSoundSwitch(PlayableModel last, PlayableModel cur) { events.add("switch " + cur.getDataId()); }
            public void onBufferingStart() { }
            public void onBufferingStop() { }
            public void onBufferProgress(int percent) { }
            public void onPlayProgress(int pos, int duration) { events.add("progress " + pos + "/" + duration); }
            public boolean onError(XmPlayerException e) { return false; }
        };
        player.addListener(listener);
        // Status 0 while playing and 1 once paused, as the waits below expect.
        assertEquals(0, player.getStatusCode());
        assertSame(tracks.get(1), player.getCurrentTrack());

        // Four seconds of play give progress events at 1000, 2000, 3000 and 4000 ms.
        idleFor(4);
        player.pause();
        waitFor(() -> player.getStatusCode() == 1);
        // Three seconds idled while paused must leave the position at 4000.
        idleFor(3);
        assertEquals(4000, player.getPlayPosition());
        player.resume();
        waitFor(() -> player.getStatusCode() == 0);
        assertSame(tracks.get(1), player.getCurrentTrack());
        // One more second after resuming: 4000 + 1000 = 5000.
        idleFor(1);
        assertEquals(5000, player.getPlayPosition());
        // Next from index 1 switches to id 3, reported as a switch and then a start.
        player.playNext();
        waitFor(() -> player.getCurrentTrack() == tracks.get(2));
        player.removeListener(listener);
        // No progress events arrive during the pause, and there is no start for the first play,
        // since the listener was added after it began.
        assertEquals(Arrays.asList("progress 1000/10000", "progress 2000/10000", "progress 3000/10000",
                "progress 4000/10000", "pause", "start", "progress 5000/10000", "switch 3", "start"), events);
    }

    @Test
    public void nextAndPreviousWrapAndSeekMovesThePosition() throws InterruptedException {
        // Two nexts from index 1 wrap to index 0 in list loop; previous from 0 then wraps to index
        // 2.
        player.playNext();
        player.playNext();
        waitFor(() -> player.getCurrentTrack() == tracks.get(0));
        player.playPrevious();
        waitFor(() -> player.getCurrentTrack() == tracks.get(2));

        // Half of the 10000 ms duration is 5000.
        player.seekToPercent(0.5f);
        assertEquals(5000, player.getPlayPosition());
        assertEquals(10000, player.getDuration());
    }

    @Test
    public void endOfTrackMovesOnByPlayMode() throws InterruptedException {
        // Ten seconds finish the middle track, and list loop moves on to the last one, still
        // playing.
        idleFor(10);
        assertSame(tracks.get(2), player.getCurrentTrack());
        assertEquals(0, player.getStatusCode());

        com.ximalaya.ting.android.opensdk.player.PlayerManager.getInstance(RuntimeEnvironment.getApplication())
                .setPlayMode(PlayMode.PLAY_MODEL_SINGLE_LOOP);
        // Twelve seconds in single loop: the 10-second track ends, restarts and plays 2 more
        // seconds, so the position is 2000.
        idleFor(12);
        assertSame(tracks.get(2), player.getCurrentTrack());
        assertEquals(0, player.getStatusCode());
        assertEquals(2000, player.getPlayPosition());
    }
}
