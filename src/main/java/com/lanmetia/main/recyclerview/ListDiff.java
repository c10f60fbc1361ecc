package com.lanmetia.main.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This is a positional diff: items are compared index by index, and only additions or removals at
 * the tail become ranges. An insertion in the middle marks every later index as changed.
 */
public class ListDiff {
    @Nullable private Range removedRange;
    @Nullable private Range addedRange;
    @NonNull private List changedIndices = new LinkedList();

    private ListDiff(Builder builder) {
        computeDiff(builder.oldList, builder.newList, builder.callback);
    }

    public interface ItemCallback {
        boolean areItemsTheSame(@NonNull Object o1, @NonNull Object o2);
    }

    public static class Builder {
        private List oldList;
        private List newList;
        private ItemCallback callback;

        public Builder setOldList(List oldList) {
            this.oldList = oldList;
            return this;
        }

        public Builder setNewList(List newList) {
            this.newList = newList;
            return this;
        }

        public Builder setCallback(ItemCallback callback) {
            this.callback = callback;
            return this;
        }

        public ListDiff build() {
            return new ListDiff(this);
        }
    }

    /**
     * The old list, new list and callback must all be set before build.
     */
    private void computeDiff(List oldList, List newList, ItemCallback callback) {
        ListIterator oldIt = oldList.listIterator();
        ListIterator newIt = newList.listIterator();

        while (oldIt.hasNext() && newIt.hasNext()) {
            Object o1 = oldIt.next();
            Object o2 = newIt.next();
            if (!callback.areItemsTheSame(o1, o2)) {
                // previousIndex right after next() is the index of o1, for example 0 for the first
                // pair.
                changedIndices.add(oldIt.previousIndex());
            }
        }
        // Old size 5 and new size 3 give a removed range of (3, 2). At most one of removedRange
        // and addedRange is ever set.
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
    public List getChangedIndices() {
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
