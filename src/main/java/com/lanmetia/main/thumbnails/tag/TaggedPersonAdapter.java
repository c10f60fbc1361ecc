/*
 * Lists tagged people, each a User shown with a circle-cropped avatar and full name. " (You)" is
 * appended for the user whose uuid matches the one stored in PreferenceStore. The list is kept by
 * reference, and clear and replaceAll mutate it in place, so the caller's list changes along with
 * the adapter.
 */
package com.lanmetia.main.thumbnails.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.preferences.PreferenceStore;

import java.util.List;

public class TaggedPersonAdapter extends BaseAdapter {


    private Context context;
    private final List people;

    public TaggedPersonAdapter(Context context, List people) {
        this.context = context;
        this.people = people;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This empties the shared list, so the caller's list ends up empty too.
     */
    public void clear() {
        people.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // This simple method decorates a view with text and image for a given position

        TaggedPersonViewHolder viewHolder;
        // Inflate a view template
        if (convertView == null) {
            viewHolder = new TaggedPersonViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tag_person_item, viewGroup, false);
            viewHolder.avatar = ((ImageView) convertView.findViewById(R.id.user_avatar));
            viewHolder.name = ((TextView) convertView.findViewById(R.id.text));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TaggedPersonViewHolder) convertView.getTag();
        }

        // A load starts on every bind, and Glide's into cancels any earlier load into the same
        // recycled ImageView.
        Glide
                .with(context)
                .load(((User) people.get(position)).getAvatarUrl())
                .transform(new CircleCropTransformation(NarrativeApplication.getInstance()))
                .into(viewHolder.avatar);


        User user = (User) people.get(position);
        String name = user.getFullName();
        // Example: a user "Ann Lee" whose uuid equals PreferenceStore.getUuid() shows "Ann Lee
        // (You)", while every other user shows the plain full name.
        if (user.getUuid().equals(PreferenceStore.getUuid())) {
            name = name + " (You)";
        }
        viewHolder.name.setText(name);

        return convertView;
    }

    /**
     * The adapter's list is cleared before copying, so list must be a different object. Passing
     * the adapter's own list leaves it empty.
     */
    public void replaceAll(List list) {
        people.clear();
        people.addAll(list);
        notifyDataSetChanged();
    }

    static class TaggedPersonViewHolder {
        ImageView avatar;
        TextView name;
    }
}
