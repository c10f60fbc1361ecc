/*
 * Compares two lists position by position with a caller-supplied sameness test and reports the
 * changed indices plus one trailing added or removed range, in the shape RecyclerView
 * notifications take. The Builder collects both lists and the callback, and build runs the
 * comparison at once, so all three must be set first. Positions are never realigned, so an
 * insertion in the middle shows up as changes from that point on plus an added tail.
 */
package com.lanmetia.main.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ListDiff<T> {
    @Nullable private Range removedRange;
    @Nullable private Range addedRange;
    /**
     * Indices in ascending order where the pairwise test failed; each one is valid in both lists.
     */
    @NonNull private List<Integer> changedIndices = new LinkedList<Integer>();

    private ListDiff(Builder<T> builder) {
        computeDiff(builder.oldList, builder.newList, builder.callback);
    }

    public interface ItemCallback<T> {
        boolean areItemsTheSame(@NonNull T o1, @NonNull T o2);
    }

    public static class Builder<T> {
        private List<T> oldList;
        private List<T> newList;
        private ItemCallback<T> callback;

        public Builder<T> setOldList(List<T> oldList) {
            this.oldList = oldList;
            return this;
        }

        public Builder<T> setNewList(List<T> newList) {
            this.newList = newList;
            return this;
        }

        public Builder<T> setCallback(ItemCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public ListDiff<T> build() {
            return new ListDiff<T>(this);
        }
    }

    private void computeDiff(List<T> oldList, List<T> newList, ItemCallback<T> callback) {
        ListIterator<T> oldIt = oldList.listIterator();
        ListIterator<T> newIt = newList.listIterator();

        // The shared length is compared item by item, and the callback is called only while both
        // iterators still have elements.
        while (oldIt.hasNext() && newIt.hasNext()) {
            T o1 = oldIt.next();
            T o2 = newIt.next();
            if (!callback.areItemsTheSame(o1, o2)) {
                changedIndices.add(oldIt.previousIndex());
            }
        }
        // Only one list can have items left over, so at most one of removedRange and addedRange is
        // set; old [a, b, c, d] and new [a, x, c] give changed [1] and a removed range starting at
        // 3 with a count of 1.
        if (oldIt.hasNext()) {
            int start = newIt.nextIndex();
            removedRange = new Range(start, oldList.size() - start);
        }
        if (newIt.hasNext()) {
            int start = oldIt.nextIndex();
            addedRange = new Range(start, newList.size() - start);
        }

    }

    @NonNull
    public List<Integer> getChangedIndices() {
        return changedIndices;
    }

    @Nullable
    public Range getRemovedRange() {
        return removedRange;
    }

    @Nullable
    public Range getAddedRange() {
        return addedRange;
    }
}
