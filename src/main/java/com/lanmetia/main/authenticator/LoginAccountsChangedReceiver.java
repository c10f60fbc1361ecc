/*
 * Listens for the platform's account-changed broadcast and, when the app no longer has an account,
 * starts UserPurgeService to wipe local user data. Broadcasts with any other action are ignored. A
 * change that still leaves an account in place does nothing.
 */
package com.lanmetia.main.authenticator;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmetia.main.session.AccountUtils;

/**
 * Starts purging all user data and local cache when the account has been logged out. The purge
 * itself runs in UserPurgeService.
 */
public class LoginAccountsChangedReceiver extends BroadcastReceiver {

    private static final String TAG = LoginAccountsChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isOtherAction(intent)) {
            return;
        }

        timber.log.Timber.d("Received intent: %s", intent);

        if (isNotLoggedIn()) {
            startUserPurge(context);
        }
    }

    private boolean isOtherAction(Intent intent) {
        // The constant is on the left, so a null action counts as another action instead of
        // throwing.
        return !AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(intent.getAction());
    }

    private boolean isNotLoggedIn() {
        return !AccountUtils.hasAccount();
    }

    private void startUserPurge(Context context) {
        context.startService(UserPurgeService.createIntent(context));
    }
}
