/*
 * Runs the clip activation flow inside one fragment container. It starts on version selection, and
 * each show method then replaces the container with the next step (setup for either clip, a
 * scanner, pairing) and pushes a named back-stack entry. onClipSelected and onPairingFailed use
 * those names to rewind the stack before moving on. The hosted fragments drive the toolbar's next
 * item through the LogoutView calls: each call stores a state in nextMenuState and invalidates the
 * menu, and pressing next acts on whichever fragment is current. Snackbar callbacks are forwarded
 * to one SnackbarPresenter.
 */
package com.lanmetia.main.activity.clip_activation;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.clip_wifi.ClipWiFiActivity;
import com.lanmetia.main.activity.hardware_guide.HardwareGuideActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.snackbar.SnackbarPresenter;
import com.lanmetia.main.ui.LogoutView;

public class ActivateClipActivity extends BaseActivity implements ClipPairingFragment.PairingFailureListener, ClipScanFragment.ClipSelectListener, AnalyticsTracker.DistinctIdSource, ConfirmDialogFragment.ConfirmListener, LogoutView, SnackbarPresenter.Callback {

    /**
     * onPrepareOptionsMenu reads this state: 0 shows and enables next, 1 shows it disabled, and 2
     * hides it. Starting at 2 keeps next hidden until a fragment calls showLoading or showSuccess.
     */
    private int nextMenuState = 2;
    private SnackbarPresenter pairingPresenter;

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivateClipActivity.class);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_clip);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // current step and its back stack, and replacing the fragment here would discard them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new SelectClipVersionFragment()).commit();
        }

        pairingPresenter = new SnackbarPresenter(this, findViewById(R.id.fragment));
    }

    public void showClipOneSetup() {
        ClipOneSetupFragment f = new ClipOneSetupFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left)
                .replace(R.id.fragment, f)
                .addToBackStack("clip_one_setup")
                .commit();
    }

    public void showClipTwoSetup() {
        ClipTwoSetupFragment f = new ClipTwoSetupFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left)
                .replace(R.id.fragment, f)
                .addToBackStack("clip_two_setup")
                .commit();
    }


    /**
     * API 21 and later gets LollipopScanFragment and older versions get LegacyScanFragment. Both
     * are ClipScanFragment, so the transaction below is the same either way.
     */
    public void showScanning() {
        ClipScanFragment f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            f = new LollipopScanFragment();
        } else {
            f = new LegacyScanFragment();
        }

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left)
                .replace(R.id.fragment, f)
                .addToBackStack("scanning")
                .commit();
    }

    @Override public void onClipSelected(DiscoveredClip clip) {

        timber.log.Timber.d("on Clip Selected");

        // Pop off the scanning fragment so it isn't on the stack
        getSupportFragmentManager().popBackStack("clip_two_setup", 0);


        // Only the device address and the clip type's code are passed on, so clip.getClipType()
        // must not be null here.
        ClipPairingFragment clipPairingFragment = ClipPairingFragment.newInstance(
                clip.getDevice().getAddress(), clip.getClipType().getCode()
        );
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left)
                .replace(R.id.fragment, clipPairingFragment)
                .addToBackStack("pairing")
                .commit();
    }

    /**
     * Both branches finish this activity after starting the next screen, so going back from there
     * does not return to activation.
     */
    public void continueOnboarding() {
        if (PreferenceStore.isUsingAccount()) {
            Intent i = ClipWiFiActivity.createOnboardingIntent(this);
            startActivity(i);
            finish();
        } else {
            HardwareGuideActivity.start(this, 2, "onboarding");
            finish();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, R.id.menu_option_next, 0, R.string.action_next);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem next = menu.findItem(R.id.menu_option_next);
        // Case 2 only hides the item and leaves its enabled flag as it was. Any other value
        // changes nothing.
        switch (nextMenuState) {
            case 0:
                next.setEnabled(true);
                next.setVisible(true);
                break;
            case 1:
                next.setEnabled(false);
                next.setVisible(true);
                break;
            case 2:
                next.setVisible(false);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // popBackStackImmediate returns false when nothing is left to pop, so up
                // navigation from the first step closes the activity.
                boolean shouldExit = !getSupportFragmentManager().popBackStackImmediate();
                if (shouldExit) {
                    finish();
                }
                break;

            case R.id.menu_option_next:
                // Next is routed by the current fragment's type: clip two setup moves on to
                // scanning, and pairing continues onboarding. Anything else is logged and returns
                // false, so the press is reported as unhandled.
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment);
                if (current instanceof ClipTwoSetupFragment) {
                    showScanning();
                } else if (current instanceof ClipPairingFragment) {
                    continueOnboarding();
                } else {
                    timber.log.Timber.e("No action for current fragment");
                    return false;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public String getDistinctId() {
        // Returns the same fixed id on every call, independent of any account.
        return "onboarding";
    }

    /**
     * Each of these three stores a menu state and invalidates the menu so onPrepareOptionsMenu
     * runs again. Loading maps to 0 (next enabled), success to 1 (next shown but disabled) and
     * failure to 2 (next hidden).
     */
    @Override public void showLoading() {
        nextMenuState = 0;
        supportInvalidateOptionsMenu();
    }

    @Override public void showSuccess() {
        nextMenuState = 1;
        supportInvalidateOptionsMenu();
    }

    @Override public void showFailure() {
        nextMenuState = 2;
        supportInvalidateOptionsMenu();
    }

    /**
     * onShown and onActionClicked show and dismiss the Bluetooth snackbar; onError and onDismissed
     * show and dismiss the Internet one.
     */
    @Override
    public void onShown() {
        pairingPresenter.showSecondarySnackbar();
    }

    @Override
    public void onDismissed() {
        pairingPresenter.dismissSnackbar();
    }

    @Override
    public void onActionClicked() {
        pairingPresenter.dismissSecondarySnackbar();
    }

    @Override
    public void onError() {
        pairingPresenter.showSnackbar();
    }

    @Override
    public void onTimeout() {
        // A timeout goes through dismissAll instead of targeting one snackbar as the callbacks
        // above do.
        pairingPresenter.dismissAll();
    }

    @Override
    public void onPositive(int request, Bundle extra) {

    }

    @Override
    public void onNegative(int request, Bundle extra) {

    }

    private void showPairingFailedDialog() {
        // Any dialog still showing under the same tag is dismissed first, so repeated failures
        // leave one pairing-failed dialog instead of stacked copies.
        Fragment existing = getSupportFragmentManager().findFragmentByTag("pairing_failed");
        if (existing != null) {
            ((ConfirmDialogFragment) existing).dismiss();
        }

        ConfirmDialogFragment.newInstance(
                getString(R.string.pairing_failed),
                getString(R.string.pairing_failed_description),
                getString(R.string.pairing_failed_button),
                null,
                1,
                null
        ).show(getSupportFragmentManager(), "pairing_failed");
    }

    @Override
    public void onPairingFailed() {
        // The inclusive pop removes "clip_two_setup" and every entry above it, such as scanning
        // and pairing. popBackStack is queued rather than run at once, and the dialog's show
        // transaction is queued after it, so the dialog appears over the rewound screen.
        getSupportFragmentManager().popBackStack("clip_two_setup", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showPairingFailedDialog();
    }
}
