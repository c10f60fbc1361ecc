/*
 * Feeds a list of Day cells to a grid and binds each cell's label, event indicator and text
 * colour. Inflated cell views are recycled through a ViewHolder stored as the view's tag, so the
 * child lookups run only when a fresh view is inflated.
 */
package com.lanmetia.main.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmetia.main.R;

import java.util.List;

public class DayAdapter extends BaseAdapter {

    private Context context;
    private List days;
    /**
     * Reassigned on every getView call; it only ever refers to the holder of the cell currently
     * being bound.
     */
    private ViewHolder holder;

    public DayAdapter(Context context, List days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are stable only while the list is not changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Day day = (Day) getItem(position);
        
        // A null convertView means there is no recycled view, so a new cell is inflated and its
        // children are looked up once. A recycled view already carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.date_item, parent, false);

            holder.container = convertView.findViewById(R.id.view);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.indicator = convertView.findViewById(R.id.identifier);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(day.text);

        // Every branch sets both states, because a recycled view may still hold the settings of
        // another day. INVISIBLE hides the indicator but keeps its space, so labels stay aligned.
        if(day.enabled) {
            convertView.setEnabled(true);
            holder.indicator.setVisibility(View.VISIBLE);
        }
        else {
            convertView.setEnabled(false);
            holder.indicator.setVisibility(View.INVISIBLE);
        }

        // The colour depends only on the disabled flag, independently of enabled, so a cell can be
        // both enabled and greyed.
        if(day.disabled) {
            holder.label.setTextColor(context.getResources().getColor(R.color.disabled_day_item));
        }
        else {
            holder.label.setTextColor(context.getResources().getColor(R.color.day_item));
        }

        return convertView;
    }

    static class ViewHolder {
        View container;
        TextView label;
        View indicator;
    }
}
