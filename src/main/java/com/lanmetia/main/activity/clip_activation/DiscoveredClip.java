/*
 * Wraps one scanned Bluetooth device with two values read from its advertised service data. The
 * entry under the device-info service UUID gives the clip type in byte 0 and a ready flag in byte
 * 1. Equality and hashing use the device and the ready flag only, and compareTo delegates ordering
 * to compareForSort.
 */
package com.lanmetia.main.activity.clip_activation;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.model.ProductColor;

import java.util.Map;
import java.util.Set;

/**
 * Identifies a Clip that is discovered through a scanner
 */
public class DiscoveredClip implements Comparable {
    @NonNull
    private BluetoothDevice device;

    @Nullable
    private ProductColor clipType;

    private boolean ready;

    /**
     * Each parse calls findServiceData separately, so the map is searched twice. With no matching
     * entry both parses see {0, 0}: the clip is not ready, and its type is whatever
     * ProductColor.fromByte(0) returns.
     */
    public static DiscoveredClip fromScanResult(BluetoothDevice device, Map serviceData) {
        boolean ready = parseReadyFlag(serviceData);
        ProductColor clipType = parseClipType(serviceData);
        return new DiscoveredClip(device, clipType, ready);
    }

    private DiscoveredClip(@NonNull BluetoothDevice device, @Nullable ProductColor clipType, boolean ready) {
        this.device = device;
        this.clipType = clipType;
        this.ready = ready;
    }

    @NonNull
    public BluetoothDevice getDevice() {
        return device;
    }

    @Nullable
    public ProductColor getClipType() {
        return clipType;
    }

    public boolean isReady() {
        return ready;
    }

    @Nullable
    private static boolean parseReadyFlag(Map serviceData) {
        // Index 1 is read, so a matching entry needs at least two bytes. Example: data {t, 1}
        // gives true, while {t, 0} or {t, 2} gives false.
        byte[] service = findServiceData(serviceData);
        return Byte.valueOf(service[1]).intValue() ==  1;
    }

    @Nullable
    private static ProductColor parseClipType(Map serviceData) {
        byte[] service = findServiceData(serviceData);
        return ProductColor.fromByte(service[0]);
    }

    @NonNull
    private static byte[] findServiceData(Map serviceData) {
        // The raw map is cast to ParcelUuid keys and byte[] values. The first entry whose UUID
        // equals DEVICE_INFO_SERVICE_UUID wins.
        for (Map.Entry<ParcelUuid, byte[]> e : ((Set<Map.Entry<ParcelUuid, byte[]>>) serviceData.entrySet())) {
            if (e.getKey().getUuid().equals(GattUuids.DEVICE_INFO_SERVICE_UUID)) {
                return e.getValue();
            }
        }
        return new byte[]{0, 0};
    }

    /**
     * Ready clips come first, then clips are ordered by device name, with unnamed devices
     * last. Two different devices with equal names and readiness compare as 0, even though
     * equals tells them apart.
     */
    public int compareForSort(DiscoveredClip another) {
        // Example: a ready clip named "Zed" sorts before a not-ready clip named "Amy" and returns
        // -1. Two ready clips "Amy" and "Zed" return the negative result of String.compareTo.
        if (this == another) return 0;

        // Ready Clips First
        // Sort alphabetically thereafter
        if (isReady() && !another.isReady()) {
            return -1;
        } else if (!isReady() && another.isReady()) {
            return 1;
        }

        String name = getDevice().getName();
        String otherName = another.getDevice().getName();
        if (name == null) return otherName == null ? 0 : 1;
        if (otherName == null) return -1;
        return name.compareTo(otherName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiscoveredClip that = (DiscoveredClip) o;

        // clipType takes no part in equality, so two instances for the same device with the same
        // ready flag are equal whatever type byte was advertised.
        if (ready != that.ready) return false;
        return device.equals(that.device);

    }

    @Override
    public int hashCode() {
        int result = device.hashCode();
        result = 31 * result + (ready ? 1 : 0);
        return result;
    }

    /**
     * The cast is unchecked, so comparing with anything other than a DiscoveredClip throws
     * ClassCastException.
     */
    @Override public int compareTo(Object another) {
        return compareForSort((DiscoveredClip) another);
    }
}
