/*
 * Creates threads that all carry one fixed priority, for use by executors.
 */
package com.lanmetia.main.session;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {
    private int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        // setPriority throws IllegalArgumentException outside Thread.MIN_PRIORITY to MAX_PRIORITY,
        // here at thread creation rather than in the constructor.
        thread.setPriority(priority);
        return thread;
    }

}
