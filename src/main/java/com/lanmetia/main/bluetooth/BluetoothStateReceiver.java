/*
 * Broadcast receiver that forwards Bluetooth adapter power-state changes to a listener. register
 * subscribes it, through the stored context, to state-change broadcasts. onReceive maps each
 * reported state to one of four listener methods. unregister dereferences the stored context, so
 * it has to come before clear, which drops both references.
 */
package com.lanmetia.main.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BluetoothStateReceiver extends BroadcastReceiver {
    private Context context;
    private StateListener listener;

    public BluetoothStateReceiver(Context context, StateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BluetoothStateReceiver register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        context.registerReceiver(this, filter);

        return this;
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    public void clear() {
        context = null;
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields ERROR, which is ignored like any other state outside the four
        // cases.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
        case BluetoothAdapter.STATE_TURNING_ON:
            listener.onTurningOn();
            break;
        case BluetoothAdapter.STATE_ON:
            listener.onOn();
            break;
        case BluetoothAdapter.STATE_TURNING_OFF:
            listener.onTurningOff();
            break;
        case BluetoothAdapter.STATE_OFF:
            listener.onOff();
            break;
        }
    }

    public interface StateListener {
        void onTurningOn();

        void onOn();

        void onTurningOff();

        void onOff();
    }
}
