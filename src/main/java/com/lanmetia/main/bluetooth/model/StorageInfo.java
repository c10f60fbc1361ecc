/*
 * Holds two byte counts for the clip, fixed at construction and taken as given, with no check that
 * the available count is at most the total.
 */
package com.lanmetia.main.bluetooth.model;

/**
 * Free and total storage of the clip, in bytes.
 */
public class StorageInfo {
    private final long availableBytes;
    private final long totalBytes;

    public StorageInfo(long availableBytes, long totalBytes) {
        this.availableBytes = availableBytes;
        this.totalBytes = totalBytes;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
