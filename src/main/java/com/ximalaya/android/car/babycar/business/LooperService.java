/*
 * Base service that queues each start intent onto a private looper thread, calls onHandleIntent
 * there, and then calls stopSelf with that intent's start id. onCreate starts the thread and
 * builds the handler before any start command is handled. Before queueing, onStart drops any
 * intent whose PlayAction is already pending. The subclass must call removePending after handling
 * an action so that action is accepted again. lastPlayTime and playing, written by the subclass,
 * only feed a log of commands that run longer than three seconds.
 */
package com.ximalaya.android.car.babycar.business;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.ximalaya.android.car.babycar.business.AsyncPlayService.PlayAction;

import java.util.HashMap;

public abstract class LooperService extends Service {

    private volatile Looper looper;
    private volatile WorkerHandler handler;
    private boolean sticky;
    /**
     * Keyed by action and guarded by lock, because onStart adds entries on the main thread while
     * removePending runs on the worker thread.
     */
    private HashMap<PlayAction, Intent> pendingIntents = new HashMap<>(4);
    private Object lock = new Object();
    protected volatile long lastPlayTime = System.currentTimeMillis();
    protected volatile boolean playing = false;
    private String threadName;
    
    public LooperService(String name) {
        super();
        this.threadName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getLooper blocks until the new thread has prepared its looper, so the handler is built
        // on a live looper.
        LooperThread thread = new LooperThread("AsyncPlayThread[" + threadName + "]");
        thread.start();
        // Get the thread's Looper and use it for our Handler
        looper = thread.getLooper();
        handler = new WorkerHandler(looper);
    }

    /**
     * 移除已经完成的任务
     */
    public Intent removePending(PlayAction action) {
        synchronized (lock) {
            return pendingIntents.remove(action);
        }
    }

    /**
     * 播放，暂停百分百被触发，如果上次事件还没有处理完，就不处理这次事件了
     * @param action
     * @param intent
     */
    public void putPending(PlayAction action, Intent intent) {
        synchronized (lock) {
            pendingIntents.put(action, intent);
        }
    }

    public boolean hasPending(PlayAction action) {
        synchronized (lock) {
            return pendingIntents.containsKey(action);
        }
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        PlayAction action = (PlayAction) intent.getSerializableExtra("play_action");
        // Only logs; a command running longer than 3000 ms does not stop new intents from being
        // queued.
        if (playing) {
            long offset = System.currentTimeMillis() - lastPlayTime;
            if (offset > 3000) {
                Log.d(LooperService.class.getName(), "play task more time: " + String.valueOf(offset));
            }
        }
        // A null action is also a valid HashMap key, so intents without the extra are deduplicated
        // the same way.
        if (!hasPending(action)) {
            putPending(action, intent);
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            handler.sendMessage(msg);
        } else {
            Log.d(LooperService.class.getName(), "filter event");
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return sticky ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Ends the worker loop; Looper.quit discards messages that are still queued.
        looper.quit();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @WorkerThread
    protected abstract void onHandleIntent(@Nullable Intent intent);

    // Handler that runs the queued intents on the worker thread
    private final class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj);
            // Passes the start id so the service stops only after the most recent start has been
            // handled.
            stopSelf(msg.arg1);
        }
    }
}
