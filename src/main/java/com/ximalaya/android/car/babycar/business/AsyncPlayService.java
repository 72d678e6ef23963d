/*
 * Runs playback commands (previous, next, resume, pause, jump to a position) that arrive as
 * intents, on the worker thread that LooperService provides. handlePlayAction reads the PlayAction
 * extra and sends it to one helper. Afterwards it clears that action's pending entry, so the base
 * class will accept the action again. Each helper submits its PlayerManager call to the
 * single-thread executor and blocks the worker for up to three seconds. If the call has not
 * finished by then, the executor is shut down with interrupts and replaced, so the next command
 * starts on a fresh thread.
 */
package com.ximalaya.android.car.babycar.business;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.ximalaya.android.car.babycar.business.playback.PlayerManager;
import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AsyncPlayService extends LooperService {

    /**
     * Shared by every helper and reassigned on the worker thread when a call overruns; volatile so
     * that onDestroy, which Android calls on the main thread, shuts down the current instance.
     */
    private volatile ExecutorService executor = Executors.newSingleThreadExecutor();

    public AsyncPlayService() {
        // The class name becomes part of the worker thread's name.
        super(AsyncPlayService.class.getName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        handlePlayAction(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    private void handlePlayAction(Intent intent) {
        // Stamped before dispatch so LooperService.onStart can measure how long the current
        // command has been running.
        lastPlayTime = System.currentTimeMillis();
        playing = true;
        PlayAction action = (PlayAction) intent.getSerializableExtra("play_action");
        if (action != null) switch (action) {
            case PLAY_PRE_ACTION:
                playPrevious(intent);
                break;
            case PLAY_NEXT_ACTION:
                playNext(intent);
                break;
            case PLAY_RESUME_ACTION:
                resume(intent);
                break;
            case PLAY_PAUSE_ACTION:
                pause(intent);
                break;
            case PLAY_INDEX_ACTION:
                playIndex(intent);
                break;
            default:
                break;
        }

        // Runs even for a null or unrecognised action and releases the slot taken in onStart;
        // until this line, a repeat of the same action is dropped as a duplicate.
        removePending(action);
        playing = false;
    }

    private void playPrevious(Intent intent) {
        // Counted down by the task when the player call returns; a count still at 1 after the wait
        // means the call overran.
        final CountDownLatch latch = new CountDownLatch(1);
        // Recreates the executor if onDestroy has already shut it down, because execute on a
        // shut-down executor throws RejectedExecutionException.
        if (EmptyUtil.isEmpty(executor) || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().playPrevious();
                latch.countDown();
            }
        });

        try {
            // Waits at most 3 seconds; the boolean result is ignored and the latch count is
            // checked in finally instead.
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }  finally {
            // A count still at 1 means a timeout or an interrupt: shutdownNow interrupts the stuck
            // task and a new executor takes its place, so a hung call cannot block later commands.
            // Example: a playPrevious that blocks for 5 s is abandoned at 3 s.
            if (latch.getCount() > 0) {
                executor.shutdownNow();
                executor = Executors.newSingleThreadExecutor();
            }
        }
    }

    /**
     * Same submit, wait and replace scheme as playPrevious, calling playNext.
     */
    private void playNext(Intent intent) {
        final CountDownLatch latch = new CountDownLatch(1);
        if (EmptyUtil.isEmpty(executor) || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().playNext();
                latch.countDown();
            }
        });

        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }  finally {
            if (latch.getCount() > 0) {
                executor.shutdownNow();
                executor = Executors.newSingleThreadExecutor();
            }
        }
    }

    /**
     * Same submit, wait and replace scheme as playPrevious, calling resume.
     */
    private void resume(Intent intent) {
        final CountDownLatch latch = new CountDownLatch(1);
        if (EmptyUtil.isEmpty(executor) || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().resume();
                latch.countDown();
            }
        });

        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }  finally {
            if (latch.getCount() > 0) {
                executor.shutdownNow();
                executor = Executors.newSingleThreadExecutor();
            }
        }
    }

    /**
     * Same submit, wait and replace scheme as playPrevious, calling pause.
     */
    private void pause(Intent intent) {
        final CountDownLatch latch = new CountDownLatch(1);
        if (EmptyUtil.isEmpty(executor) || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlayerManager.getInstance().pause();
                latch.countDown();
            }
        });

        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }  finally {
            if (latch.getCount() > 0) {
                executor.shutdownNow();
                executor = Executors.newSingleThreadExecutor();
            }
        }
    }

    private void playIndex(Intent intent) {
        final CountDownLatch latch = new CountDownLatch(1);
        if (EmptyUtil.isEmpty(executor) || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A missing play_position yields the default -1, which skips the player call; the
                // latch still counts down, so no timeout follows.
                int index = intent.getIntExtra("play_position", -1);
                if (index != -1) {
                    PlayerManager.getInstance().playPosition(index);
                }
                latch.countDown();
            }
        });

        try {
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }  finally {
            if (latch.getCount() > 0) {
                executor.shutdownNow();
                executor = Executors.newSingleThreadExecutor();
            }
        }
    }


    /**
     * Values carried in the play_action serializable extra; they are also the keys of
     * LooperService's pending map, so at most one intent per value waits in the queue.
     */
    public enum PlayAction {
        PLAY_PRE_ACTION, PLAY_NEXT_ACTION,
        PLAY_RESUME_ACTION, PLAY_PAUSE_ACTION, PLAY_INDEX_ACTION
    }
}
