/*
 * Shared executors for background work: a three-thread pool for parallel tasks, one thread for
 * tasks that must run in order, and a guarded path that abandons a task after five seconds. In the
 * guarded path, guardPool runs the watchdogs one at a time while timeoutPool runs the tasks
 * themselves.
 */
package com.ximalaya.android.car.babycar.util;

import com.ximalaya.ting.android.framework.util.EmptyUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static ExecutorService parallelPool = Executors.newFixedThreadPool(3);
    private static ExecutorService serialPool = Executors.newSingleThreadExecutor();
    private static ExecutorService guardPool = Executors.newSingleThreadExecutor();
    private static ExecutorService timeoutPool = Executors.newSingleThreadExecutor();

    public static void executeParallel(Runnable r) {
        parallelPool.execute(r);
    }

    public static void executeSerial(Runnable r) {
        serialPool.execute(r);
    }

    /**
     * The guard thread waits on a latch that the task counts down. If the latch has not reached
     * zero after five seconds, the worker pool is shut down with interrupts and replaced, so later
     * tasks do not queue behind a stuck one.
     */
    public static void executeWithTimeout(Runnable task) {
        guardPool.execute(new Runnable() {
            @Override
            public void run() {
                CountDownLatch latch = new CountDownLatch(1);
                // A missing or shut-down worker pool is replaced before use.
                if (EmptyUtil.isEmpty(timeoutPool) || timeoutPool.isShutdown()) {
                    timeoutPool = Executors.newSingleThreadExecutor();
                }
                timeoutPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        // The latch is counted down only when the task returns normally. If the
                        // task throws, the guard waits the full five seconds and then replaces the
                        // pool.
                        latch.countDown();
                    }
                });
                try {
                    latch.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt of the guard thread ends the wait early. The finally block then
                    // replaces the pool if the task has not finished.
                    e.printStackTrace();
                } finally {
                    if (latch.getCount() > 0) {
                        timeoutPool.shutdownNow();
                        timeoutPool = Executors.newSingleThreadExecutor();
                    }
                }
            }
        });
    }
}
