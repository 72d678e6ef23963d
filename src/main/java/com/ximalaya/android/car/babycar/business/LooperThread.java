/*
 * Thread that prepares and runs a Looper and hands it to other threads through getLooper, which
 * waits until the looper exists. priority is applied once in run, so it must be set before start.
 * threadId holds the kernel thread id while the loop runs and -1 after it ends.
 */
package com.ximalaya.android.car.babycar.business;

import android.os.Looper;
import android.os.Process;

public class LooperThread extends Thread {

    Looper looper;
    int priority = Process.THREAD_PRIORITY_DEFAULT;
    int threadId = -1;

    public LooperThread(String name) {
        super(name);
    }

    protected void onLooperReady() {
    }

    @Override
    public void run() {
        threadId = Process.myTid();
        Looper.prepare();
        synchronized (this) {
            looper = Looper.myLooper();
            notifyAll();
        }
        Process.setThreadPriority(priority);
        onLooperReady();
        Looper.loop();
        threadId = -1;
    }

    public Looper getLooper() {
        if (!isAlive()) {
            // Returns null when the thread was never started or has already finished.
            return null;
        }

        // If the thread has been started, wait until the looper has been created.
        synchronized (this) {
            // Interrupts are swallowed and the wait is retried, so only the looper appearing or
            // the thread dying ends the loop.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return looper;
    }
}
