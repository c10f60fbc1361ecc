/*
 * Callback through which an image loader hands over a photo's decoded bitmap.
 */
package com.lanmetia.main.image.loader;

import android.graphics.Bitmap;

import com.lanmetia.main.model.Photo;

public interface ImageLoadListener {
  void onImageLoaded(Photo photo, final Bitmap bitmap);
}
