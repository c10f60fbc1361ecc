/*
 * Downloads every photo of a list into a DiskCache using a pool of low-priority DownloadWorker
 * threads, and decodes cached photos into Bitmaps on a single high-priority executor thread.
 * setItems fills a PriorityBlockingQueue with one ImageRequest per photo, start spawns the workers
 * that drain it, and the ImageRequest.Callback methods count completions and put retried requests
 * back. A load for a photo that is not cached yet yields no bitmap; when that photo's request
 * later completes, the load runs again. Bitmaps handed back through onBitmapReady are pooled and
 * reused as decode targets.
 */
package com.lanmetia.main.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.Pools;

import com.lanmetia.main.image.loader.ImageLoader;
import com.lanmetia.main.image.loader.ImageRequest;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.preferences.DiskCache;
import com.lanmetia.main.session.BackgroundTask;
import com.lanmetia.main.session.PriorityThreadFactory;
import com.lanmetia.main.session.TaskRunner;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotoLoader extends ImageLoader implements ImageRequest.Callback
{
	boolean running = false;
	
	private List photos;
	private Photo pendingPhoto;
	
	private AtomicInteger totalCount = new AtomicInteger(0);
	private AtomicInteger completedCount = new AtomicInteger(0);
	
	/**
	 * Shared by all workers; requests come out in ImageRequest's own ordering, not in insertion
	 * order.
	 */
	private final PriorityBlockingQueue requestQueue = new PriorityBlockingQueue();
	private final DownloadWorker[] workers;
	
	private LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
	/**
	 * One worker thread, so decode tasks run one at a time; taskQueue is unbounded.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, taskQueue, new PriorityThreadFactory(Thread.MAX_PRIORITY), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	private DiskCache diskCache;
	private Semaphore semaphore = new Semaphore(1);
	private Pools.SynchronizedPool bitmapPool;
	
	public PhotoLoader(Context context, int threadPoolSize)
	{
		workers = new DownloadWorker[threadPoolSize];
		bitmapPool = new Pools.SynchronizedPool(10);
		diskCache = new DiskCache(context, "NAImageCache", 500 * 1024 * 1024);
	}
	
	@Override
	public void setItems(List items)
	{
		listLoaded = true;
		photos = items;
		
		// Requests still waiting from a previous list are dropped before the new list is queued;
		// items must be non-null because enqueueRequests iterates it.
		requestQueue.clear();
		resetCounters();
		enqueueRequests();
	}
	
	@Override
	public void load(Photo photo)
	{
		pendingPhoto = photo;
		// With three loads waiting, a fourth call clears all three and queues only itself, so the
		// newest request is not stuck behind stale ones.
		if(taskQueue.size() > 2)
			taskQueue.clear();
		TaskRunner.executeWithExecutor(new LoadPhotoTask(photo), executor, new Void[0]);
	}
	
	@Override
	public void onBitmapReady(Bitmap bitmap)
	{		
		// The pool keeps at most 10 bitmaps; past that, release does not keep the bitmap.
		bitmapPool.release(bitmap);
	}
	
	@Override
	public void start()
	{
		// Each call creates and starts a new thread for every slot, replacing the references held
		// in workers.
		for(int i = 0; i < workers.length; i++)
		{
			DownloadWorker worker = new DownloadWorker(i, requestQueue, diskCache);
			workers[i] = worker;
			workers[i].setPriority(Thread.MIN_PRIORITY);
			workers[i].start();
		}
		running = true;
		// Reports the current counters at once, so a listener sees progress before any request
		// completes.
		notifyProgress(completedCount.get(), totalCount.get());
	}
	
	@Override
	public void stop()
	{
		// Before start the workers array holds only nulls, so the running flag guards the loop.
		if(running)
		{
			for(DownloadWorker worker: workers)
				worker.requestQuit();
			running = false;
		}
	}
	
	@Override
	public void release()
	{
		stop();
		requestQueue.clear();
		progressListener = null;
		imageListener = null;
		
		drainBitmapPool();
	}
	
	private void drainBitmapPool()
	{
		Bitmap bitmap;
		do
		{
			// acquire returns null once the pool is empty, which ends the loop.
			bitmap = (Bitmap) bitmapPool.acquire();
			if(bitmap != null)
				bitmap.recycle();
		}
		while(bitmap != null);
	}
	
	private void enqueueRequests()
	{
		for(Object item: photos)
		{
			requestQueue.put(new ImageRequest((Photo) item, this));
		}
	}
	
	private void resetCounters()
	{
		totalCount.set(photos != null ? photos.size() : 0);
		completedCount.set(0);
	}
	
	@Override
	public void onRequestCompleted(ImageRequest request)
	{
		// The photo whose load found nothing in the cache has now been downloaded, so its load is
		// run again.
		if(pendingPhoto != null && request.getImage().getId().equals(pendingPhoto.getId()))
			load(pendingPhoto);
		// incrementAndGet because completions arrive from several worker threads.
		notifyProgress(completedCount.incrementAndGet(), totalCount.get());
	}
	
	@Override
	public void onRequestRequeue(ImageRequest request)
	{
		requestQueue.put(request);
	}
	
	private class LoadPhotoTask extends BackgroundTask<Void, Void, Bitmap>
	{
		private Photo photo;
		
		public LoadPhotoTask(Photo photo)
		{
			this.photo = photo;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params)
		{
            // Null when the photo is not cached yet; the task then returns null and onPostExecute
            // notifies nobody.
            byte[] data = diskCache.get(photo.getId());
			Bitmap bitmap = null;
			
			if(data != null)
			{
				// Null when the pool is empty, in which case decoding allocates a new bitmap.
				Bitmap reusable = (Bitmap) bitmapPool.acquire();
                
                try
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    options.inBitmap = reusable;

                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
                catch(IllegalArgumentException e)
                {
                    // BitmapFactory throws IllegalArgumentException when the pooled bitmap cannot
                    // hold the decoded image, so the decode is repeated without inBitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;

                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
			}
			
			return bitmap;
		}
		
		@Override
		public void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);

			if(bitmap != null)
			{
				notifyImageLoaded(photo, bitmap);
			}
		}
	}
}
