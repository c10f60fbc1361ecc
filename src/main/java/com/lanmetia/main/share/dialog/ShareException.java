/*
 * Pairs a user-facing message with the request error for ShareCallback.onShareFailed.
 */
package com.lanmetia.main.share.dialog;

public class ShareException extends Exception {
    public ShareException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
