/*
 * Shows a swipeable pager of month pages running from the month of the oldest timeline entry to
 * the month of the newest, and opens it on the month of a given start date. onCreate queries the
 * repository for the range and fixes the page count. onCreateView then builds the pager, whose
 * adapter derives each page's month from the oldest date. Day taps on a page are reported by
 * MonthFragment to this dialog's target fragment. Tapping the dismiss area or outside the dialog
 * closes it.
 */
package com.lanmetia.main.calendar;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lanmetia.main.R;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.TimelineDirectionQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.view.CardPageTransformer;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Months;

public class JumpToDateDialog extends DialogFragment {
    private DateTime startDate;
    /**
     * Anchors page 0; both page months and the start offset are counted from this date.
     */
    private DateTime oldestDate;
    private MonthPagerAdapter pagerAdapter;
    private TimelineRepository eventRepository;
    private ViewPager pager;
    /**
     * Set once in onCreate from the entry range and always at least 1.
     */
    private int pageCount = 0;
    private View dismissArea;

    /**
     * Implemented by the target fragment passed to newInstance to receive the tapped day.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(DateTime date);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // The dialog must be created through newInstance, which stores the start date under this
        // key.
        startDate = (DateTime) getArguments().getSerializable("start_on_date");

        // calculate page count based on date range of memories
        eventRepository = RepositoryProvider.getTimelineRepository();
        // The entry from the after query is taken as the newest and the one from the before query
        // as the oldest.
        TimelineEntry newestEvent = eventRepository.getFirstTimelineEntry(TimelineDirectionQuery.after());
        TimelineEntry oldestEvent = eventRepository.getFirstTimelineEntry(TimelineDirectionQuery.before());
        // Both ends default to now, so with no entries the range is a single month and pageCount
        // becomes 1.
        DateTime newestDate = DateTime.now();
        DateTime oldestDate = newestDate;

        if(newestEvent != null) {
            newestDate = newestEvent.getStartTimestamp();
        }
        if(oldestEvent != null) {
            oldestDate = oldestEvent.getStartTimestamp();
        }

        this.oldestDate = oldestDate;
        // Both ends are moved to the first of their month at midnight so that only calendar months
        // count. For example, an oldest entry in mid-November and a newest in early February give
        // 3 months between (Nov 1 to Feb 1) plus 1, so there are 4 pages. Without the
        // normalisation the whole-month count would be 2.
        pageCount = Months.monthsBetween(oldestDate.withDayOfMonth(1).withTimeAtStartOfDay(), newestDate.withDayOfMonth(1).withTimeAtStartOfDay()).getMonths() + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_jump_to_date, container, false);

        dismissArea = view.findViewById(R.id.click_view);

        pager = (ViewPager) view.findViewById(R.id.pager);

        // Pages are nested fragments, so they need the child manager; their getParentFragment is
        // then this dialog.
        pagerAdapter = new MonthPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setPageTransformer(true, new CardPageTransformer());

        dismissArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Uses the same month normalisation as pageCount, so the start date's month maps to its
        // page index. The adapter is set first so the item can be selected.
        int monthOffset = Months.monthsBetween(oldestDate.withDayOfMonth(1).withTimeAtStartOfDay(), startDate.withDayOfMonth(1).withTimeAtStartOfDay()).getMonths();
        pager.setCurrentItem(monthOffset, false);

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before any content is attached to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private class MonthPagerAdapter extends FragmentStatePagerAdapter {

        public MonthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page keeps the oldest date's day of month, which Joda-Time clamps when the target
         * month is shorter; MonthFragment derives its cells from that month value.
         */
        @Override
        public Fragment getItem(int position) {
            // one page per month, counted from the oldest month
            return MonthFragment.newInstance(oldestDate.withTimeAtStartOfDay().withFieldAdded(DurationFieldType.months(), position), oldestDate, JumpToDateDialog.this.getTargetFragment());
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    /**
     * Registers the target under request code 0 and serialises the start date into the arguments
     * that onCreate reads back.
     */
    public static JumpToDateDialog newInstance(DateTime startingDate, Fragment targetFragment) {
        JumpToDateDialog dialogFragment = new JumpToDateDialog();
        dialogFragment.setTargetFragment(targetFragment, 0);
        Bundle args = new Bundle();
        args.putSerializable("start_on_date", startingDate);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }
}
