/*
 * Checks that the Explore list loads a second page when scrolled to its end. The test copies the
 * backend seed JSON, adds 22 public moments of one owner, writes the result to a temp file and
 * passes its path in the backend.seed system property before SignIn.asAnn and the activity start.
 * It waits for 20 entries, scrolls to the last row and waits for 24, then checks that all 24 keys
 * are distinct and that the added walk with the earliest day is last.
 */
package com.lanmetia.main.timeline;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.recyclerview.ItemAdapter;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Explore tab: scrolling to the end of the first page loads the next one by its cursor. */
@RunWith(RobolectricTestRunner.class)
public class PublicTimelinePagingTest {

    @After
    public void tearDown() {
        // Clearing backend.seed keeps this test's seed file from carrying over to later tests in
        // the same JVM.
        BackendServer.stop();
        System.clearProperty("backend.seed");
    }

    @Test
    public void scrollingToTheEndAppendsTheSecondPage() throws Exception {
        // the seed plus 22 more public moments of Bo: 24 public entries, two pages of 20
        Charset utf8 = Charset.forName("UTF-8");
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/main/backend/seed.json").toPath()), utf8));
        JSONArray moments = seed.getJSONArray("moments");
        // Days 1 to 22 give m-walk-1 to m-walk-22, each with one photo; %02d pads the day, e.g.
        // day 5 gives 05.
        for (int day = 1; day <= 22; day++) {
            moments.put(new JSONObject().put("uuid", "m-walk-" + day).put("owner", "u-bo").put("visibility", "public")
                    .put("start", String.format("2016-04-%02dT09:00:00", day)).put("photos", new JSONArray().put("#aabbcc")));
        }
        File file = File.createTempFile("seed", ".json");
        // deleteOnExit removes the temp file when the JVM ends, not after this test.
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(utf8));
        // Set before SignIn.asAnn, the first call after it.
        System.setProperty("backend.seed", file.getPath());
        SignIn.asAnn();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(1, false);
        RecyclerView list = null;
        // Waits until at least 20 entries are listed, for at most 500 rounds; the assertion below
        // then requires exactly 20, one page.
        for (int i = 0; i < 500 && (list == null || ((ItemAdapter) list.getAdapter()).dataCount() < 20); i++) {
            idle();
            list = Explore.list(activity);
        }
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        assertEquals(20, adapter.dataCount());

        // Scrolls to the last adapter row, extra rows included, so the end of the first page is on
        // screen.
        list.scrollToPosition(adapter.getItemCount() - 1);
        for (int i = 0; i < 500 && adapter.dataCount() < 24; i++) {
            idle();
        }

        assertEquals(24, adapter.dataCount());
        // Collecting keys in a set catches an entry listed twice: 24 rows with one repeated key
        // would give only 23 ids.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null) {
                ids.add(adapter.getItem(i).getId());
            }
        }
        assertEquals(24, ids.size());
        // Row header count + 23 is the last of the 24 entries, and it must be m-walk-1, the walk
        // with the earliest day.
        assertEquals("m-walk-1", adapter.getItem(adapter.getHeaderCount() + 23).getId());
    }

    private static void idle() throws InterruptedException {
        SignIn.idle();
        Thread.sleep(10);
    }
}
