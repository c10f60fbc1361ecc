/*
 * Static helpers around AccountManager: checking for, reading and removing accounts of the app's
 * account type, clearing the moment disk cache and Glide's photo cache, and offering the device's
 * e-mail-like account names for an input dropdown. Account lookups use the application instance,
 * while the cache and adapter helpers take the caller's context.
 */
package com.lanmetia.main.session;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.preferences.DiskCache;

import timber.log.Timber;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Static helpers for the app's own account type, "com.lanmetia.main", and for its caches.
 */
public class AccountUtils {

    private static final String TAG = AccountUtils.class.getSimpleName();


    public static boolean hasAccount() {
        return AccountManager.get(NarrativeApplication.getInstance()).getAccountsByType("com.lanmetia.main").length >= 1;
    }

    public static Account getAccount() {
        // The manager is queried twice, once in hasAccount and once here; when several accounts of
        // the type exist the first returned is used, and null means none.
        if (hasAccount()) {
            AccountManager manager = AccountManager.get(NarrativeApplication.getInstance());
            Account[] accounts = manager.getAccountsByType("com.lanmetia.main");
            return accounts[0];
        } else {
            return null;
        }
    }

    public static void removeAccounts() {
        AccountManager manager = AccountManager.get(NarrativeApplication.getInstance());
        Account[] accounts = manager.getAccountsByType("com.lanmetia.main");

        for (Account account : accounts) {
            // removeAccount is started with no callback or handler and its result is not awaited,
            // so accounts may still be listed right after this returns.
            manager.removeAccount(account, null, null);
        }
    }

    public static void clearCache(Context context) {
        DiskCache cache = new DiskCache(context, "MomentCache", 524288000);
        try {
            cache.clear();
        } catch (Exception e) {
            Timber.e(e, "Failed to clear cache");
        }
        File cacheDir = Glide.getPhotoCacheDir(context);
        if (cacheDir.isDirectory()) {
            // Only direct entries are deleted; File.delete returns false for a non-empty subfolder
            // and leaves it in place.
            for (File file : cacheDir.listFiles()) {
                file.delete();
            }
        }
    }

    public static ArrayAdapter getEmailAdapter(Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        // The set drops duplicate names, such as one address registered under two account types,
        // and HashSet gives the dropdown no fixed order.
        Set<String> emailSet = new HashSet<String>();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emailSet.add(account.name);
            }
        }
        return new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, emailSet.toArray(new String[emailSet.size()]));
    }

}
