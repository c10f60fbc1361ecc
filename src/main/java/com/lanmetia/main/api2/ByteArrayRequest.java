package com.lanmetia.main.api2;

/**
 * Hands the raw response bytes to the listener with no JSON handling. Subclasses can override
 * deliverBytes.
 */
public class ByteArrayRequest extends com.a.a.k {
	private final com.a.a.m.b_2 listener;

	public ByteArrayRequest(String url, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
		super(0, url, errorListener);
		this.listener = listener;
		a(false);
	}

	@Override
	protected com.a.a.m a(com.a.a.i response) {
		return com.a.a.m.a(response.b, f());
	}

	@Override
	protected void b(Object response) {
		deliverBytes((byte[])response);
	}

	@Override
	public com.a.a.k.a_2 s() {
		return com.a.a.k.a_2.LOW;
	}

	protected void deliverBytes(byte[] response) {
		// Unlike ApiRequest, the listener is not null-checked here.
		listener.a(response);
	}
}
