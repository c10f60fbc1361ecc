/*
 * Shows comments and timeline entries in a RecyclerView, with an optional header and footer.
 * getDataViewType packs each entry's kind and two layout flags into its view type.
 * createDataViewHolder reads the kind back to choose the holder class, and bindDataViewHolder
 * gives each entry the entry that follows it and its position. The lookup helpers search the data
 * list by id or by day and return either data indices or adapter positions, as noted on each.
 */
package com.lanmetia.main.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.R;
import com.lanmetia.main.base.Converter;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.sharing.EventVisitorAdapter;
import com.lanmetia.main.viewholder.CollageViewHolder;
import com.lanmetia.main.viewholder.PhotoCollageViewHolder;
import com.lanmetia.main.viewholder.TimelineViewHolder;
import com.lanmetia.main.viewholder.VideoCollageViewHolder;
import com.lanmetia.main.view.TimelineEntryView;

import java.util.List;

public class ItemAdapter extends HeaderFooterAdapter {

    /**
     * Passed unchanged to every view holder and to the social-extras check that sets a view-type
     * flag.
     */
    public enum Visibility {
        PRIVATE, PUBLIC, PROFILE, SINGLE
    }

    private Context context;
    private TimelineEntryView.TimelineEntryListener listener;
    private Visibility visibility;

    public ItemAdapter(Context context,
                       TimelineEntryView.TimelineEntryListener listener,
                       Visibility visibility) {
        this.context = context;
        this.listener = listener;
        this.visibility = visibility;

        // With stable ids, the value from getItemId is how RecyclerView keeps track of each item
        // across data set changes.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return buildHeaderHolder(parent, viewType);
    }

