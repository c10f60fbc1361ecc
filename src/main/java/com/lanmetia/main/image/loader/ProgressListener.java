/*
 * Receives the number of completed images and the total count.
 */
package com.lanmetia.main.image.loader;

public interface ProgressListener {
  void onProgress(int progress, int total);
}
