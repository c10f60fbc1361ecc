/*
 * Backs a ViewPager whose pages are ClipPhotoView instances kept in one list. Each page view is
 * also its own key object: instantiateItem attaches the stored view, destroyItem detaches it, and
 * getItemPosition maps a view back to its current list index.
 */
package com.lanmetia.main.activity.myclip.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ClipPagerAdapter extends PagerAdapter {
    /**
     * Pages in display order; the list owns each view, and views are reattached on each
     * instantiateItem rather than inflated.
     */
    private ArrayList cells = new ArrayList<>();
    LayoutInflater inflater;
    Context context;

    public ClipPagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = cells.indexOf(object);
        // A view no longer in the list reports POSITION_NONE, so the pager drops it on its next
        // data refresh.
        if(index == -1)
            return POSITION_NONE;
        return index;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = (View) cells.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view stored at position, which is the same view instantiateItem added there.
        container.removeView((FrameLayout)cells.get(position));
    }

    public int addPage(ClipPhotoView photoView) {
        return addPageAt(photoView, cells.size());
    }

    /**
     * Inserting shifts every later page up by one, so pages added at 0 to a list of 3 move the old
     * page 0 to index 1; like any PagerAdapter change, the pager only shows it after
     * notifyDataSetChanged.
     */
    public int addPageAt(ClipPhotoView photoView, int position) {
        cells.add(position, photoView);
        return position;
    }

    public ClipPhotoView getPage(int position) {
        return (ClipPhotoView) cells.get(position);
    }
}
