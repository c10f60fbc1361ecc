package com.lanmetia.main.caption;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lanmetia.main.R;

/***************************************************************************************************
 * Validates the contents of a moment caption.
 **************************************************************************************************/
public class CaptionValidator {

    /**
     * Holds the result for the latest caption only; it is false until setCaption is first called.
     */
    private boolean tooLong;

    /**
     * Set a new caption to be validated.
     *
     * @param caption The caption text to validate.
     * @return This validator (for chaining).
     */
    public CaptionValidator setCaption(@NonNull String caption) {
        // Counts UTF-16 chars, not code points. Exactly 140 passes and 141 fails; this must match
        // the 140 in the error message.
        tooLong = caption.length() > 140;
        return this;
    }

    /**
     * Determine if the caption is too long.
     *
     * @return True if the caption is too long, false otherwise.
     */
    public boolean isTooLong() {
        return tooLong;
    }

    /**
     * Show a warning toast describing any validation errors.
     *
     * @param context The application context.
     */
    public void showWarning(Context context) {
        Toast.makeText(context, getErrorMessage(context), Toast.LENGTH_SHORT).show();
    }

    /**
     * Get a short message describing any validation errors.
     *
     * @param context The application context.
     * @return A localized validation error message or null if validation succeeded.
     */
    @Nullable
    public String getErrorMessage(Context context) {
        // Returns null whenever the last caption passed.
        return tooLong ? context.getString(R.string.caption_too_long, 140) : null;
    }

}
