package com.lanmetia.main.api;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A {@link HurlStack} that opens its connections through the given {@link OkUrlFactory}.
 */
public class OkHttpUrlFactory extends HurlStack
{
    private final OkUrlFactory client;

    /**
     * Creates a factory with a default client.
     */
    public OkHttpUrlFactory()
    {
        this(new OkUrlFactory(new OkHttpClient()));
    }

    /**
     * Creates a factory using the supplied client.
     *
     * @param client the client that opens the connections; must not be null.
     */
    public OkHttpUrlFactory(OkUrlFactory client)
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
    @Override protected HttpURLConnection createConnection(URL url)
    {
        return client.open(url);
    }
}
