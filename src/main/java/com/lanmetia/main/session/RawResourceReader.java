/*
 * Reads a raw resource into a string and capitalizes text for display. read decodes the stream as
 * UTF-8, always closes the reader, and reports read failures as an unchecked
 * Resources.NotFoundException.
 */
package com.lanmetia.main.session;

import android.content.res.Resources;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class RawResourceReader {

    /**
     * The whole raw resource as UTF-8 text.
     */
    public static String read(int rawId, Resources resources) {
        // openRawResource itself throws Resources.NotFoundException for an unknown id, before any
        // reader exists.
        Reader reader = new InputStreamReader(resources.openRawResource(rawId), Charsets.UTF_8);
        try {
            return CharStreams.toString(reader);
        } catch (IOException e) {
            // The IOException is replaced rather than chained, so only the resource id reaches the
            // caller.
            throw new Resources.NotFoundException("Cannot read raw resource " + rawId);
        } finally {
            // Closing in finally runs on both success and failure. A failure while closing is
            // ignored, so it cannot replace the result or an exception already thrown.
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The text with its first letter upper-case, as a long date starts its line.
     */
    public static String formatText(String text) {
        // Only the first character changes: "hello world" becomes "Hello world", and null is
        // returned as null.
        return org.apache.commons.lang3.StringUtils.capitalize(text);
    }
}
