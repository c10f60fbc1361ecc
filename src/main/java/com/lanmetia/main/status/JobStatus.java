/*
 * Immutable value pairing a job State with retryable and silent flags, all final and set only in
 * the constructor.
 */
package com.lanmetia.main.status;

import android.support.annotation.NonNull;

public class JobStatus {
    @NonNull
    private final State state;
    private final boolean retryable;
    private final boolean silent;

    public JobStatus(@NonNull State state, boolean silent) {
        // The two-argument form always sets retryable to false.
        this(state, false, silent);
    }

    public JobStatus(@NonNull State state, boolean retryable, boolean silent) {
        this.state = state;
        this.retryable = retryable;
        this.silent = silent;
    }

    @NonNull
    public State getState() {
        return state;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * The three states a JobStatus can report.
     */
    public enum State {
        RUNNING,
        STOPPED,
        FAILED
    }
}
