package com.lanmetia.main.counter;

/***************************************************************************************************
 * Simple counter that stores an incrementing integer.
 **************************************************************************************************/
public class Counter {

    private int count;

    /**
     * Create a new counter.
     *
     * @param count The counter value.
     */
    public Counter(int count) {
        this.count = count;
    }

    /**
     * Increment the counter.
     */
    public void increment() {
        // There is no overflow check, so incrementing Integer.MAX_VALUE wraps to
        // Integer.MIN_VALUE.
        count += 1;
    }

    /**
     * Retrieve the counter value.
     *
     * @return The counter value.
     */
    public int getCount() {
        return count;
    }

}
