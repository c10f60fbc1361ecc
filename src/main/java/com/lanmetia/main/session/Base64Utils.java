/*
 * Converts bitmaps and strings to and from Base64 text using Android's Base64 with DEFAULT flags
 * and the platform's default charset for string bytes.
 */
package com.lanmetia.main.session;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class Base64Utils {

    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 90, so any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        byte[] bytes = stream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static String decode(String base64String) {
        if (TextUtils.isEmpty(base64String)) {
            // Null or empty input yields an empty string rather than an exception.
            return "";
        } else {
            byte[] decoded = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
            return new String(decoded);
        }
    }

    public static String encode(String str) {
        String result = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        // DEFAULT output ends with a line break, which trim removes; breaks inside long output
        // remain.
        result = result.trim();
        return result;
    }

}
