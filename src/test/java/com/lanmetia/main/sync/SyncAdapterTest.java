/*
 * Signs in against the backend server, stores the user's profile and counts database-modification
 * broadcasts. It tags the user on another user's public moment and then runs the sync that
 * SyncScheduler requests, through SyncService's binder. The first sync must load all four entries.
 * The test then changes the server: it untags, makes an entry private and deletes one. The second
 * sync must drop two entries, keep the private one and leave no pending sync entry. Each sync must
 * send exactly one broadcast.
 */
package com.lanmetia.main.sync;

import static com.lanmetia.main.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.TimelineDirectionQuery;
import com.lanmetia.main.storage.queries.UuidQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * Logs in against the backend stand-in as LoginFragment does, then runs the sync that
 * SyncScheduler requests through SyncService's binder on its own thread, as SyncManager does.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    /**
     * The sync request and its status are looked up under this authority, so it must match what
     * SyncScheduler requests.
     */
    private static final String AUTHORITY = "com.lanmetia.main.provider";
    /**
     * Incremented by the receiver on the main looper. That is why sync() keeps idling the main
     * looper while it waits.
     */
    private int broadcasts;

    @After
    public void tearDown() {
        // Stops the server after the test so a later test starts a fresh one.
        BackendServer.stop();
    }

    @Test
    public void fullSyncLoadsTimelineThenIncrementalSyncAppliesChangesAndDeletion() throws Exception {
        SignIn.asAnn();
        RequestFactory api = new RequestFactory();
        // Sync requests and their status are recorded per account.
        Account account = new Account("ann@example.com", "com.lanmetia.main");
        RequestFuture<User> me = RequestFuture.newFuture();
        // The future is both listener and error listener. await blocks until either one fires.
        api.getUser("me", me, me);
        PreferenceStore.saveProfile(await(me));
        // Every databaseModificationAction broadcast increments the counter.
        LocalBroadcastManager.getInstance(NarrativeApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(BroadcastSender.databaseModificationAction));
        // Ann is tagged on Bo's public moment, so her timeline holds it too
        RequestFuture<Object> tag = RequestFuture.newFuture();
        // Tagging the signed-in user on m-hike-p1 makes that moment appear in the user's timeline.
        api.tagFace("m-hike-p1", "u-ann", 0.5f, 0.5f, tag, tag);
        await(tag);

        // requestSync records a sync request that ShadowContentResolver keeps with its extras, and
        // sync() reads those extras.
        SyncScheduler.requestSync();
        sync(account);
        TimelineRepository repository = RepositoryProvider.getTimelineRepository();
        // The timeline is read newest first through uuids().
        assertEquals(Arrays.asList("m-hike", "v-bike", "m-cafe", "m-lake"), uuids(repository));
        assertTrue(repository.getTimelineEntryByUuid(new UuidQuery("m-lake")).isPublic());
        assertEquals(1, broadcasts);

        // changed on the server: an own entry no longer shared (kept), one deleted and Bo's untagged (removed)
        RequestFuture<Object> untag = RequestFuture.newFuture();
        // Each server change is awaited before the next, so the server is settled before the
        // second sync.
        api.removeFaceTags(repository.getTimelineEntryByUuid(new UuidQuery("m-hike")), "u-ann", untag, untag);
        await(untag);
        RequestFuture<Object> unshare = RequestFuture.newFuture();
        api.makePrivate(repository.getTimelineEntryByUuid(new UuidQuery("m-lake")), unshare, unshare);
        await(unshare);
        RequestFuture<Object> delete = RequestFuture.newFuture();
        api.deleteStory(repository.getTimelineEntryByUuid(new UuidQuery("v-bike")), delete, delete);
        await(delete);

        SyncScheduler.requestSync();
        sync(account);
        // v-bike was deleted and m-hike lost its tag, so both are gone. m-lake stays, now private.
        assertEquals(Arrays.asList("m-cafe", "m-lake"), uuids(repository));
        assertFalse(repository.getTimelineEntryByUuid(new UuidQuery("m-lake")).isPublic());
        assertNull(PreferenceStore.getPendingSyncEntry());
        assertEquals(2, broadcasts);
    }

    /** Hands the requested sync to the adapter's binder and idles the main looper until it finishes. */
    private void sync(Account account) throws Exception {
        // The extras of the request recorded for this account and authority. Null means no sync
        // was requested.
        Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        assertNotNull("no sync requested for the account", extras);
        SyncService service = Robolectric.setupService(SyncService.class);
        // Binding with the SyncAdapter action returns the adapter's binder, which is wrapped as an
        // ISyncAdapter the way the system would use it.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // A one-element array, so the anonymous ISyncContext can hand the result back.
        final SyncResult[] finished = new SyncResult[1];
        // the adapter takes calls from the system's SyncManager only
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // startSync returns at once. The sync runs on its own thread and reports through
        // onFinished.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, AUTHORITY, account, extras);
        // Waits up to 12000 times 10 ms, about two minutes, and idles the main looper each time so
        // work the sync posts there can run.
        for (int i = 0; i < 12000 && finished[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle delivers anything posted just before onFinished.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("sync did not finish", finished[0]);
        assertFalse(finished[0].hasError());
    }

    /**
     * Lists the stored uuids newest first, using the same after() order the assertions expect.
     */
    private static List<String> uuids(TimelineRepository repository) {
        List<String> uuids = new ArrayList<>();
        for (TimelineEntry entry : repository.getTimelineEntries(TimelineDirectionQuery.after())) {
            uuids.add(entry.getId());
        }
        return uuids;
    }
}
