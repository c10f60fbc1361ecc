/*
 * Renders one month page of the jump-to-date dialog. It reads the month and the oldest allowed
 * date from its arguments. It inflates the weekday header that matches the configured first day of
 * the week. A background task then builds the cell list: blank leading cells up to the weekday of
 * the 1st, followed by one cell per day. On the main thread the list is bound to the grid, and
 * taps on days that have entries go to the parent dialog's target fragment.
 */
package com.lanmetia.main.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.WithinIntervalQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MonthFragment extends Fragment {
    private DateTime month;
    private DateTime oldestDate;
    private TimelineRepository eventRepository;
    private GridView grid;
    private DayAdapter adapter;
    /**
     * A fixed US locale keeps the header (month name and year) in English whatever the device
     * locale.
     */
    private static DateTimeFormatter MONTH_FORMAT = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.US);

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        month = (DateTime) getArguments().getSerializable("month");
        oldestDate = (DateTime) getArguments().getSerializable("oldest_timestamp");
        eventRepository = RepositoryProvider.getTimelineRepository();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_month_fragment, container, false);

        final int weekStartsOn;
        // A stored value of 0 means no preference, so the locale's first day of the week is used.
        // Values follow Calendar's constants, from SUNDAY = 1 to SATURDAY = 7.
        if (PreferenceStore.getWeekStartsOnDay() != 0) {
            weekStartsOn = PreferenceStore.getWeekStartsOnDay();
        } else {
            weekStartsOn = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        }
        final Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(weekStartsOn);
        // Calendar months are zero-based while Joda-Time's are 1-based, hence the minus 1; the day
        // is pinned to the 1st so DAY_OF_WEEK later gives the month's starting weekday.
        cal.set(month.getYear(), month.getMonthOfYear() - 1, 1);

        // inflate day header
        ViewStub dayHeaderViewStub = (ViewStub) view.findViewById(R.id.day_header_stub);
        // Only Sunday, Monday and Saturday starts select a header layout here.
        if (weekStartsOn == Calendar.SUNDAY) {
            dayHeaderViewStub.setLayoutResource(R.layout.narrative_month_view_day_header_sunday);
        } else if (weekStartsOn == Calendar.MONDAY) {
            dayHeaderViewStub.setLayoutResource(R.layout.narrative_month_view_day_header_monday);
        } else if (weekStartsOn == Calendar.SATURDAY) {
            dayHeaderViewStub.setLayoutResource(R.layout.narrative_month_view_day_header_saturday);
        }
        dayHeaderViewStub.inflate();

        // A final copy of the week start, so the anonymous task below can capture it.
        final int weekStartFinal = weekStartsOn;

        // Raw AsyncTask: doInBackground runs loadDays off the main thread, and onPostExecute hands
        // the list to bindGrid on the main thread.
        new AsyncTask() {
            protected List loadDays(Void... unused) {
                // The number of days in this month, e.g. 28 or 29 for February.
                int length = month.dayOfMonth().getMaximumValue();

                // Day-of-month numbers of entries returned for this month's query; duplicates
                // collapse, so several entries on one day mark it once.
                Set<Integer> daysWithEvents = new HashSet<>(length);
                for (TimelineEntry event : (List<TimelineEntry>) eventRepository.getTimelineEntriesInInterval(
                        WithinIntervalQuery.forDay(month)
                )) {
                    daysWithEvents.add(event.getStartTimestamp().getDayOfMonth());
                }

                // Weekday of the 1st, from 1 (Sunday) to 7 (Saturday).
                int monthStartOffset = cal.get(Calendar.DAY_OF_WEEK);
                List days = new ArrayList();

                // One builder serves every cell; the blanks are built before any text is set, so
                // they stay empty and not enabled.
                Day.Builder dayBuilder =  new Day.Builder()
                        .setText("")
                        .setEnabled(false)
                        .setDisabled(false);

                // empty cells before the weekday on which the month starts
                if (monthStartOffset >= weekStartFinal) {
                    // Example: a week starting Monday (2) and a month starting Wednesday (4) give
                    // 2 blanks.
                    for (int i = 0; i < (monthStartOffset - weekStartFinal); i++) {
                        days.add(dayBuilder.build());
                    }
                } else {
                    // The week start falls later in Calendar's numbering than the 1st, so the
                    // count wraps by 7. Example: a Saturday start (7) and a month starting Tuesday
                    // (3) give 3 + 7 - 7 = 3 blanks (Saturday, Sunday, Monday).
                    for (int i = 0; i < (monthStartOffset + 7 - weekStartFinal); i++) {
                        days.add(dayBuilder.build());
                    }
                }

                // A day is enabled when it has entries. It is greyed when it falls before the
                // oldest date's day or lies in the future. The month passed by the dialog is at
                // start of day, so today's midnight is not after now and today stays ungreyed.
                for (int i = 1; i <= length; i++) {
                    days.add(dayBuilder.setText(String.valueOf(i))
                            .setEnabled(daysWithEvents.contains(i))
                            .setDisabled(month.withDayOfMonth(i).isBefore(oldestDate.withTimeAtStartOfDay()) || month.withDayOfMonth(i).isAfterNow())
                            .build());
                }
                return days;
            }

            // Runs on the main thread and captures the view from onCreateView, so grid and header
            // are looked up in this page's layout.
            protected void bindGrid(List result) {
                adapter = new DayAdapter(getActivity(), result);
                grid = (GridView) view.findViewById(R.id.grid);
                grid.setAdapter(adapter);

                TextView header = (TextView) view.findViewById(R.id.month_header_text);
                header.setText(MONTH_FORMAT.print(month));

                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only enabled cells are forwarded. Blank cells are never enabled, so
                        // parseInt never sees their empty text.
                        Day day = (Day) adapter.getItem(position);
                        if (day.enabled && getParentFragment().getTargetFragment() instanceof JumpToDateDialog.OnDateSelectedListener) {
                            ((JumpToDateDialog.OnDateSelectedListener) getParentFragment().getTargetFragment()).onDateSelected(month.withDayOfMonth(Integer.parseInt(day.text)));
                        }
                    }
                });
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // execute passes a Void array, so the cast of the raw Object[] parameter holds at
                // runtime.
                return loadDays((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                bindGrid((List) result);
            }
        }.execute(new Void[0]);

        return view;
    }

    /**
     * Day clicks reach the dialog's target (read through the parent dialog, since a target must
     * live in the same fragment manager as this page).
     */
    static public Fragment newInstance(DateTime month, DateTime oldestDate, Fragment targetFragment) {
        // The argument keys must match those read back in onCreate.
        MonthFragment fragment = new MonthFragment();

        Bundle args = new Bundle();
        args.putSerializable("month", month);
        args.putSerializable("oldest_timestamp", oldestDate);

        fragment.setArguments(args);
        return fragment;
    }
}
