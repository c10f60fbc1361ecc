/*
 * Base class for image loaders. Subclasses supply the item list, start and stop their work and
 * load single photos. The base holds the listeners and posts progress and loaded-image events to
 * the main thread, so listeners run on the UI thread even when a worker thread notifies them.
 */
package com.lanmetia.main.image.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lanmetia.main.model.Photo;

import java.util.List;

public abstract class ImageLoader {

  protected Handler mainHandler = new Handler(Looper.getMainLooper());

  protected ProgressListener progressListener;
  protected ImageLoadListener imageListener;

  /**
   * Set to true by a subclass once it has received its items.
   */
  protected boolean listLoaded = false;

  protected void notifyProgress(final int progress, final int total) {
    mainHandler.post(new Runnable() {
      @Override public void run() {
        // The listener is read when the runnable runs, so one cleared after posting gets nothing.
        if (progressListener != null) progressListener.onProgress(progress, total);
      }
    });
  }

  protected void notifyImageLoaded(final Photo image, final Bitmap bitmap) {
    mainHandler.post(new Runnable() {
      @Override public void run() {
        if (imageListener != null) imageListener.onImageLoaded(image, bitmap);
      }
    });
  }

  public abstract void start();
  public abstract void load(Photo image);
  public abstract void onBitmapReady(Bitmap bitmap);
  public abstract void setItems(List items);

  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  public void setImageListener(ImageLoadListener imageListener) {
    this.imageListener = imageListener;
  }

  public abstract void stop();
  public abstract void release();

}
