package com.lanmetia.main.api;

import com.a.a.a.f;
import com.g.b.r;
import com.g.b.s;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A {@link f} that opens its connections through the given {@link s}.
 */
public class OkHttpUrlFactory extends f
{
    private final s client;

    /**
     * Creates a factory with a default client.
     */
    public OkHttpUrlFactory()
    {
        this(new s(new r()));
    }

    /**
     * Creates a factory using the supplied client.
     *
     * @param client the client that opens the connections; must not be null.
     */
    public OkHttpUrlFactory(s client)
    {
        // Checked here so a null client fails at construction, not on the first connection.
        if (client == null)
        {
            throw new NullPointerException("Client must not be null.");
        }
        this.client = client;
    }

    /**
     * Every URL is opened through the stored client.
     */
    @Override protected HttpURLConnection a(URL url)
    {
        return client.a(url);
    }
}
