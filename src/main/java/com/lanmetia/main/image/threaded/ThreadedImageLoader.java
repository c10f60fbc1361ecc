/*
 * Image loader that prefetches every photo of a list into a memory cache using worker threads, and
 * decodes on demand the photo currently on screen. setItems replaces the pending requests and
 * counters, and start launches the workers. The workers share a priority queue, which serves the
 * oldest photo first, a disk cache and a bitmap cache. When a worker completes a request,
 * onRequestCompleted advances the progress and reloads the current photo if that was the one
 * finished. load runs a DecodeTask on a single-thread executor; the task reads the bitmap from
 * memory and posts it to the image listener.
 */
package com.lanmetia.main.image.threaded;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.lanmetia.main.image.loader.ImageLoader;
import com.lanmetia.main.image.loader.ImageRequest;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.preferences.DiskCache;
import com.lanmetia.main.session.PriorityThreadFactory;
import com.lanmetia.main.session.TaskRunner;

import timber.log.Timber;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadedImageLoader extends ImageLoader implements ImageRequest.Callback {

  /**
   * Lets stop quit the workers only after start, and only once.
   */
  boolean running = false;

  private AtomicInteger totalCount = new AtomicInteger(0);

  private AtomicInteger completedCount = new AtomicInteger(0);

  private final PriorityBlockingQueue requestQueue = new PriorityBlockingQueue();

  private final ImageWorker[] workers;

  private DiskCache diskCache;

  private LruCache memoryCache;

  private List items;

  private Photo currentImage;

  private LinkedBlockingQueue taskQueue;

  private ThreadPoolExecutor taskExecutor;

  /**
   * Lets only one prepareToDraw call run at a time in decode tasks.
   */
  private Semaphore bitmapLock;

  public ThreadedImageLoader(Context context, int threadCount) {
    bitmapLock = new Semaphore(1);
    taskQueue = new LinkedBlockingQueue();
    // One high-priority thread runs decode tasks one by one, in the order they were submitted.
    taskExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, taskQueue, new PriorityThreadFactory(Thread.MAX_PRIORITY), new ThreadPoolExecutor.DiscardOldestPolicy());

    workers = new ImageWorker[threadCount];
    // 500 * 1024 * 1024 is 524,288,000 bytes of disk cache.
    diskCache = new DiskCache(context, "NAImageCache", 500 * 1024 * 1024);
    // Without a sizeOf override each entry counts as 1, so up to 500 bitmaps are held. Every
    // removed bitmap is recycled, whether it was evicted, replaced or cleared by evictAll.
    memoryCache = new LruCache(500){
      @Override protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        recycleEntry(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
      }
      protected void recycleEntry(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        oldValue.recycle();
      }
    };
  }

  /**
   * Notifies the {@link ThreadedImageLoader} of a new full image data set.  This function will
   * clear any pending requests and enqueue all the provided images.  The {@code images} list is
   * kept in memory.
   */
  @Override
  public void setItems(List images) {
    listLoaded = true;
    this.items = images;
    // Drops pending requests; a request a worker has already taken still finishes and counts
    // toward the new totals.
    requestQueue.clear();
    resetCounters();
    enqueueAll();
  }

  @Override public void load(Photo image) {
    this.currentImage = image;

    // With more than two decode tasks waiting, they are discarded, so quick paging does not build
    // a backlog of stale photos before this one.
    if (taskQueue.size() > 2)
      taskQueue.clear();

    TaskRunner.executeWithExecutor(new DecodeTask(image), taskExecutor, new Void[0]);
  }

  @Override public void onBitmapReady(Bitmap bitmap) {
  }

  @Override
  public void start() {
    for (int i = 0; i < workers.length; i++) {
      ImageWorker worker = new ImageWorker(i, requestQueue, diskCache, memoryCache);
      workers[i] = worker;

      // Minimum priority lets prefetching give way to the UI and to the decode thread.
      worker.setPriority(Thread.MIN_PRIORITY);
      worker.start();
    }

    running = true;

    // Reports the current state right away, for example 0/N after a fresh setItems.
    notifyProgress(completedCount.get(), totalCount.get());
  }

  @Override
  public void stop() {
    if (running) {
      for (ImageWorker worker : workers) {
        worker.quit();
      }
      running = false;
    }
  }

  @Override
  public void release() {
    stop();
    requestQueue.clear();
    progressListener = null;
    imageListener = null;
    // evictAll passes each bitmap through entryRemoved, so all cached bitmaps are recycled.
    memoryCache.evictAll();
    memoryCache = null;
  }

  private void enqueueAll() {
    for (Object item : items) {
      requestQueue.put(new ImageRequest((Photo)item, this));
    }
  }

  private void resetCounters() {
    // A null list gives a total of 0.
    totalCount.set(items != null ? items.size() : 0);
    completedCount.set(0);
  }

  @Override public void onRequestCompleted(ImageRequest request) {
    // An earlier load of this photo may have found no bitmap and delivered nothing, so loading it
    // again now delivers the newly cached one.
    if (currentImage != null && request.getImage().getId().equals(currentImage.getId()))
      load(currentImage);

    // For example, the third completion out of 10 reports 3/10.
    notifyProgress(completedCount.incrementAndGet(), totalCount.get());
  }

  @Override public void onRequestRequeue(ImageRequest request) {
    // The request goes back to the place its taken time sets in the queue, not to the back.
    requestQueue.put(request);
  }


  private class DecodeTask extends com.lanmetia.main.session.BackgroundTask<Void, Void, Bitmap> {

    private Photo image;

    public DecodeTask(Photo image) {
      this.image = image;
    }

    @Override protected Bitmap doInBackground(Void... params) {
      return prepareBitmap(params);
    }

    protected Bitmap prepareBitmap(Void... params) {
      String key = image.getId();
      // A memory miss returns null and nothing is delivered; the photo is delivered later through
      // onRequestCompleted.
      Bitmap bitmap = (Bitmap) memoryCache.get(key);

      if (bitmap != null) {
        try {
          bitmapLock.acquire();
          bitmap.prepareToDraw();
        } catch (InterruptedException e) {
          Timber.e(e, "Failed to prepare bitmap in background");
          return bitmap; // would deliver either the prepared or un prepared bitmap so just log, still return
        } finally {
          bitmapLock.release();
        }
      }

      return bitmap;
    }

    @Override public void onPostExecute(Bitmap bitmap) {
      deliverBitmap(bitmap);
    }

    public void deliverBitmap(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      // A missing bitmap produces no callback.
      if (bitmap != null)
        notifyImageLoaded(image, bitmap);
    }
  }
}
