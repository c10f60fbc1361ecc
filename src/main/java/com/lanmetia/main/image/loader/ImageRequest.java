/*
 * Queued request for one photo, ordered by taken time, so a priority queue gives the oldest photo
 * first; finish and retry hand the request back to its callback.
 */
package com.lanmetia.main.image.loader;

import com.lanmetia.main.model.Photo;

public class ImageRequest implements Comparable {

  private Photo image;
  private Callback callback;

  @Override public int compareTo(Object other) {
    ImageRequest o = (ImageRequest) other;
    return compareByTime(o);
  }

  public ImageRequest(Photo image, Callback callback) {
    this.image = image;
    this.callback = callback;
  }

  public Photo getImage() {
    return image;
  }

  public void finish() {
    callback.onRequestCompleted(this);
  }

  public void retry() {
    callback.onRequestRequeue(this);
  }

  public int compareByTime(ImageRequest o) {
    long mine = image.getTakenAt().getTime();
    long yours = o.image.getTakenAt().getTime();
    // Returns -1, 0 or 1 rather than subtracting, which avoids turning a long difference into an
    // int.
    return mine > yours ? 1 : mine < yours ? -1 : 0;
  }

  public interface Callback {
    void onRequestCompleted(ImageRequest request);
    void onRequestRequeue(ImageRequest request);
  }
}
