/*
 * Checked throwable whose message names the moment, the missing rendition and the photo.
 */
package com.lanmetia.main.exception;

public class MissingRenderException extends Throwable {

    public MissingRenderException(String momentId, String photoId, String rendition) {
        // The message fills in the moment, then the rendition, then the photo.
        super(String.format("Moment %s is missing render %s for photo %s", momentId, rendition, photoId));
    }
}
