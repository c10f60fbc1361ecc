/*
 * Registers an account with AccountManager, opens SettingsActivity and walks the sign-out flow.
 * Clicking the Sign out cell shows a ConfirmDialogFragment, confirming through onPositive adds a
 * LogoutFragment, and the test then polls the shadow activity until the intro activity has been
 * started. Finally it checks that the account is gone and that settings is finishing.
 */
package com.lanmetia.main.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.intro.IntroActivity;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.session.AccountUtils;
import com.lanmetia.main.ui.LogoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void signOutCellAsksFirstThenRemovesTheAccountAndOpensTheIntro() throws Exception {
        // An account has to exist so that its removal can be seen through AccountUtils.hasAccount
        // at the end.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ann@example.com", "com.lanmetia.main"), "", null);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        ViewGroup cells = (ViewGroup) activity.findViewById(R.id.settings_container);
        View signOut = null;
        // Scans every cell and keeps the last one titled Sign out; if none matches, signOut stays
        // null and the click throws.
        for (int i = 0; i < cells.getChildCount(); i++) {
            TextView title = (TextView) cells.getChildAt(i).findViewById(R.id.title);
            if (title != null && "Sign out".contentEquals(title.getText())) {
                signOut = cells.getChildAt(i);
            }
        }
        signOut.performClick();
        // Runs posted main-thread work so the dialog's fragment transaction is committed before
        // the lookup by tag.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("delete_dialog")
                instanceof ConfirmDialogFragment);

        // Calls the confirm callback directly instead of clicking the dialog's button.
        activity.onPositive(1, null);
        ShadowLooper.idleMainLooper();
        boolean loggingOut = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The |= keeps the flag true once any fragment matches, whatever follows in the list.
            loggingOut |= fragment instanceof LogoutFragment;
        }
        assertTrue(loggingOut);

        Intent next = null;
        // Logout finishes asynchronously, so the loop sleeps 10 ms and idles up to 500 times,
        // about 5 seconds, before next may be read.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountUtils.hasAccount());
        assertTrue(activity.isFinishing());
    }
}
