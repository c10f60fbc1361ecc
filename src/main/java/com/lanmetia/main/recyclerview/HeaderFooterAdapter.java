/*
 * Base RecyclerView adapter that places an optional header at position 0, then the data items,
 * then an optional footer last. Subclasses supply creation and binding for each kind. This class
 * routes between them by two reserved view types and converts between adapter positions and data
 * indices by offsetting by headerCount. The header and footer count only when their view is set
 * and visibility is on, and every mutation notifies the RecyclerView.
 */
package com.lanmetia.main.recyclerview;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.base.Converter;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {
    /**
     * Either 0 or 1; it is the offset between adapter positions and indices into items.
     */
    private int headerCount = 0;
    private int footerCount = 0;

    protected View headerView;
    protected View footerView;

    /**
     * Holds only the data items, never the header or footer.
     */
    private List items = new ArrayList();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Integer.MIN_VALUE marks the header and MIN_VALUE + 1 marks the footer, so
        // getDataViewType must never return either value.
        if (viewType == Integer.MIN_VALUE) {
            return createHeaderViewHolder(parent, viewType);
        } else if (viewType == -2147483647) {
            return createFooterViewHolder(parent, viewType);
        } else {
            return createDataViewHolder(parent, viewType);
        }
    }

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);
    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);
    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header or footer binding happens only when both the position and the holder's type
        // agree; every other case goes to data binding.
        if (isHeader(position) && holder.getItemViewType() == Integer.MIN_VALUE) {
            bindHeaderViewHolder(holder, position);
        } else if (isFooter(position) && holder.getItemViewType() == -2147483647) {
            bindFooterViewHolder(holder, position);
        } else {
            bindDataViewHolder(holder, position);
        }
    }

    public abstract void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
    public abstract void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position);
    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // Example: 5 items with the header and footer visible give 7, with the header at 0, the
        // data at 1 to 5 and the footer at 6.
        return dataCount() + headerCount + footerCount;
    }

    public int dataCount() {
        return items.size();
    }

    public void setHeaderVisible(boolean visible) {
        // Visibility also needs a view, so asking for a header before setHeaderView keeps the
        // count at 0.
        headerCount = visible && headerView != null ? 1 : 0;
        notifyDataSetChanged();
    }

    public void setHeaderView(View header) {
        headerView = header;
        setHeaderVisible(true);
    }

    public void setFooterVisible(boolean visible) {
        footerCount = visible && footerView != null ? 1 : 0;
        notifyDataSetChanged();
    }

    public void setFooterView(View footer) {
        footerView = footer;
        setFooterVisible(true);
    }

    public void addItem(Converter item) {
        items.add(item);
        // The new item is last among the data, so its adapter position comes after the header;
        // with a header and 3 items after the add, it is 3.
        final int position = headerCount + items.size() - 1;
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        // The position passed in is a data index; the header offset is added only for the
        // notification.
        notifyItemRemoved(headerCount + position);
    }
    public void setItem(List items, int position, Converter newItem) {
        items.set(position, newItem);
        notifyItemChanged(headerCount + position);
    }

    public void addItems(List moreItems) {
        // Copies into a new list so the current list is not modified, then replaces it as a whole
        // with a full refresh.
        List temp = new ArrayList(items);
        temp.addAll(moreItems);
        setItems(temp);
    }

    public void setItems(List items) {
        // Stores the caller's list object itself, so later edits the caller makes to that list
        // reach the adapter without any notification.
        this.items = items;
        notifyDataSetChanged();
    }

    @Nullable
    public Converter getItem(int position) {
        // Takes an adapter position; the header, the footer and NO_POSITION return null, and every
        // other position subtracts headerCount to index items.
        if (position == RecyclerView.NO_POSITION || isHeader(position) || isFooter(position)) {
            return null;
        }
        return (Converter) items.get(position - headerCount);
    }

    protected List getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return Integer.MIN_VALUE;
        }
        if (isFooter(position)) {
            return -2147483647;
        }
        return getDataViewType(position);
    }

    public abstract int getDataViewType(int position);

    public int getHeaderCount() {
        return headerCount;
    }

    public boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }
    public boolean isFooter(int position) {
        // getItemCount already includes the footer, so the footer is always the final adapter
        // position.
        return hasFooter() && position == getItemCount() - 1;
    }
    public boolean hasHeader() {
        return headerCount > 0;
    }
    public boolean hasFooter() {
        return footerCount > 0;
    }

    /**
     * recycle does nothing, which lets header and footer holders pass the Recyclable cast in
     * subclasses that recycle every holder.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements Recyclable {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
        @Override
        public void recycle() { }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder implements Recyclable {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
        @Override
        public void recycle() { }
    }
}
