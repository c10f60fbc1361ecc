package com.lanmetia.main.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanmetia.main.NarrativeApplication;

import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * BLE classes used here need API 18.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothUtils {
    public static boolean isBleSupported() {
        PackageManager packageManager = NarrativeApplication.getInstance().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Returns true if Bluetooth is on.
     *
     * @return true if Bluetooth is on
     */
    public static boolean isBluetoothEnabled() {
        // getAdapter returns null on devices without Bluetooth, hence the null checks below.
        BluetoothManager manager = (BluetoothManager) NarrativeApplication.getInstance()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        // Both checks must pass; an adapter that is still turning on reports a state other than
        // STATE_ON.
        return adapter != null && adapter.isEnabled() &&
                adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Turns on Bluetooth.
     *
     * @return true if the attempt to enable Bluetooth was started
     */
    public static boolean enableBluetooth() {
        BluetoothManager manager = (BluetoothManager) NarrativeApplication.getInstance()
                .getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter adapter = manager.getAdapter();
        // enable only starts the switch; completion arrives later as an ACTION_STATE_CHANGED
        // broadcast.
        return adapter != null && adapter.enable();
    }

    /**
     * Turns off Bluetooth.
     *
     * @return true if Bluetooth was turned off or turning off
     */
    public static boolean disableBluetooth() {
        BluetoothManager manager = (BluetoothManager) NarrativeApplication.getInstance()
                .getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter adapter = manager.getAdapter();
        // Like enable, disable only starts the switch; STATE_OFF arrives later by broadcast.
        return adapter != null && adapter.disable();
    }

    /**
     * Removes the bond to the device with a MAC address, through reflection.
     *
     * @param macAddress the MAC address
     */
    public static void removeBond(String macAddress) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // A null MAC or a missing adapter makes this a no-op.
        if (adapter == null || macAddress == null) return;

        // macAddress must be a well-formed address; getRemoteDevice throws
        // IllegalArgumentException otherwise, and this call is outside the try.
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);

        try {
            // removeBond is not public API, so it is found by reflection; any failure is caught
            // and passed to Timber.e rather than thrown.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Timber.e(e, "Failed to remove bond to device with MAC %s", macAddress);
        }
    }
}
