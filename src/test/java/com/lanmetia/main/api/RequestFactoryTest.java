/*
 * Tests RequestFactory against a JDK HttpServer on a free loopback port rather than the fake
 * backend. setUp starts the server and points the API endpoint at it. Its one handler records the
 * method, path, headers and body of whatever arrives, then answers with answerStatus and
 * answerBody. Each test sets the answer, calls one factory method with listeners that store the
 * result or the error, and calls await, which pumps the main looper until one fires. The recorded
 * request and the parsed result are then asserted.
 */
package com.lanmetia.main.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.FeedPage;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.AppSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sends the app's own requests through RequestFactory (Volley over OkHttp) to a local HTTP endpoint
 * and checks what arrives there and what the listeners get back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RequestFactoryTest.ApiOnlyApplication.class)
public class RequestFactoryTest {

    /** The API layer needs only the application instance and Joda's zones, not the rest of the start. */
    public static class ApiOnlyApplication extends NarrativeApplication {
        /**
         * Replaces the full application start, so only Joda time zones are initialised.
         */
        @Override
        public void onCreate() {
            net.danlew.android.joda.JodaTimeAndroid.init(this);
        }
    }

    /**
     * Canned JSON in the shape the parsers read; MOMENT embeds USER, so the parsed moment and
     * comment share one author.
     */
    private static final String USER = "{\"uuid\":\"u1\",\"full_name\":\"Ann Lee\",\"avatar\":{\"src\":\"http://127.0.0.1/a.png\"}}";
    private static final String MOMENT = "{\"type\":\"moment\",\"uuid\":\"m1\",\"updated\":\"2016-05-01T10:20:30.123456+0000\","
            + "\"user\":" + USER + ",\"likes\":{\"count\":0,\"users\":[]},\"comments\":{\"count\":0,\"latest\":[]},"
            + "\"tagged_users\":{\"count\":0,\"users\":[]},\"shared_to\":{\"groups\":{\"count\":0,\"results\":[]}},\"caption\":\"Picnic\"}";

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String method, path, authorization, accept, contentType, body;
    /**
     * Status and body of the next answer; a test changes them before it sends its request.
     */
    private volatile int answerStatus = 200;
    private volatile String answerBody = "{}";
    /**
     * Filled by the listeners on the main looper; await watches them.
     */
    private Object result;
    private VolleyError error;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back below to build the endpoint.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the latest request is kept; each test sends one, and a later request would
                // overwrite it.
                method = exchange.getRequestMethod();
                path = exchange.getRequestURI().toString();
                authorization = exchange.getRequestHeaders().getFirst("Authorization");
                accept = exchange.getRequestHeaders().getFirst("Accept");
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                body = read(exchange.getRequestBody());
                // The length passed to sendResponseHeaders is the UTF-8 byte count, not the
                // character count.
                byte[] answer = answerBody.getBytes(Charset.forName("UTF-8"));
                exchange.sendResponseHeaders(answerStatus, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        // Built from the bound port, so every request goes to this server.
        AppSettings.setApiEndpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        // Stops at once, with no grace delay.
        server.stop(0);
    }

    @Test
    public void loginSendsPasswordGrantWithoutTokenAndParsesAccessToken() throws Exception {
        // A token answer with an expiry, which the listener should receive parsed into an
        // AccessToken.
        answerBody = "{\"access_token\":\"tok1\",\"expires_in\":3600}";
        new RequestFactory().logIn("ann@example.com", "secret", listener(), errorListener());
        await();

        assertEquals("POST", method);
        assertEquals("/api/v2/oauth2/token/", path);
        // Login carries no Authorization header.
        assertNull(authorization);
        assertEquals("application/json", accept);
        assertTrue(contentType.startsWith("application/json"));
        JSONObject sent = new JSONObject(body);
        assertEquals("password", sent.getString("grant_type"));
        assertEquals("ann@example.com", sent.getString("username"));
        assertEquals("secret", sent.getString("password"));
        assertEquals("tok1", ((AccessToken) result).getAccessToken());
    }

    @Test
    public void timelinePageIsFetchedWithBearerTokenAndParsed() throws Exception {
        signIn("tok1");
        // The next link's cursor value c2 must come out of the URL as the page's next cursor.
        answerBody = "{\"previous\":null,\"next\":\"http://127.0.0.1/api/v2/timeline/?cursor=c2\",\"results\":[" + MOMENT + "]}";
        new RequestFactory().getTimelineEntries("c1", 200, listener(), errorListener());
        await();

        assertEquals("GET", method);
        // With cursor c1 and limit 200 from the call, the path arrives with cover_photos fixed at
        // 3 and the parameters in alphabetical order.
        assertEquals("/api/v2/timeline/?cover_photos=3&cursor=c1&limit=200", path);
        assertEquals("Bearer tok1", authorization);
        FeedPage page = (FeedPage) result;
        assertEquals("c2", page.getNextCursor());
        assertEquals(1, page.getResults().size());
        assertEquals("m1", page.getResults().get(0).getId());
        assertEquals("Picnic", page.getResults().get(0).getCaption());
    }

    @Test
    public void commentIsPostedToTheStoryAndParsed() throws Exception {
        signIn("tok1");
        // The moment parsed from the same JSON supplies the m1 id that forms the comments path.
        TimelineEntry moment = TimelineEntry.fromJson(new JSONObject(MOMENT));
        answerBody = "{\"uuid\":\"c9\",\"url\":\"http://127.0.0.1/c9\",\"text\":\"Nice\",\"created\":\"2016-05-01T10:20:30.123456+0000\","
                + "\"updated\":\"2016-05-01T10:20:30.123456+0000\",\"user\":" + USER + "}";
        new RequestFactory().postComment(moment, "Nice", listener(), errorListener());
        await();

        assertEquals("POST", method);
        assertEquals("/api/v2/moments/m1/comments/", path);
        assertEquals("Bearer tok1", authorization);
        assertEquals("Nice", new JSONObject(body).getString("text"));
        Comment comment = (Comment) result;
        assertEquals("c9", comment.getId());
        // The answer names no target, so the comment's target comes from the moment it was posted
        // on.
        assertEquals("m1", comment.getTargetUuid());
        assertEquals("Ann Lee", comment.getUser().getFullName());
    }

    /**
     * Adds an account of the app's type and stores the token as its auth token; the requests then
     * send it as a Bearer header.
     */
    private void signIn(String token) {
        AccountManager accountManager = AccountManager.get(NarrativeApplication.getInstance());
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        accountManager.addAccountExplicitly(account, "", null);
        accountManager.setAuthToken(account, "com.lanmetia.main", token);
    }

    /**
     * Raw listener types are used because the tests receive different result types and cast them
     * afterwards.
     */
    private Response.Listener listener() {
        return new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                result = response;
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error = volleyError;
            }
        };
    }

    /** Volley answers on the main looper, so it is run until one of the listeners has been called. */
    private void await() throws InterruptedException {
        // Up to 1000 rounds of idling plus a 10 ms sleep, about 10 s; the sleep lets the network
        // thread finish. An error fails the test only when the server was told to answer 200. The
        // method check confirms the request reached the server.
        for (int i = 0; i < 1000 && result == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer delivered", result != null || error != null);
        if (error != null && answerStatus == 200) {
            throw new AssertionError(error);
        }
        assertNotNull(method);
    }

    /**
     * Copies the stream in 4096-byte chunks until read reports end of stream, then decodes it as
     * UTF-8; an empty body gives an empty string.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), Charset.forName("UTF-8"));
    }
}