    @Override
    public long getItemId(int position) {
        // The header and footer use their views' hash codes, and data items use the hash of their
        // id.
        return isHeader(position)
                ? headerView.hashCode()
                : isFooter(position)
                        ? footerView.hashCode()
                        : getItem(position).getId().hashCode();
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);
    }

    @Override
    public int getDataViewType(int position) {
        Converter item = getItem(position);
        if (item instanceof Comment) {
            return R.layout.comment_item;
        } else if (item instanceof TimelineEntry) {
            // convert dispatches to the matching visit method, so kind stays 0 for entries that
            // are neither a moment nor a video.
            class LayoutKindVisitor extends EventVisitorAdapter {
                public int kind = 0;

                @Override public void visitMoment(@NonNull Moment event) {
                    kind = 1;
                }

                @Override public void visitVideo(@NonNull Video event) {
                    kind = 2;
                }
            }
            // The result is cast back, so convert must return the visitor it was given or the cast
            // throws.
            LayoutKindVisitor visitor = (LayoutKindVisitor)item.convert(new LayoutKindVisitor());

            // The kind sits in the low two bits and the flags use bits 30 and 29, so they never
            // overlap; a video at an odd position with social extras gives 2 | 1073741824 |
            // 536870912 = 1610612738.
            int flags = visitor.kind;
            if (CollageViewHolder.isOddPosition(position)) {
                // Flag bit for odd positions
                flags = mergeFlags(1073741824, flags);
            }
            if (CollageViewHolder.shouldShowSocialExtras((TimelineEntry)item, visibility)) {
                // Flag bit for entries with social extras
                flags = mergeFlags(536870912, flags);
            }
            // Each distinct flag combination is its own view type, so RecyclerView keeps separate
            // holder pools for them even when the same holder class is built.
            return flags;
        } else {
            // getItemViewType calls this only for positions that are neither header nor footer, so
            // a null item here means the position is outside the data.
            if (item == null) {
                throw new IllegalStateException("No item at position: " + position);
            }
            throw new IllegalStateException("No layout specified for this item: " + item.getClass().getName());
        }
    }

    private static int mergeFlags(int flag, int flags) {
        return flags | flag;
    }

    public HeaderViewHolder buildHeaderHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(headerView);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(footerView);
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The comment layout id is compared first because its value is not built from the kind
        // bits and would not decode.
        if (viewType == R.layout.comment_item) {
            View layout = inflater.inflate(R.layout.comment_item, parent, false);
            viewHolder = new TimelineViewHolder(listener, layout, visibility);
        } else {
            // Only the kind bits choose the class and the flag bits are ignored here, so kind 0,
            // an entry that is neither a moment nor a video, throws.
            int layoutKind = extractLayoutKind(viewType);
            switch (layoutKind) {
                case 1:
                    viewHolder = new PhotoCollageViewHolder(new TimelineEntryView(context), listener, visibility);
                    break;
                case 2:
                    viewHolder = new VideoCollageViewHolder(new TimelineEntryView(context), listener, visibility);
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Unrecognized view type: %X", viewType));
            }
        }
        return viewHolder;
    }

    // The two lowest bits hold the layout kind
    private static int extractLayoutKind(int viewType) {
        // For example, 1610612738 & 3 = 2, the video kind.
        return viewType & 3;
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        Converter current = getItem(position);
        // The following item lets an entry holder see its neighbour; at the last data position the
        // next position is the footer, for which getItem returns null, and the instanceof check
        // turns anything that is not an entry into null.
        Converter next = position + 1 < getItemCount()
                ? getItem(position + 1)
                : null;
        if (current instanceof TimelineEntry) {
            ((CollageViewHolder)holder).bind(
                    (TimelineEntry)current,
                    next instanceof TimelineEntry
                            ? (TimelineEntry)next
                            : null,
                    position
            );
        } else if (current instanceof Comment) {
            ((TimelineViewHolder)holder).bind((Comment)current);
        }
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Every holder that reaches here must implement Recyclable, or this cast throws
        // ClassCastException.
        Recyclable recyclable = (Recyclable)holder;
        recyclable.recycle();
    }

    /**
     * Returns a data index, not an adapter position, and returns 0 when no id matches, which is
     * the same value as a match on the first item.
     */
    public int indexOfKey(String id) {
        List items = getItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (((Converter)items.get(i)).getId().equals(id)) {
                return i;
            }
        }
        return 0;
    }

    public int indexOfDate(org.joda.time.DateTime date) {
        List items = getItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Converter schedulable = (Converter)items.get(i);
            if (schedulable instanceof TimelineEntry) {
                TimelineEntry event = (TimelineEntry)schedulable;
                // Compares the calendar fields of each DateTime in its own chronology, without
                // converting between time zones.
                org.joda.time.DateTime then = event.copyStartTimestamp();
                if (then.getYear() == date.getYear() &&
                        then.getMonthOfYear() == date.getMonthOfYear() &&
                        then.getDayOfMonth() == date.getDayOfMonth()) {
                    // Unlike indexOfKey, this returns an adapter position including the header.
                    // Dates match when year, month and day of month are equal.
                    return getHeaderCount() + i;
                }
            }
        }
        // Returns 0 when no entry falls on that day, which is the header's position when a header
        // is shown.
        return 0;
    }

    public void removeByKey(String id) {
        List items = getItems();
        // Each matching item is removed by its data index through removeItem, which also sends the
        // removal notification.
        for (int i = 0; i < items.size(); i++) {
            if (((Converter)items.get(i)).getId().equals(id)) {
                removeItem(i);
            }
        }
    }

    public void replaceItem(Converter replacement) {
        List items = getItems();
        // Every item whose id matches is replaced in place and reported as changed at its adapter
        // position.
        for (int i = 0; i < items.size(); i++) {
            if (((Converter)items.get(i)).getId().equals(replacement.getId())) {
                setItem(getItems(), i, replacement);
            }
        }
    }

    public Visibility getVisibility() {
        return visibility;
    }

    public boolean isEmpty() {
        // Counts data items only, so a visible header or footer does not make the adapter
        // non-empty.
        return dataCount() == 0;
    }
}
