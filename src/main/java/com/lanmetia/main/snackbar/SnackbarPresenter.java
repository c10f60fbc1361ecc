/*
 * Shows at most one internet-required snackbar and one bluetooth-required snackbar on a given
 * view. Each show method builds a new snackbar only when none is currently visible, so repeated
 * calls do not stack them, and each dismiss method acts on the last one created.
 */
package com.lanmetia.main.snackbar;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.lanmetia.main.session.SnackbarFactory;

/**
 * Presents snackbars for a missing Internet or Bluetooth connection.
 */
public class SnackbarPresenter {

    private View view;
    private Context context;
    private Snackbar snackbar;
    private Snackbar secondarySnackbar;

    public SnackbarPresenter(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public void showSnackbar() {
        // A dismissed snackbar no longer reports isShown, so it is replaced by a newly built one
        // rather than shown again.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = SnackbarFactory.createInternetRequiredSnackbar(context, view);
            snackbar.show();
        }
    }

    public void dismissSnackbar() {
        // Does nothing if showSnackbar has never been called.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    public void showSecondarySnackbar() {
        if (secondarySnackbar == null || !secondarySnackbar.isShown()) {
            // Unlike the internet variant, the bluetooth snackbar is built from the view alone,
            // without the context.
            secondarySnackbar = SnackbarFactory.createBluetoothRequiredSnackbar(view);
            secondarySnackbar.show();
        }
    }

    public void dismissSecondarySnackbar() {
        if (secondarySnackbar != null) {
            secondarySnackbar.dismiss();
        }
    }

    public void dismissAll() {
        // Dismisses the internet snackbar first and then the bluetooth one; either step does
        // nothing if that snackbar was never created.
        dismissSnackbar();
        dismissSecondarySnackbar();
    }

    public static interface Callback {

        void onShown();

        void onDismissed();

        void onActionClicked();

        void onError();

        void onTimeout();

    }

}
