/*
 * Lists share targets, each a ResolveInfo whose label and icon are loaded through the context's
 * PackageManager on every bind. Rows reuse the inflated share_receiver_item layout through a
 * ShareTargetViewHolder kept on the view's tag.
 */
package com.lanmetia.main.thumbnails.share;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetia.main.R;

import java.util.List;

public class ShareTargetAdapter extends BaseAdapter {


    private Context context;
    private List items;
    /**
     * This is only a scratch reference for the row being bound, and getView overwrites it on every
     * call.
     */
    private ShareTargetViewHolder viewHolder;

    public ShareTargetAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public Object getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            viewHolder = new ShareTargetViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.share_receiver_item, viewGroup, false);
            viewHolder.icon = ((ImageView) convertView.findViewById(R.id.icon));
            viewHolder.title = ((TextView) convertView.findViewById(R.id.title));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShareTargetViewHolder) convertView.getTag();
        }
        // Elements must be ResolveInfo. loadLabel and loadIcon run on the calling thread for each
        // bind, since nothing here caches their results.
        viewHolder.title.setText(((ResolveInfo) items.get(i)).loadLabel(context.getPackageManager()));
        viewHolder.icon.setImageDrawable(((ResolveInfo) items.get(i)).loadIcon(context.getPackageManager()));
        return convertView;
    }

    static class ShareTargetViewHolder {
        ImageView icon;
        TextView title;
    }
}
