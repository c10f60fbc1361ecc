package com.lanmetia.main.ui;

/** Separation of Concerns - UI View cues for displaying logout status to the user. */
public interface LogoutView {
    void showLoading();

    void showSuccess();

    /**
     * Takes no reason, so every failure is shown the same way.
     */
    void showFailure();
}
