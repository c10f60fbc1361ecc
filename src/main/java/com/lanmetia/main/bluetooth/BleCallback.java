/*
 * Callback pair that reports an integer status and a typed result value.
 */
package com.lanmetia.main.bluetooth;

public interface BleCallback<T> {
    void onStatus(int status);

    void onValue(T value);
}
