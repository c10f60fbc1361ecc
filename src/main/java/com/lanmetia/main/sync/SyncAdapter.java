/*
 * Brings the local timeline store up to date with the server when the system sync framework calls
 * onPerformSync. The sync point is either a pending one saved in preferences or the newest stored
 * entry. With no sync point, it downloads the whole timeline page by page and replaces the store.
 * With one, it fetches entries and activity events changed since that point, saves the entries,
 * and purges entries that activities mark as deleted or unshared. Progress is posted as sticky
 * JobStatus events on the default EventBus, and failures are caught and reported rather than
 * rethrown.
 */
package com.lanmetia.main.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.ActivityEvent;
import com.lanmetia.main.api.model.ActivityPage;
import com.lanmetia.main.api.model.FeedPage;
import com.lanmetia.main.status.JobStatus;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.LatestUpdatedQuery;
import com.lanmetia.main.storage.queries.UuidQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.sync.error.SyncDatabaseException;
import com.lanmetia.main.sync.error.SyncNetworkException;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.session.BroadcastSender;
import timber.log.Timber;

import org.joda.time.DateTime;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private RequestFactory apiClient = new RequestFactory();
    private TimelineRepository database;
    private SyncScheduler scheduler;
    private EventBus eventBus;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize();
    }

    private void initialize() {
        scheduler = new SyncScheduler();
        database = RepositoryProvider.getSquidTimelineRepository();
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Timber.i("Performing Timeline Synchronization");
        SyncInfo syncInfo = loadSyncInfo();
        // A null sync point means there is neither a pending point nor any stored entry, which
        // selects the full download.
        boolean syncingFull = (syncInfo == null);
        eventBus.postSticky(new JobStatus(JobStatus.State.RUNNING, syncingFull));
        try {
            // never taken; lets the database error handler below compile
            if (false) {
                throw (SyncDatabaseException) null;
            }
            if (syncingFull) {
                fetchFullTimeline();
            } else {
                // The sync point is persisted before the incremental fetch. If an exception skips
                // the clear below, the next run resumes from the same point rather than from the
                // newest entry of partially saved data.
                PreferenceStore.setPendingSyncEntry(syncInfo);
                syncSince(new DateTime(syncInfo.timelineEntryUpdated.getTime()));
            }
            // Reached only when the sync finished without an exception, so a failed run leaves any
            // pending point in place.
            PreferenceStore.clearPendingSyncEntry();
        } catch (SyncNetworkException exception) {
            handleNetworkError(exception, syncingFull);
        } catch (SyncDatabaseException exception) {
            handleDatabaseError(exception);
        } catch (Exception exception) {
            Timber.e(exception, "Failed to perform sync");
        }
        // Sent after every attempt, successful or not, since either path may have changed the
        // store.
        BroadcastSender.sendDatabaseModification();
        // A full sync always reports a retry. Otherwise needsSync compares the newest stored entry
        // with the starting point, so an entry saved by this run with a different id or a later
        // time yields true.
        boolean retry = syncingFull || scheduler.needsSync(syncInfo);
        eventBus.postSticky(new JobStatus(JobStatus.State.STOPPED, retry, syncingFull));
    }

    @Nullable
    private SyncInfo loadSyncInfo() {
        // A pending point left by an interrupted incremental sync takes precedence over the newest
        // stored entry.
        SyncInfo syncInfo = PreferenceStore.getPendingSyncEntry();
        if (syncInfo == null) {
            TimelineEntry entry = database.getLatestUpdatedTimelineEntry(new LatestUpdatedQuery());
            syncInfo = (entry == null) ? null : new SyncInfo(entry.getId(), entry.getUpdated());
        }
        return syncInfo;
    }

    private void handleDatabaseError(SyncDatabaseException exception) {
        Timber.w(exception, "Sync with Orvelle failed due to a database issue.");
        // Wipes all stored entries, then restarts the UI only if an activity is in the foreground.
        database.clear();
        relaunchApp();
    }

    private void handleNetworkError(SyncNetworkException exception, boolean syncingFull) {
        // Posted before the STOPPED status that onPerformSync posts afterwards, so listeners see
        // FAILED and then STOPPED.
        eventBus.postSticky(new JobStatus(JobStatus.State.FAILED, syncingFull));
        Timber.w(exception, "Sync with Orvelle failed due to a network issue.");
    }

    private void fetchFullTimeline() throws SyncNetworkException {
        Timber.d("Loading user's timeline from scratch");
        List<TimelineEntry> results = new ArrayList<>();

        String cursor = null;
        boolean isFinished = false;

        // Follows the server cursor at 200 entries per request until a page returns a null next
        // cursor. The same future serves as success and error listener, each page waits at most 60
        // seconds, and any failure aborts the whole download.
        while (!isFinished) {
            Timber.v("Timeline entries request cursor: %s", cursor);
            RequestFuture<FeedPage> future = RequestFuture.newFuture();
            apiClient.getTimelineEntries(cursor, 200, future, future);

            try {
                FeedPage feedPage = future.get(60, TimeUnit.SECONDS);
                cursor = feedPage.getNextCursor();
                isFinished = (cursor == null);
                results.addAll(feedPage.getResults());
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                throw new SyncNetworkException(e);
            }
        }

        // The store is replaced only after every page has arrived, so a failed download leaves the
        // existing data untouched.
        database.clear();
        database.saveAll(results);
    }

    private void syncSince(@NonNull final DateTime since) throws SyncNetworkException {
        Timber.d("Syncing incrementally starting from %s", since);

        // request timeline entries asynchronously
        final Future timelineFuture = startTimelineFetch(since);

        // request timeline activities synchronously
        final List<ActivityEvent> activities = fetchActivitiesSince(since);

        // handle moments
        final List<TimelineEntry> moments = (List<TimelineEntry>) awaitResult(timelineFuture);
        // Waiting here, after the activity fetch, lets both downloads overlap. Entries are saved
        // before activities are applied, so a delete event can purge an entry received in the same
        // run.
        saveMoments(moments);

        // handle activities
        saveActivities(activities);

    }

    private Future startTimelineFetch(final DateTime since) {
        final RequestFuture future = RequestFuture.newFuture();
        // Runs the paged entry fetch on AsyncTask's shared serial executor and reports the outcome
        // through a Volley RequestFuture used as a plain future. A network failure is wrapped in a
        // VolleyError, so awaitResult sees it as an ExecutionException.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.onResponse(fetchTimelineSince(since));
                } catch (SyncNetworkException e) {
                    future.onErrorResponse(new VolleyError(e));
                }
            }
        });
        return future;
    }

    private static Object awaitResult(Future future) throws SyncNetworkException {
        try {
            // Blocks with no overall timeout; only each page request inside the fetch is bounded
            // to 60 seconds.
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new SyncNetworkException(e);
        }
    }

    private List<TimelineEntry> fetchTimelineSince(DateTime since) throws SyncNetworkException {
        List<TimelineEntry> results = new ArrayList<>();

        String cursor = null;
        boolean isFinished = false;

        // Uses the same cursor paging as the full download, limited to entries changed since the
        // given time.
        while (!isFinished) {
            Timber.v("Timeline entries request cursor: %s", cursor);
            RequestFuture<FeedPage> future = RequestFuture.newFuture();
            apiClient.getTimelineEntriesSince(since, cursor, 200, future, future);

            try {
                FeedPage feedPage = future.get(60, TimeUnit.SECONDS);
                cursor = feedPage.getNextCursor();
                isFinished = (cursor == null);
                results.addAll(feedPage.getResults());
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                throw new SyncNetworkException(e);
            }
        }
        return results;
    }

    private List<ActivityEvent> fetchActivitiesSince(DateTime since) throws SyncNetworkException {
        List<ActivityEvent> results = new ArrayList<>();

        Integer nextPage = null;
        boolean isFinished = false;

        // Activities page by number rather than by cursor: null requests the first page, and a
        // null next page ends the loop.
        while (!isFinished) {
            RequestFuture<ActivityPage> future = RequestFuture.newFuture();
            apiClient.getActivitiesSince(since, 200, nextPage, future, future);

            try {
                ActivityPage activityPage = future.get(60, TimeUnit.SECONDS);
                nextPage = activityPage.getNextPage();
                isFinished = (nextPage == null);
                results.addAll(activityPage.getResults());
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                throw new SyncNetworkException(e);
            }
        }

        return results;
    }

    private void saveMoments(List<TimelineEntry> moments) {
        // carry the flag over from the stored entry; entries not stored yet get true
        for (TimelineEntry moment : moments) {
            UuidQuery query = new UuidQuery(moment.getId());
            TimelineEntry existingEntry = database.getTimelineEntryByUuid(query);
            moment.setHighlighted(existingEntry == null || existingEntry.isHighlighted());
        }

        database.saveAll(moments);
        Timber.d("Updated database with %d moments from sync", moments.size());
    }

    private void saveActivities(List<ActivityEvent> activities) {
        for (ActivityEvent activity : activities) {
            String entryUuid = activity.getTargetUuid();
            boolean isBroadcastDeleted = activity.isAction("deleted");
            boolean isShareDeleted = activity.isAction("no_longer_shared");
            // Only these two actions remove data; other activity kinds are counted in the log line
            // but otherwise ignored.
            if (isBroadcastDeleted || isShareDeleted) {
                UuidQuery query = new UuidQuery(entryUuid);
                TimelineEntry entry = database.getTimelineEntryByUuid(query);
                if (entry == null) {
                    continue;
                } else if (isShareDeleted && entry.isOwnedByCurrentUser()) {
                    continue;
                } else {
                    database.purge(entry);
                }
            }
        }

        Timber.d("Updated database with %d activities from sync", activities.size());
    }

    private void relaunchApp() {
        // Skipped when no activity is in the foreground, which leaves the cleared store for the
        // next launch.
        if (BaseActivity.isInForeground()) {
            Intent intent = getContext().getPackageManager()
                    .getLaunchIntentForPackage(getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
        }
    }

}
