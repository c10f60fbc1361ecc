/*
 * Helpers the Explore-tab tests share: opening MainActivity signed in, finding the list that shows
 * public entries, and reaching the card of an entry by key. openAsAnn must run first, and list,
 * card and idle then work on the activity and adapter it produced. Each wait is a bounded loop of
 * idle calls that does not fail when its limit is reached, leaving the caller's assertions to
 * report a timeout.
 */
package com.lanmetia.main.timeline;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.R;
import com.lanmetia.main.SignIn;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;

import org.robolectric.Robolectric;

/** Test support: MainActivity's Explore tab and its cards. */
final class Explore {

    private Explore() {
    }

    /** Logs in as Ann, stores her profile as the app does, and opens the Explore tab with its two public moments. */
    static MainActivity openAsAnn() throws Exception {
        SignIn.asAnn();
        RequestFuture<User> me = RequestFuture.newFuture();
        new RequestFactory().getUser("me", me, me);
        // The profile comes from the server's "me" user and is saved before the activity is built,
        // so it is already stored when MainActivity starts.
        PreferenceStore.saveProfile(SignIn.await(me));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.selectTab(1, false);
        RecyclerView list = null;
        // list can be null until the pager page holding it exists, so it is looked up again each
        // round until it is found with at least two entries, for at most 500 rounds.
        for (int i = 0; i < 500 && (list == null || ((ItemAdapter) list.getAdapter()).dataCount() < 2); i++) {
            idle();
            list = list(activity);
        }
        // the newer terms dialog comes up first, so the card dialogs are the latest ones
        for (int i = 0; i < 500 && activity.getSupportFragmentManager().findFragmentByTag("tos_dialog") == null; i++) {
            idle();
        }
        return activity;
    }

    static RecyclerView list(MainActivity activity) {
        return publicList((ViewGroup) activity.findViewById(R.id.pager));
    }

    /**
     * One round of waiting: SignIn.idle, then 10 ms of real time so work on other threads can move
     * on; an interrupt is rethrown unchecked so callers need not declare it.
     */
    static void idle() {
        SignIn.idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The laid-out card of the entry with this uuid. */
    static View card(RecyclerView list, String uuid) {
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        // idle runs first so pending layout has bound the row; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out, which makes itemView throw
        // NullPointerException here.
        idle();
        return list.findViewHolderForAdapterPosition(adapter.getHeaderCount() + adapter.indexOfKey(uuid)).itemView;
    }

    /** The list of the pager page whose adapter shows public entries. */
    private static RecyclerView publicList(ViewGroup group) {
        // Depth-first search of the view tree: a RecyclerView whose ItemAdapter has PUBLIC
        // visibility is returned at once, otherwise each child group is searched before the next
        // sibling; null means no such list exists yet.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView && ((RecyclerView) child).getAdapter() instanceof ItemAdapter
                    && ((ItemAdapter) ((RecyclerView) child).getAdapter()).getVisibility() == ItemAdapter.Visibility.PUBLIC) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = publicList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
