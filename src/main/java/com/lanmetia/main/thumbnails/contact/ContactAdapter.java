/*
 * Adapts a caller-supplied list of ContactItem to list rows. Each row inflates the given layout
 * and caches its name and avatar views in a ContactViewHolder on the row's tag. The list is kept
 * by reference, so replaceItem writes into the caller's list, and outside changes show once
 * notifyDataSetChanged is called.
 */
package com.lanmetia.main.thumbnails.contact;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.glide.CircleCropTransformation;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

    @LayoutRes private int layoutRes;
    private List items;


    public ContactAdapter(@LayoutRes int layoutRes, @NonNull List contacts) {
        this.layoutRes = layoutRes;
        this.items = contacts;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ContactItem getItemAt(int position) {
        // Every element must be a ContactItem, or this cast throws ClassCastException.
        return ((ContactItem) items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items move.
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);

            viewHolder = new ContactViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ContactViewHolder) convertView.getTag());
        }

        ContactItem contact = getItemAt(position);


        viewHolder.nameView.setText(contact.name);
        // Visibility is set in both branches because a recycled row may still be GONE from an
        // earlier contact without an avatar. Null and empty URLs both hide the avatar.
        if (TextUtils.isEmpty(contact.avatarUrl)) {
            viewHolder.avatarView.setVisibility(View.GONE);
        } else {
            viewHolder.avatarView.setVisibility(View.VISIBLE);

            Glide
                    .with(context)
                    .load(contact.avatarUrl)
                    .placeholder(R.drawable.avatar_background)
                    .transform(new CircleCropTransformation(NarrativeApplication.getInstance()))
                    .into(viewHolder.avatarView);

        }

        return convertView;
    }

    public void replaceItem(int position, @NonNull ContactItem newItem) {
        // ContactItem.equals compares name and avatar URL. Replacing ("Ann", null) with an equal
        // item skips the redraw, while ("Ann", "a.png") is stored and triggers
        // notifyDataSetChanged.
        if (!getItemAt(position).equals(newItem)) {
            items.set(position, newItem);
            notifyDataSetChanged();
        }

    }

    private static class ContactViewHolder {
        TextView nameView;
        ImageView avatarView;
        ContactViewHolder(View view) {
            // The row layout must contain R.id.text1 and R.id.image1 views of these types.
            nameView = ((TextView) view.findViewById(R.id.text1));
            avatarView = ((ImageView) view.findViewById(R.id.image1));
        }
    }
}
