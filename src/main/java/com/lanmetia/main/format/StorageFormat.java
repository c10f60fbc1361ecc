/*
 * Builds a storage summary from a StorageInfo's available and total byte counts, converts each to
 * decimal gigabytes and fills them into localized string resources.
 */
package com.lanmetia.main.format;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanmetia.main.R;
import com.lanmetia.main.bluetooth.model.StorageInfo;

public class StorageFormat {
    @NonNull
    public static CharSequence formatStorage(Context context, @NonNull StorageInfo storage) {
        // Dividing by 1e9 gives decimal gigabytes, so 16,000,000,000 bytes becomes 16.0 before
        // formatting.
        double available = ((double)storage.getAvailableBytes()) / 1e9;
        double total = (double)((double) storage.getTotalBytes()) / 1e9;

        String missing = context.getString(R.string.value_missing);
        // A count of exactly zero shows the missing-value placeholder instead of a size, for
        // available and total alike.
        String availableStr = available == 0 ? missing : context.getString(R.string.storage_formated_gb_text, available);
        String totalStr = total == 0 ? missing : context.getString(R.string.storage_formated_gb_text, total);

        return context.getString(R.string.storage_text, availableStr, totalStr);
    }
}
