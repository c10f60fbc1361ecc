/*
 * Immutable pair of a start position and an item count, with equality and hashing over both fields
 * and a readable toString.
 */
package com.lanmetia.main.recyclerview;

// Represents the ranges used in notifications to RecyclerViewAdapter
public class Range {
    public final int startPosition;
    public final int itemCount;

    public Range(int startPosition, int itemCount) {
        this.startPosition = startPosition;
        this.itemCount = itemCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain Range.
        if (o == null || getClass() != o.getClass()) return false;

        Range range = (Range) o;

        if (startPosition != range.startPosition) return false;
        return itemCount == range.itemCount;

    }

    @Override
    public int hashCode() {
        // Standard hash with a multiplier of 31, so Range(3, 1) hashes to 31 * 3 + 1 = 94.
        int result = startPosition;
        result = 31 * result + itemCount;
        return result;
    }

    @Override
    public String toString() {
        return "RecyclerViewAdapterRange{" +
                "startPosition=" + startPosition +
                ", itemCount=" + itemCount +
                '}';
    }
}
