/*
 * Background worker thread that drains a shared blocking queue of GATT tasks one at a time. It
 * takes a task, tells the listener it started, runs it to completion, then reports its end. quit
 * sets a flag and then interrupts, so the thread exits only when an interruption arrives with that
 * flag set.
 */
package com.lanmetia.main.bluetooth;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

import com.lanmetia.main.bluetooth.command.GattTask;

import timber.log.Timber;

public class BleTaskExecutor extends Thread {
    // volatile so the executor thread sees a quit request made from another thread
    private volatile boolean quitting = false;

    private TaskListener listener;
    private BlockingQueue queue;

    public BleTaskExecutor(BlockingQueue queue, TaskListener listener) {
        this.queue = queue;
        this.listener = listener;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            GattTask task;

            try {
                task = (GattTask) queue.take(); // blocks

                listener.onTaskStart(task);
                task.run(); // blocks
            } catch (InterruptedException e) {
                // An interruption without quitting skips onTaskEnd for that task and goes back to
                // waiting on the queue.
                Timber.d("Interrupted execution!");
                if (quitting) {
                    Timber.d("Quitting BLETaskExecutor.");
                    return;
                }
                continue;
            }

            listener.onTaskEnd(task);
        }
    }

    public void quit() {
        quitting = true;

        interrupt();
    }

    public interface TaskListener {
        void onTaskStart(GattTask task);

        void onTaskEnd(GattTask task);
    }
}
