/*
 * Owns the queue of GATT tasks and the executor thread that runs them, and acts as that thread's
 * listener. Before a task runs, it is attached to the handler, connection and cipher held here.
 * Characteristic responses go to whichever task is current. The queue survives stop and start;
 * only reset empties it.
 */
package com.lanmetia.main.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.lanmetia.main.bluetooth.crypto.AesHmacCipher;
import com.lanmetia.main.bluetooth.command.GattTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

public class BleTaskManager implements BleTaskExecutor.TaskListener {

    private AesHmacCipher config;
    private final BlockingQueue<GattTask> queue = new LinkedBlockingQueue<>();

    private Handler handler;

    private BluetoothGatt gatt;

    private BleTaskExecutor executor;
    private GattTask currentTask;

    public void start(BluetoothGatt gatt) {
        // Asks any previous executor to quit before a new one starts taking from the same queue.
        stop();

        // new Handler() binds to the Looper of the calling thread, so start must be called from a
        // thread that has one.
        this.handler = new Handler();
        this.gatt = gatt;

        executor = new BleTaskExecutor(queue, this);
        executor.start();
    }

    public void stop() {
        if (executor != null) {
            executor.quit();
        }
    }

    public GattTask enqueue(GattTask task) {
        synchronized (queue) {
            queue.add(task);
        }

        return task;
    }

    /**
     * Passes the characteristic off to the current task.
     *
     * @param characteristic the characteristic
     * @param status         the status
     */
    public void deliverCharacteristic(BluetoothGattCharacteristic characteristic, int status) {
        // Read into a local once because the executor thread may clear currentTask between the
        // null check and the call.
        GattTask task = currentTask;
        if (task != null) {
            task.onResponse(characteristic, status);
        }
    }

    public void reset() {
        stop();
        synchronized (queue) {
            queue.clear();
        }
    }

    @Override
    public void onTaskStart(GattTask task) {
        this.currentTask = task;

        // Attaching happens on the executor thread right before run, so a config set later through
        // setConfig reaches only tasks started after that.
        currentTask.attach(handler, gatt, config);
    }

    @Override
    public void onTaskEnd(GattTask task) {
        currentTask = null;
    }

    /**
     * Cancels any and all ongoing tasks that have a matching tag.
     *
     * @param matcher the matcher we are looking for
     */
    public void cancelMatching(TaskMatcher matcher) {
        synchronized (queue) {
            for (GattTask task : queue) {
                if (matcher.matches(task)) {
                    Timber.d("Cancelling BLE Task due to matching tag found.");
                    task.cancel();
                }
            }
        }

        GattTask running = currentTask;
        if (running != null && matcher.matches(running)) {
            Timber.d("Cancelling ongoing BLE Task due to matching tag.");
            running.cancel();
            // Queued matches are only marked cancelled and stay in the queue. For the running
            // task, the executor thread is also interrupted so its blocking call can end.
            executor.interrupt();
        }
    }

    public void setConfig(AesHmacCipher config) {
        this.config = config;
    }

    public interface TaskMatcher {
        boolean matches(GattTask task);
    }
}
