/*
 * Receives the outcome of a share fragment's request: success, or failure with its cause.
 */
package com.lanmetia.main.share.dialog;

public interface ShareCallback {
    void onShareSucceeded();

    void onShareFailed(ShareException exception);
}
