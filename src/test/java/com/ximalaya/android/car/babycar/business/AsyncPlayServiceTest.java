/*
 * Drives AsyncPlayService with intents that carry a PlayAction and a position, the way key presses
 * reach it, and waits for the shared PlayerManager to react. The second test checks that
 * destroying the service shuts down its executor.
 */
package com.ximalaya.android.car.babycar.business;

import static com.ximalaya.android.car.babycar.business.playback.PlayerManagerTest.playTracks;
import static com.ximalaya.android.car.babycar.business.playback.PlayerManagerTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ximalaya.android.car.babycar.business.AsyncPlayService.PlayAction;
import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Play commands by intent, as steering-wheel keys send them. */
@RunWith(RobolectricTestRunner.class)
public class AsyncPlayServiceTest {
    /**
     * Created once per test instance, and each start reuses it with a new intent.
     */
    private final ServiceController<AsyncPlayService> service = Robolectric.buildService(AsyncPlayService.class).create();
    private final PlayerManager player = PlayerManager.getInstance();
    private int startId;

    private void start(PlayAction action, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AsyncPlayService.class);
        // With no action the intent carries no extras at all.
        if (action != null) {
            intent.putExtra("play_action", action).putExtra("play_position", position);
        }
        // startId rises with every call, so each start command gets its own id.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @Test
    public void eachActionDrivesThePlayerAndAnIntentWithoutActionIsIgnored() throws InterruptedException {
        List<Track> tracks = playTracks(0);
        // An intent without an action comes first, and the steps after it must still reach their
        // states in order.
        start(null, 0);
        start(PlayAction.PLAY_PAUSE_ACTION, 0);
        // Status code 1 is expected after PLAY_PAUSE_ACTION and 0 after PLAY_RESUME_ACTION.
        waitFor(() -> player.getStatusCode() == 1);
        start(PlayAction.PLAY_RESUME_ACTION, 0);
        waitFor(() -> player.getStatusCode() == 0);
        // Next and previous are checked by identity against the list playTracks returned, starting
        // at index 0. PLAY_INDEX_ACTION with position 2 jumps straight to the third track.
        start(PlayAction.PLAY_NEXT_ACTION, 0);
        waitFor(() -> player.getCurrentTrack() == tracks.get(1));
        start(PlayAction.PLAY_PRE_ACTION, 0);
        waitFor(() -> player.getCurrentTrack() == tracks.get(0));
        start(PlayAction.PLAY_INDEX_ACTION, 2);
        waitFor(() -> player.getCurrentTrack() == tracks.get(2));
    }

    @Test
    public void destroyEndsTheWorkerThread() throws Exception {
        playTracks(0);
        start(PlayAction.PLAY_PAUSE_ACTION, 0);
        waitFor(() -> player.getStatusCode() == 1);
        // The private executor is read before destroy so that it can still be checked afterwards.
        Field field = AsyncPlayService.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(service.get());
        service.destroy();
        // awaitTermination returns true only once the executor is shut down and idle, so a service
        // that leaves it running fails after 5 seconds.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    }
}
