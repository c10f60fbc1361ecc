/*
 * Checks that the Explore tab fills its list from the server's public feed. A local
 * com.sun.net.httpserver server on a free port answers every path with one page of two moments and
 * records each request URI. The app's API endpoint is pointed at it and an account with an auth
 * token is added before MainActivity is built and tab 1 selected. The test waits until
 * Explore.list holds two entries and checks that some request path contains "public". The server
 * is stopped in finally, so it is shut down even when an assertion fails.
 */
package com.lanmetia.main.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v7.widget.RecyclerView;

import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PublicTimelineFragmentTest {

    /**
     * Builds the JSON of one moment with zero likes, comments, tagged users and shared groups;
     * base puts the avatar source on this test server.
     */
    private static String moment(String uuid, String base) {
        return "{\"type\":\"moment\",\"uuid\":\"" + uuid + "\",\"updated\":\"2016-05-01T10:20:30.123456+0000\","
                + "\"start_timestamp_local\":\"2016-05-01T10:00:00+0000\",\"end_timestamp_local\":\"2016-05-01T11:00:00+0000\","
                + "\"user\":{\"uuid\":\"u1\",\"full_name\":\"Ann Lee\",\"avatar\":{\"src\":\"" + base + "a.png\"}},"
                + "\"likes\":{\"count\":0,\"users\":[]},\"comments\":{\"count\":0,\"latest\":[]},"
                + "\"tagged_users\":{\"count\":0,\"users\":[]},\"shared_to\":{\"groups\":{\"count\":0,\"results\":[]}}}";
    }

    @Test
    public void publicTabShowsTheFirstPageOfTheServerFeed() throws Exception {
        final List<String> paths = new ArrayList<>();
        // Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The port is read after binding, so base holds the port actually chosen.
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // One context at the root catches every request path and records its URI for the final
        // check.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                paths.add(exchange.getRequestURI().toString());
                // Every request, whatever its path, gets the same page: previous and next are
                // null, so no further page exists, and results hold p1 and p2.
                byte[] answer = ("{\"previous\":null,\"next\":null,\"results\":[" + moment("p1", base) + "," + moment("p2", base) + "]}")
                        .getBytes(Charset.forName("UTF-8"));
                // The exact byte length is sent as the content length before the body; closing the
                // output stream ends the exchange.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        try {
            AppSettings.setApiEndpoint(base);
            AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
            Account account = new Account("ann@example.com", "com.lanmetia.main");
            accountManager.addAccountExplicitly(account, "", null);
            // The token is stored directly on the added account under the same account type, so no
            // login request is made.
            accountManager.setAuthToken(account, "com.lanmetia.main", "tok1");

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.selectTab(1, false);
            ShadowLooper.idleMainLooper();
            RecyclerView list = null;
            // Up to 100 rounds of 50 ms plus a main-looper run; the list is looked up each round
            // because the page holding it may not exist at first.
            for (int i = 0; i < 100 && (list == null || ((ItemAdapter) list.getAdapter()).dataCount() < 2); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                list = Explore.list(activity);
            }

            assertEquals(2, ((ItemAdapter) list.getAdapter()).dataCount());
            // paths.toString() is also the failure message, so a failure lists every request the
            // server received.
            assertTrue(paths.toString(), paths.toString().contains("public"));
        } finally {
            server.stop(0);
        }
    }
}
