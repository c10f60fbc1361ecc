/*
 * Checks ItemAdapter.indexOfDate on entries sorted newest first, behind a header view. Matching
 * compares year, month and day, while the time of day is ignored. The result is an adapter
 * position that counts the header, and 0 means no entry matched.
 */
package com.lanmetia.main.recyclerview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lanmetia.main.model.TimelineEntry;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    private static TimelineEntry entry(String uuid, DateTime start) {
        TimelineEntry entry = new TimelineEntry(uuid);
        entry.setStartTimestamp(start);
        return entry;
    }

    @Test
    public void jumpToDateFindsTheFirstEntryOfThatDayAfterTheHeader() {
        ItemAdapter adapter = new ItemAdapter(RuntimeEnvironment.getApplication(), null, ItemAdapter.Visibility.PRIVATE);
        // The header takes adapter position 0, so the item list starts at position 1.
        adapter.setHeaderView(new View(RuntimeEnvironment.getApplication()));
        // Entries b and c share a day, and b, at 9:00, is the first of them in the list.
        adapter.setItems(new ArrayList<Object>(Arrays.asList(
                entry("a", new DateTime(2016, 5, 3, 18, 0)),
                entry("b", new DateTime(2016, 5, 2, 9, 0)),
                entry("c", new DateTime(2016, 5, 2, 8, 0)))));

        // 23:59 on b's day still matches. b is item 1, which with the header is position 2.
        assertEquals(2, adapter.indexOfDate(new DateTime(2016, 5, 2, 23, 59)));
        // the same day of another month or year does not match, and no match gives 0
        assertEquals(0, adapter.indexOfDate(new DateTime(2016, 6, 2, 9, 0)));
        // Here only the year differs, so this also returns 0.
        assertEquals(0, adapter.indexOfDate(new DateTime(2015, 5, 2, 9, 0)));
    }
}
