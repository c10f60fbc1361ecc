/*
 * A download thread that loops taking ImageRequests from a shared blocking queue and stores each
 * image's bytes in the DiskCache under the image id. A cache hit or a stored download ends in
 * finish(), and an I/O failure ends in retry(). Interruption is the only way out: requestQuit sets
 * a flag and interrupts, the worker puts back any request it was holding, and it returns only when
 * the flag is set.
 */
package com.lanmetia.main.imageloader;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lanmetia.main.image.loader.ImageRequest;
import com.lanmetia.main.preferences.DiskCache;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.util.concurrent.BlockingQueue;

public class DownloadWorker extends Thread
{
	/**
	 * Written by the thread calling requestQuit and read by the worker, hence volatile; it is set
	 * before interrupt() so the worker sees it when the interrupt lands.
	 */
	private volatile boolean quitting = false;
	private OkHttpClient client;
	private int workerId = 0;
	private BlockingQueue queue;
	private DiskCache cache;
	
	public DownloadWorker(int id, BlockingQueue queue, DiskCache cache)
	{
		super();
		workerId = id;
		this.queue = queue;
		this.cache = cache;
		client = new OkHttpClient();
	}
	
	public void run()
	{
		log("Starting up...");
		
		do
		{
			ImageRequest request = null;
			try
			{
				log("Checking queue for requests");
				// Blocks until a request is available; an interrupt while waiting throws with
				// request still null, so nothing is re-added.
				request = (ImageRequest) queue.take();
				
				log("Got request (remaining: " + queue.size() + ")");
				if(cache.contains(request.getImage().getId()))
				{
					request.finish();
					continue;
				}
				
				try
				{
					Response response = client.newCall(new Request.Builder().url(request.getImage().getUrl()).build()).execute();
					InputStream inputStream = null;

                    try
                    {
                        inputStream = response.body().byteStream();
                        // Non-2xx codes become an IOException so they take the same retry path as
                        // network errors.
                        if(!response.isSuccessful())
                            throw new IOException("Unexpected response code " + response.code());
                        cache.put(request.getImage().getId(), inputStream);
                    }
                    finally
                    {
                        if(inputStream != null)
                            inputStream.close();
                    }
					request.finish();
				}
				catch(MalformedURLException e)
				{
					// MalformedURLException is an IOException, so this clause must stay before the
					// general one; only this case is logged.
					Timber.e(e, "Failed to download photo");
					request.retry();
				}
				catch(IOException e)
				{
					// Interrupted I/O is rethrown as InterruptedException so the outer handler
					// re-adds the request and checks the quit flag instead of retrying.
					if(e instanceof InterruptedIOException)
						throw new InterruptedException("IO was interrupted");

					request.retry();
				}
			}
			catch(InterruptedException e)
			{
				// ImageRequest was taken from queue but not yet executed. Put it back so we don't lose it.
				if(request != null)
					queue.add(request);
				
				if(quitting)
				{
					log("Interrupted and destined to quit. Quitting.");
					return;
				}
				else
				{
					log("Interrupted and not destined to quit. Continuing.");
				}
			}
		}
		while(true);
	}
	
	public void requestQuit()
	{
		quitting = true;
		interrupt();
	}
	
	private void log(String message)
	{
		Timber.v("Worker #%d: %s", workerId, message);
	}
}
