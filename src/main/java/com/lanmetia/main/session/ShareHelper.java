package com.lanmetia.main.session;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;

import java.util.ArrayList;

/**
 * Helper for social sharing.
 */
public class ShareHelper {

    private static final String[] socialPackages = {
            "com.google.android.apps.plus",
            "com.instagram.android",
            "com.twitter.android",
    };

    private static final String[] gmailPackages = {
            "com.google.android.gm",
    };

    /**
     * Get the default share text based on the package name of the target application.
     *
     * @param packageName String
     * @return String
     */
    public static String getShareText(String packageName) {
        // Packages in socialPackages get a hashtag and Gmail gets a longer line of text. Any other
        // package, or a null name, gets null, so callers must handle a null result.
        for (String str: socialPackages) {
            if (str.equals(packageName)) {
                return "#vantorcam";
            }
        }

        for (String str: gmailPackages) {
            if (str.equals(packageName)) {
                return "Photos taken with a Vantor Cam\nGet yours at http://vantor.example";
            }
        }

        return null;
    }

    /**
     * Get the MIME type of the file represented by the URI.
     *
     * @param uri Uri
     * @return String
     */
    public static String getMimeType(@NonNull Uri uri) {
        // The extension is taken from the URI string. getMimeTypeFromExtension returns null when
        // that extension is missing or not in the map.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Get the common MIME type(* for portions which are mixed) of the files in the list.
     *
     * @param uris ArrayList<Uri>
     * @return String
     */
    public static String getCommonMimeType(@NonNull ArrayList<Uri> uris) {
        String firstMime = getMimeType(uris.get(0));
        if (firstMime == null) {
            firstMime = "*/*";
        }
        String firstMainType = getMainType(firstMime);
        String firstSubType = getSubType(firstMime);

        // The loop starts again at the first URI, which always matches itself and changes nothing.
        for (Uri uri: uris) {
            String mime = getMimeType(uri);
            if (mime == null) {
                mime = "*/*";
            }
            String mainType = getMainType(mime);
            String subType = getSubType(mime);

            // Once a half becomes "*", it stays "*", because "*" never equals a real type.
            if (!firstMainType.equals(mainType)) {
                firstMainType = "*";
            }

            if (!firstSubType.equals(subType)) {
                firstSubType = "*";
            }

            // When both halves are wildcards, later URIs can't change the result, so the loop
            // stops early.
            if (firstMainType.equals("*") && firstSubType.equals("*")) {
                break;
            }
        }

        return firstMainType + "/" + firstSubType;
    }

    /**
     * Get the main type of a MIME type string.
     *
     * @param mime String
     * @return String
     */
    public static String getMainType(@NonNull String mime) {
        // For a string without '/', split returns a one-element array, so this returns the whole
        // string.
        String[] mimeParts = mime.split("/");
        return mimeParts[0];
    }

    /**
     * Get the sub type of a MIME type string.
     *
     * @param mime String
     * @return String
     */
    public static String getSubType(@NonNull String mime) {
        // The input must contain '/'. Without it, index 1 is out of bounds.
        String[] mimeParts = mime.split("/");
        return mimeParts[1];
    }

    /**
     * Translate the MIME's main type to a media kind.
     *
     * @param mime String
     * @return String
     */
    public static String getMediaKind(@NonNull String mime) {
        String mainType = getMainType(mime);
        String mediaKind;

        // "*" and any unrecognised main type both map to the mixed kind.
        switch (mainType) {
            case "image":
                mediaKind = "photo";
                break;
            case "video":
                mediaKind = "video";
                break;
            case "*":
            default:
                mediaKind = "photoandvideo";
                break;
        }

        return mediaKind;
    }

    /**
     * Get the appropriate sharing message by evaluating the MIME's main type.
     *
     * @param mime  String
     * @param count int
     * @return String
     */
    public static String getSharingMessage(@NonNull String mime, int count) {
        String mainType = getMainType(mime);
        String message;

        // Images and videos use plural resources chosen by count, and count also fills the format
        // argument. Mixed media uses a single string whose only argument is count.
        switch (mainType) {
            case "image":
                message = NarrativeApplication.getInstance().getResources()
                        .getQuantityString(R.plurals.sharing_photos, count, count);
                break;
            case "video":
                message = NarrativeApplication.getInstance().getResources()
                        .getQuantityString(R.plurals.sharing_videos, count, count);
                break;
            case "*":
            default:
                message = NarrativeApplication.getInstance().getResources()
                        .getString(R.string.sharing_photos_and_videos, count);
                break;
        }

        return message;
    }
}
