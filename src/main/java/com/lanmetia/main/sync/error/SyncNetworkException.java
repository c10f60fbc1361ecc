package com.lanmetia.main.sync.error;

/***************************************************************************************************
 * Exception thrown when sync fails due to a network issue.
 **************************************************************************************************/
public class SyncNetworkException extends Exception {

    /**
     * Wraps the cause, such as a timeout or an interrupt, so its stack trace is kept.
     */
    public SyncNetworkException(Exception exception) {
        super(exception);
    }

}
