/*
 * Checks that ListDiff compares the old and new lists position by position through the item
 * callback, without looking for moves. It reports positions that differ within the shared length
 * as changed. A longer old list gives a removed range, a longer new list gives an added range, and
 * the other range is null.
 */
package com.lanmetia.main.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ListDiffTest {

    /**
     * Builds a diff whose items are the same only when the strings are equal.
     */
    private static ListDiff<String> diff(List<String> oldList, List<String> newList) {
        return new ListDiff.Builder<String>()
                .setOldList(oldList)
                .setNewList(newList)
                .setCallback(new ListDiff.ItemCallback<String>() {
                    @Override
                    public boolean areItemsTheSame(String o1, String o2) {
                        return o1.equals(o2);
                    }
                }).build();
    }

    @Test
    public void comparesIndexByIndexAndReportsTheRemovedTail() {
        // Old has 5 items and new has 3. Only index 1 differs (b against x). Old indices 3 and 4
        // are removed, which is Range(3, 2): start 3, count 2.
        ListDiff<String> d = diff(Arrays.asList("a", "b", "c", "d", "e"), Arrays.asList("a", "x", "c"));

        assertEquals(Arrays.asList(1), d.getChangedIndices());
        assertEquals(new Range(3, 2), d.getRemovedRange());
        assertNull(d.getAddedRange());
    }

    @Test
    public void insertionInTheMiddleChangesEveryLaterIndexAndAddsTheTail() {
        // Old has 2 items and new has 3. Index 1 holds c against b, so it changes. Index 2 exists
        // only in the new list, which is Range(2, 1).
        ListDiff<String> d = diff(Arrays.asList("a", "c"), Arrays.asList("a", "b", "c"));

        assertEquals(Arrays.asList(1), d.getChangedIndices());
        assertEquals(new Range(2, 1), d.getAddedRange());
        assertNull(d.getRemovedRange());
    }
}
