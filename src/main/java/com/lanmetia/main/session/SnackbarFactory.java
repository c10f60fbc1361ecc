/*
 * Creates two indefinite snackbars, each with one action button. Neither is shown here, so callers
 * must call show() on the result, and because it never times out they must also dismiss it.
 */
package com.lanmetia.main.session;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.lanmetia.main.R;
import com.lanmetia.main.bluetooth.BluetoothUtils;

public class SnackbarFactory {

    public static Snackbar createInternetRequiredSnackbar(final Context context, View root) {
        return Snackbar.make(root, R.string.internet_required, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_setup_now, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the main system settings screen through the context passed to the
                        // factory, which the click listener keeps for as long as the snackbar
                        // holds it.
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        context.startActivity(intent);
                    }
                });
    }

    public static Snackbar createBluetoothRequiredSnackbar(View viewPager) {
        return Snackbar.make(viewPager, R.string.bluetooth_required, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.action_enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BluetoothUtils.enableBluetooth();
                    }
                });
    }
}
