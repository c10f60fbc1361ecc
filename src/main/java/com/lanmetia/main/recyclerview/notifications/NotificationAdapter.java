/*
 * Holds an ordered list of activity events for a RecyclerView, inflating one row per event and
 * handing each row to a NotificationViewHolder that binds it and reports taps to the listener
 * given at construction. The list is replaced by setItems or extended by addItems, and each change
 * triggers a full rebind. Callers can read the first and last events' creation dates and ask
 * whether any event is still unseen.
 */
package com.lanmetia.main.recyclerview.notifications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.R;
import com.lanmetia.main.model.ActivityEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * The row inflater is built from this stored context, not from the parent view's context.
     */
    private Context context;
    @NonNull
    private List<ActivityEvent> items = new ArrayList<>();

    private OnNotificationActionListener clickListener;

    public interface OnNotificationActionListener {
        void onAction(String url, String type);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the uuid's hashCode, so two events whose uuids share a hash get the same
        // id, and getUuid must not return null.
        return getItem(position).getUuid().hashCode();
    }

    public ActivityEvent getItem(int position) {
        return items.get(position);
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notification_feed_item, parent, false);
        return new NotificationViewHolder(view, clickListener);
    }

    public void bindHolder(NotificationViewHolder holder, int position) {
        final ActivityEvent activityEvent = items.get(position);
        holder.bind(activityEvent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public NotificationAdapter(Context context, OnNotificationActionListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // Stable ids are enabled here in the constructor, before any observer is registered, which
        // RecyclerView requires.
        setHasStableIds(true);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Creation date of the item at the end of the list, or null when empty; which end holds the
     * newest event depends on the order callers supply.
     */
    @Nullable
    public Date getLastDate() {
        if (items.isEmpty()) {
            return null;
        } else {
            return items.get(items.size() - 1).getCreatedAt();
        }
    }

    @Nullable
    public Date getFirstDate() {
        if (items.isEmpty()) {
            return null;
        } else {
            return items.get(0).getCreatedAt();
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder iholder, int position) {
        // The cast holds because onCreateViewHolder only builds NotificationViewHolder instances.
        NotificationViewHolder holder = (NotificationViewHolder) iholder;
        bindHolder(holder, position);
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen, then redraws every row.
     */
    public void setItems(@NonNull List<ActivityEvent> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items with no duplicate check, so an event passed twice is shown
     * twice.
     */
    public void addItems(List<ActivityEvent> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Stops at the first event whose isSeen is false; an empty list gives false.
     */
    public boolean hasUnseen() {
        for (ActivityEvent item: items) {
            if (!item.isSeen()) {
                return true;
            }
        }
        return false;
    }
}
