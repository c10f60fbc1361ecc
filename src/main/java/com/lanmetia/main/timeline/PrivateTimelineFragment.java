/*
 * Shows the user's locally stored timeline entries in a list. It reloads them on a background task
 * whenever a local broadcast reports a database change, and it tracks sync progress through sticky
 * JobStatus events from the EventBus. Both paths lead into updateEmptyState, which uses the entry
 * count, the syncing flag and the loadingEntries flag to choose between the pull-to-refresh
 * spinner, a centered progress view, the empty view and the list. A scroll listener keeps a date
 * header in step with the first visible entry. A tooltip offers a jump-to-date dialog once the
 * stored entries span at least two calendar months. The receiver and the bus subscription are set
 * up in onViewCreated and removed in onDestroyView, and the hosting context must implement
 * PositionListener, which hears the entry count after each load.
 */
package com.lanmetia.main.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.database.DatabaseUtils;
import com.lanmetia.main.calendar.JumpToDateDialog;
import com.lanmetia.main.status.JobStatus;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.TimelineDirectionQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.sync.SyncScheduler;
import com.lanmetia.main.view.NarrativeFloatingActionButton;
import com.lanmetia.main.view.tooltips.FloatingActionButtonTooltipView;
import com.lanmetia.main.view.tooltips.TooltipOverlayView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateTimelineFragment extends EntryListFragment implements JumpToDateDialog.OnDateSelectedListener, NarrativeFloatingActionButton.FabActionListener, TooltipOverlayView.TooltipListener {

    /**
     * Callback the host must implement: onAttach casts the context to this type, so a host that
     * lacks it fails there with a ClassCastException.
     */
    public static interface PositionListener {

        /**
         * Receives adapter.dataCount() each time setEntries runs while the layout manager exists.
         */
        void onPositionChanged(int entryCount);

    }

    /**
     * Reloads entries when a broadcast with the database modification action arrives; it goes
     * through LocalBroadcastManager, so only broadcasts sent inside this app process reach it.
     */
    private class SyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastSender.databaseModificationAction)) {
                loadEntries();
            }
        }

        /**
         * Registers the fragment's syncReceiver field, which onViewCreated assigns to this same
         * instance just before calling register, so unregister later removes the same object.
         */
        public void register() {
            IntentFilter filter = new IntentFilter();

            filter.addAction(BroadcastSender.databaseModificationAction);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, filter);
        }

        public void unregister() {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
        }
    }

    /**
     * Reads entries from the repository off the main thread and passes them to setEntries on the
     * main thread. loadingEntries stays true from onPreExecute until the result arrives, which
     * keeps updateEmptyState from showing the empty view while a read is still pending.
     */
    private class LoadEntriesTask extends AsyncTask<Void, Void, List<TimelineEntry>> {

        @Override
        protected List<TimelineEntry> doInBackground(Void... args) {
            long start = System.currentTimeMillis();
            // Reads using the "after" direction query; the elapsed time is logged only for
            // diagnostics.
            List<TimelineEntry> entries = store.getTimelineEntries(TimelineDirectionQuery.after());
            long elapsed = System.currentTimeMillis() - start;

            timber.log.Timber.d("Loaded %d entries in %d ms", entries.size(), elapsed);

            return entries;
        }

        @Override
        protected void onPostExecute(List<TimelineEntry> result) {
            onEntriesLoaded(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Set before updateEmptyState so that a list that is still empty during the read is
            // not reported as having no entries.
            loadingEntries = true;
            updateEmptyState();
        }

        /**
         * Clears the flag before setEntries, because setEntries calls updateEmptyState and must
         * see the load as finished.
         */
        protected void onEntriesLoaded(List<TimelineEntry> entries) {
            loadingEntries = false;
            PrivateTimelineFragment.this.setEntries(entries);
        }

    }

    protected View progressView;

    private TimelineRepository store;
    private EventBus eventBus;
    private SyncBroadcastReceiver syncReceiver;
    private LoadEntriesTask loadTask;

    /**
     * Produces the day-name, month and day part of the sticky header; updateStickyHeader appends
     * the ordinal suffix and, when needed, the year. Locale.US keeps the day and month names in
     * English whatever the device locale is.
     */
    private org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.forPattern("EEE, MMM d").withLocale(Locale.US);

    private PositionListener listener;
    private TextSwitcher stickyHeader;
    private Snackbar snackbar;
    private FloatingActionButtonTooltipView tooltip;
    /**
     * Set by JobStatus events: true on RUNNING, false on STOPPED or FAILED.
     */
    private boolean syncing;
    private boolean loadingEntries;

    private JumpToDateDialog jumpDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        listener = (PositionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        store = RepositoryProvider.getTimelineRepository();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tooltip = (FloatingActionButtonTooltipView) view.findViewById(R.id.tooltip_overlay);
        tooltip.setTooltipListener(this);

        progressView = view.findViewById(R.id.centered_progress);
        stickyHeader = (TextSwitcher) view.findViewById(R.id.sticky_header_view);

        // Supplies the views the TextSwitcher alternates between. updateStickyHeader casts the
        // current view to TextView, so this layout must inflate a TextView.
        stickyHeader.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                View view = View.inflate(stickyHeader.getContext(), R.layout.sticky_header_textview, null);

                return view;
            }
        });

        addScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1, which matches no adapter position, so the first scroll event always
            // updates the header.
            private int lastPosition = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The header is rebuilt only when the first visible position changes, not on every
                // scrolled pixel.
                int position = layoutManager.findFirstVisibleItemPosition();

                if (position != lastPosition) {
                    lastPosition = position;

                    updateStickyHeader(position);
                }
            }

        });

        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks everything seen and asks for a sync, then hides the spinner after 300 ms.
                // If a RUNNING sync event arrives while data exists, updateEmptyState shows it
                // again.
                DatabaseUtils.markAllSeen();
                SyncScheduler.requestSync();
                recyclerView.postDelayed(hideRefreshingTask, 300);
            }
        });

        eventBus = EventBus.getDefault();
        eventBus.register(this);

        syncReceiver = new SyncBroadcastReceiver();
        syncReceiver.register();
    }

    @Override
    public void onResume() {
        super.onResume();

        recyclerView.invalidate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            AnalyticsTracker.trackOpenedTimeline();

            showTooltipIfNeeded();
        }
        else {
            dismissSnackbar();
        }
    }

    /**
     * Because the subscription is sticky, the most recent JobStatus is delivered as soon as
     * onViewCreated registers, so syncing reflects a sync that started before the view existed.
     * MAIN delivery lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSyncStateEvent(JobStatus event) {
        switch(event.getState()) {
            case RUNNING:
                syncing = true;
                break;

            case STOPPED:
                syncing = false;

                // Offers the snackbar only when the user has scrolled away from the first item,
                // since entries at the top would otherwise already be visible.
                if (event.isRetryable() && !event.isSilent() && !isAtTop()) {
                    showNewMomentsSnackbar();
                }
                break;

            case FAILED:
                syncing = false;
                Toast.makeText(getActivity(), R.string.sync_failed, Toast.LENGTH_LONG).show();
                break;
        }

        // Runs after every state, so starting or stopping a sync immediately switches the spinner,
        // the progress view and the empty view.
        updateEmptyState();
    }

    /**
     * Removes any pending hide before posting the show (hideRefreshing does the reverse), so when
     * the two alternate quickly only the latest request takes effect.
     */
    private void showRefreshing() {
        swipeRefreshLayout.removeCallbacks(hideRefreshingTask);
        swipeRefreshLayout.post(showRefreshingTask);
    }

    private void hideRefreshing() {
        swipeRefreshLayout.removeCallbacks(showRefreshingTask);
        swipeRefreshLayout.post(hideRefreshingTask);
    }

    /**
     * True only when item 0 is completely visible; an empty list gives RecyclerView.NO_POSITION
     * and therefore false.
     */
    private boolean isAtTop() {
        return (layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
    }

    private void showNewMomentsSnackbar() {
        // The snackbar is kept in a field so dismissSnackbar and isSnackbarShown can reach it; its
        // action smoothly scrolls back to position 0.
        snackbar = Snackbar.make(getView(), R.string.new_moments_available, Snackbar.LENGTH_LONG)
                .setAction(R.string.action_show, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                });

        snackbar.show();
    }

    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    private boolean isSnackbarShown() {
        // A snackbar that is queued but not yet on screen also counts, which keeps
        // shouldShowJumpHint from showing the tooltip at the same time.
        return (snackbar != null && snackbar.isShownOrQueued());
    }

    /**
     * Disables the layout while the spinner shows, so the user cannot pull again during a running
     * sync; hideRefreshingTask enables it again.
     */
    private Runnable showRefreshingTask = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setEnabled(false);
        }
    };

    private Runnable hideRefreshingTask = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    };

    @Override
    public void onDestroyView() {
        // Undoes the bus and receiver registration from onViewCreated, and drops pending spinner
        // runnables so they cannot touch the layout after its view is gone.
        eventBus.unregister(this);
        syncReceiver.unregister();

        swipeRefreshLayout.removeCallbacks(showRefreshingTask);
        swipeRefreshLayout.removeCallbacks(hideRefreshingTask);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts the background read, and a cancelled AsyncTask does not run
        // onPostExecute, so setEntries is not reached after destruction.
        loadTask.cancel(true);
        loadTask = null;
    }

    @Override
    public void onDetach() {
        listener = null;

        super.onDetach();
    }

    /**
     * Builds the header from the entry's start timestamp: the formatted day and month, an ordinal
     * suffix on the day of month, and ", <year>" only when the year differs from the current year.
     * A null item leaves the header unchanged, and the text is set only when it differs from the
     * current text, so the switcher does not animate on every scroll.
     */
    public void updateStickyHeader(int position) {
        TimelineEntry entry = (TimelineEntry) adapter.getItem(position);

        if (entry != null) {
            StringBuilder builder = new StringBuilder();
            org.joda.time.DateTime dt = entry.copyStartTimestamp();

            builder.append(dateFormatter.print(dt));
            builder.append(DateFormatter.ordinalSuffix(dt.get(org.joda.time.DateTimeFieldType.dayOfMonth())));

            int year = dt.get(org.joda.time.DateTimeFieldType.year());
            int currentYear = org.joda.time.DateTime.now().get(org.joda.time.DateTimeFieldType.year());

            if (year != currentYear) {
                builder.append(", ").append(year);
            }

            String date = builder.toString();

            if (!((TextView) stickyHeader.getCurrentView()).getText().equals(date)) {
                stickyHeader.setText(date);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_private_timeline;
    }

    @Override
    protected ItemAdapter.Visibility getVisibility() {
        return ItemAdapter.Visibility.PRIVATE;
    }

    @Override
    protected String getSource() {
        return "timeline";
    }

    /**
     * After the superclass replaces the data, the visibility flags are refreshed; the remaining
     * steps need the layout manager, so they are skipped before the view exists.
     */
    @Override
    protected void setEntries(List<TimelineEntry> entries) {
        super.setEntries(entries);

        updateEmptyState();

        if (this.layoutManager != null) {
            // When the first item was fully visible, the list is scrolled to 0 again so it stays
            // pinned to the top as the data changes.
            if (isAtTop()) {
                recyclerView.scrollToPosition(0);
            }

            showTooltipIfNeeded();

            // The "moment_uuid" extra is removed once it has been read. Later reloads, such as
            // those triggered by sync broadcasts, then keep the user's position instead of jumping
            // back to that entry.
            if (getActivity().getIntent() != null) {
                String entryUuid = getActivity().getIntent().getStringExtra("moment_uuid");

                getActivity().getIntent().removeExtra("moment_uuid");

                if (entryUuid != null) {
                    // Places the requested entry at the very top of the viewport, with an offset
                    // of 0.
                    layoutManager.scrollToPositionWithOffset(adapter.indexOfKey(entryUuid), 0);
                    recyclerView.invalidate();
                }
            }

            listener.onPositionChanged(adapter.dataCount());
        }
    }

    /**
     * Truth table: with data and syncing, the swipe spinner shows; with no data and syncing, the
     * centered progress shows; with no data, no sync and no load running, the empty view shows; in
     * every other case the list and header are visible. For example, 0 entries, syncing false and
     * loadingEntries true gives a visible but empty list with no progress indicator.
     */
    private void updateEmptyState() {
        boolean dataAvailable = adapter.dataCount() > 0;
        boolean refreshing = dataAvailable && syncing;
        boolean loading = !dataAvailable && syncing;
        boolean empty = !dataAvailable && !syncing && !loadingEntries;
        boolean visible = !empty && !loading;
        // Chooses between the two empty-state messages below.
        boolean hasClipMac = PreferenceStore.hasClipMac();

        // refresh progress
        if (refreshing) {
            showRefreshing();
        }
        else {
            hideRefreshing();
        }

        // centered progress
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);

        // empty view
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);

        // sticky header
        stickyHeader.setVisibility(visible ? View.VISIBLE : View.GONE);

        // list view
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);

        // empty view
        if (empty) {
            if (hasClipMac) {
                emptyView.setHeadline(getString(R.string.private_timeline_empty_uploading_title));
                emptyView.setText(getString(R.string.private_timeline_empty_uploading_text));
            }
            else {
                emptyView.setHeadline(getString(R.string.private_timeline_empty_no_camera_title));
                emptyView.setText(getString(R.string.private_timeline_empty_no_camera_text));
            }
        }

        // update the header with the first item
        if (dataAvailable) {
            // Sets the header from item 0 so it is correct before the user scrolls at all.
            updateStickyHeader(0);
        }
    }

    /**
     * Returns true only when the intro has not been seen, the feature has not been used, no
     * session is active, the fragment is visible to the user, no snackbar is up, the adapter has
     * items, and the stored entries span enough months.
     */
    private boolean shouldShowJumpHint() {
        // don't show hint if user already knows how to use the feature
        if (PreferenceStore.isJumpToDateIntroSeen() || PreferenceStore.isJumpToDateUsed() || PreferenceStore.isSessionActive() || !getUserVisibleHint() || isSnackbarShown()) {
            return false;
        }

        // adapter isn't ready yet
        if (adapter == null || adapter.isEmpty()) {
            return false;
        }

        // not enough to be worth showing
        TimelineEntry first = store.getFirstTimelineEntry(TimelineDirectionQuery.after());
        // Both repository reads run synchronously on the calling thread.
        TimelineEntry last = store.getFirstTimelineEntry(TimelineDirectionQuery.before());

        if (first == null || last == null) {
            return false;
        }

        // Each timestamp is truncated to the start of the first day of its month, so the count is
        // in calendar months. An end on the 30th of one month and a start on the 2nd of the next
        // give 1; zero or a negative result means no hint.
        org.joda.time.Months p = org.joda.time.Months.monthsBetween(last.copyEndTimestamp().withDayOfMonth(1).withTimeAtStartOfDay(), first.copyStartTimestamp().withDayOfMonth(1).withTimeAtStartOfDay());

        // Equivalent to p.getMonths() >= 1.
        return p.getMonths() + 1 >= 2;
    }

    /**
     * Called from setUserVisibleHint and after every setEntries, so the hint can appear as soon as
     * enough data is loaded.
     */
    private void showTooltipIfNeeded() {
        if (shouldShowJumpHint()) {
            tooltip.show();
        }
    }

    /**
     * Hiding the tooltip in any way records the intro as seen, so shouldShowJumpHint returns false
     * from then on.
     */
    @Override
    public void onTooltipHidden() {
        PreferenceStore.setJumpToDateIntroSeen(true);
    }

    /**
     * The floating button and the tooltip's own action both open the same date picker.
     */
    @Override
    public void onButtonClicked() {
        showDatePicker();
    }

    @Override
    public void onActionRequested() {
        showDatePicker();
    }

    /**
     * The picker opens at the start date of the first visible entry; when there is none, for
     * example with an empty list, nothing opens and nothing is tracked.
     */
    private void showDatePicker() {
        tooltip.hide();

        org.joda.time.DateTime date = getFirstVisibleDate();

        if (date != null) {
            jumpDialog = JumpToDateDialog.newInstance(date, this);
            jumpDialog.setStyle(JumpToDateDialog.STYLE_NORMAL, R.style.DialogTheme);
            jumpDialog.show(getFragmentManager(), "jump_to_date");

            AnalyticsTracker.trackOpenedJumpToDate();
        }
    }

    @Override
    public void onDateSelected(org.joda.time.DateTime date) {
        if (jumpDialog != null) {
            jumpDialog.dismiss();
        }

        PreferenceStore.setJumpToDateUsed(true);
        // Analytics receives the chosen date formatted as yyyy-MM-dd.
        AnalyticsTracker.trackJumpedToDate(date.toString(org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd")));

        // The adapter maps the chosen date to a list index, and the list scrolls there.
        scrollToPosition(adapter.indexOfDate(date));
    }

    /**
     * Does nothing until the adapter exists. With no data, it hides the list and header in favour
     * of the centered progress view. Any earlier task is cancelled, so only the newest result
     * reaches setEntries, and each call starts the task on a newly created single-thread executor.
     */
    @Override
    protected void loadEntries() {
        if (adapter != null) {
            if (adapter.dataCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                stickyHeader.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }

            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new LoadEntriesTask();
            loadTask.executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    @Nullable
    private org.joda.time.DateTime getFirstVisibleDate() {
        int index = layoutManager.findFirstVisibleItemPosition();
        org.joda.time.DateTime date = null;

        // Guards against NO_POSITION and against a position past the end of the adapter before
        // reading the item.
        if (index != RecyclerView.NO_POSITION && index < adapter.getItemCount()) {
            TimelineEntry entry = (TimelineEntry) adapter.getItem(index);

            if (entry != null) {
                date = entry.copyStartTimestamp();
            }
        }

        return date;
    }

}
