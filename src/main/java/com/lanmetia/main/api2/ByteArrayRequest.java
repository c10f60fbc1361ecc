/*
 * Fetches raw bytes from an absolute URL and passes them unchanged to the listener. It extends
 * Volley's Request directly, so unlike ApiRequest it adds no Authorization or Accept header and
 * keeps Volley's default retry policy.
 */
package com.lanmetia.main.api2;

public class ByteArrayRequest extends com.android.volley.Request {
	private final com.android.volley.Response.Listener listener;

	public ByteArrayRequest(String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
		// Method 0 is Volley's GET; caching is turned off below, so every fetch goes to the
		// network.
		super(0, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected com.android.volley.Response parseNetworkResponse(com.android.volley.NetworkResponse response) {
		return com.android.volley.Response.success(response.data, getCacheEntry());
	}

	@Override
	protected void deliverResponse(Object response) {
		deliverBytes((byte[])response);
	}

	@Override
	public com.android.volley.Request.Priority getPriority() {
		// LOW lets queued requests with a higher priority be dispatched first.
		return com.android.volley.Request.Priority.LOW;
	}

	/**
	 * Subclasses can override this to change delivery; the listener must not be null.
	 */
	protected void deliverBytes(byte[] response) {
		listener.onResponse(response);
	}
}
