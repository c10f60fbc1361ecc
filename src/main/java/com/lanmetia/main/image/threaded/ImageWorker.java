/*
 * Background thread that takes image requests from a shared blocking queue and makes sure each
 * photo's bitmap ends up in the shared memory cache. It checks the memory cache first, then the
 * disk cache, and otherwise downloads the image over HTTP, saves it to disk and decodes it from
 * there. Each path that succeeds calls finish, and failed downloads call retry, which puts the
 * request back in the queue. quit sets a flag and interrupts the thread. An interrupt while a
 * request is held puts that request back, and the thread exits only when quit was requested.
 */
package com.lanmetia.main.image.threaded;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lanmetia.main.image.loader.ImageRequest;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.preferences.DiskCache;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.util.concurrent.BlockingQueue;

public class ImageWorker extends Thread {

  /**
   * volatile so that run, woken by the interrupt, sees the flag set by another thread.
   */
  private volatile boolean quitRequested = false;
  private int workerId;
  private BlockingQueue requestQueue;
  private DiskCache diskCache;
  private LruCache memoryCache;
  private OkHttpClient httpClient;

  public ImageWorker(int id, BlockingQueue requestQueue, DiskCache storage, LruCache memoryCache) {
    workerId = id;
    this.requestQueue = requestQueue;
    diskCache = storage;
    this.memoryCache = memoryCache;

    httpClient = new OkHttpClient();
  }

  @Override
  public void run() {
    log("Starting up...");

    while (true) {
      ImageRequest request = null;
      try {
        log("Checking queue for requests");
        // Blocks until a request arrives; an interrupt here leaves request null, so nothing is put
        // back.
        request = (ImageRequest) requestQueue.take();

        log("Got request (remaining: " + requestQueue.size() + ")");

        Bitmap bitmap = (Bitmap) memoryCache.get(request.getImage().getId());
        if (bitmap != null) {
          // A memory hit needs no work beyond preparing the bitmap for drawing.
          bitmap.prepareToDraw();
          request.finish();
          continue;
        }

        // A file already on disk is decoded into memory without any network call.
        if (diskCache.contains(request.getImage().getId())) {
          decodeFromDiskCache(request.getImage());
          request.finish();
          continue;
        }

        try {
          Response response = httpClient.newCall(new Request.Builder()
              .url(request.getImage().getUrl())
              .build()
          ).execute();

          InputStream inputStream = null;
          try {
            inputStream = response.body().byteStream();
            // The continue still runs the finally, so the body stream is closed before the request
            // is retried.
            if (!response.isSuccessful()) { // not successful
              // When isSuccessful() is false, nothing is cached and the request is retried.
              request.retry();
              continue;
            }
            // The body is stored on disk first and then decoded from that copy, so the disk and
            // memory caches hold the same image.
            diskCache.put(request.getImage().getId(), inputStream);
          } finally {
            if (inputStream != null) inputStream.close();
          }
          decodeFromDiskCache(request.getImage());
          request.finish();

        } catch (MalformedURLException e) {
          Timber.e(e, "Failed to download photo");
          request.retry();
        } catch (IOException e) {
          // Turns an interrupted read into the outer InterruptedException path, so the request
          // goes back in the queue and quitRequested is checked.
          if (e instanceof InterruptedIOException)
            throw new InterruptedException("IO was interrupted");
          request.retry();
        }
      } catch (InterruptedException ex) {
        // Puts back the request this worker held, so it is not lost when the worker stops.
        if (request != null) requestQueue.add(request);
        if (quitRequested) {
          log("Interrupted and destined to quit. Quitting.");
          return;
        }
        log("Interrupted and not destined to quit. Continuing.");
      }
    }
  }

  public void decodeFromDiskCache(Photo photo) {
    byte[] data = diskCache.get(photo.getId());
    decodeAndCache(photo, data);
  }

  public void decodeAndCache(Photo photo, byte[] inputStream) {
    // Missing data, for example a key no longer on disk, leaves the memory cache unchanged.
    if (inputStream == null) return;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Decodes at full resolution; a value of 1 means no subsampling.
    options.inSampleSize = 1;
    options.inPurgeable = true;
    options.inInputShareable = true;
    Bitmap bitmap = BitmapFactory.decodeByteArray(inputStream, 0, inputStream.length, options);
    // undecodable data yields no bitmap, which the cache cannot hold
    if (bitmap != null)
      memoryCache.put(photo.getId(), bitmap);
  }

  public void quit() {
    quitRequested = true;
    interrupt();
  }

  private void log(String msg) {
    Timber.v("Worker #%d: %s", workerId, msg);
  }

}
