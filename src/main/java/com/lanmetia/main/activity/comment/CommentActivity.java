/*
 * Shows the comments screen for one timeline entry by placing a CommentsFragment in the layout's
 * fragment container. An intent carrying "timeline_entry" shows the fragment at once. An intent
 * carrying only "incomplete_timeline_entry", which is what createIntent builds, first fetches the
 * full entry through loadTimelineEntry while a centered progress bar is visible. A failed fetch
 * shows a toast and closes the screen. The destroyed flag, set in onDestroy, keeps a late response
 * from starting a fragment transaction, and comment changes reported through onEntrySelected
 * become the activity result.
 */
package com.lanmetia.main.activity.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.timeline.EntryListFragment;

public class CommentActivity extends BaseActivity implements EntryListFragment.EntrySelectionListener {

	/**
	 * Created in the constructor and used here only to fetch the full entry in loadTimelineEntry.
	 */
	private RequestFactory api;
	/**
	 * Read from the intent in onCreate, defaulting to false, and passed unchanged into the
	 * fragment.
	 */
	private boolean commentMode;
    /**
     * Stays null until the fragment is added, which makes showCommentsFragment add it at most
     * once.
     */
    private CommentsFragment commentsFragment;
    private ProgressBar progressBar;
    /**
     * Set at the start of onDestroy so a network callback arriving later skips the fragment
     * transaction.
     */
    private boolean destroyed;

    /**
     * Stores the entry under the incomplete key, so onCreate always fetches it from the network
     * before the comments are shown; startedFrom is later read back by getStartedFrom for
     * analytics.
     */
    public static Intent createIntent(Context context, TimelineEntry entry, boolean commentMode, String startedFrom) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("incomplete_timeline_entry", entry);
        intent.putExtra("comment_mode", commentMode);
        intent.putExtra("started_from", startedFrom);
        return intent;
    }

	public CommentActivity() {
		api = new RequestFactory();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment);

        progressBar = (ProgressBar)findViewById(R.id.centered_progress);

        {
            Intent intent = getIntent();
			commentMode = intent.getBooleanExtra("comment_mode", false);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

                String preferredTitle = intent.getStringExtra("preferred_title");
                // createIntent never sets "preferred_title", so screens built through it get the
                // fixed "Comments" title.
                getSupportActionBar().setTitle((preferredTitle == null ? "Comments" : preferredTitle));
            }

            // A complete entry wins over an incomplete one; an intent with neither extra makes
            // onCreate throw, so the screen cannot open without a target.
            if (intent.hasExtra("timeline_entry")) {
                TimelineEntry timelineEntry =
                        (TimelineEntry)intent.getSerializableExtra("timeline_entry");
                showCommentsFragment(timelineEntry);
            } else if (intent.hasExtra("incomplete_timeline_entry")) {
                TimelineEntry timelineEntry =
                        (TimelineEntry)intent.getSerializableExtra(
                                "incomplete_timeline_entry");
                loadTimelineEntry(timelineEntry);
            } else {
                throw new IllegalArgumentException("Comments target missing");
            }
        }
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	private void showCommentsFragment(TimelineEntry timelineEntry) {
		// The analytics event fires on every call, before the checks below, even when no fragment
		// ends up being added.
		AnalyticsTracker.trackOpenedSharedMomentOverview(getStartedFrom(getIntent()));

        // Nothing is added if the layout has no fragment container or if a fragment was already
        // added.
        if ((findViewById(R.id.fragment) != null) && commentsFragment == null) {
			commentsFragment = CommentsFragment.newInstance(timelineEntry, commentMode);

			getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment, commentsFragment, "commentsFragment")
				.commit();
		}
		
	}

    private void loadTimelineEntry(TimelineEntry timelineEntry) {
        // Stays visible until the fetch completes; the success handler hides it.
        progressBar.setVisibility(View.VISIBLE);

        api.getStory(timelineEntry,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleEntry((TimelineEntry)response);
                    }

                    public void handleEntry(final TimelineEntry timelineEntry) {
                        // hide intermediate progress
                        progressBar.setVisibility(View.GONE);

                        // The response can arrive after the activity started finishing or was
                        // destroyed; the progress bar is hidden either way, but no fragment
                        // transaction is started then.
                        if (!isFinishing() && !destroyed) {
                            showCommentsFragment(timelineEntry);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the error toast is shown and the activity finishes, unless it
                        // is already finishing.
                        if (!isFinishing()) {
                            showLoadError(volleyError.networkResponse);

                            finish();
                        }
                    }
                });
    }
    
    @Nullable
    private static String getStartedFrom(Intent intent) {
    	return intent.getStringExtra("started_from");
    }

	
	private void showLoadError(NetworkResponse response) {
        // If the resource wasn't found or was forbidden then show a different Toast message
        if ((response != null) && ((response.statusCode == 404) || (response.statusCode == 403))) {
            // "Not found" and "forbidden" mean the item cannot be shown, so this message gets the
            // long duration; every other failure, including one with no response, gets the shorter
            // generic message.
            Toast.makeText(getApplicationContext(), R.string.item_not_available, Toast.LENGTH_LONG).show();
        } else {
		    Toast.makeText(getApplicationContext(), R.string.retrieve_item_failed, Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			/*
			 * Respond to the action bar's Up/Home button
			 */
			case android.R.id.home:
				// Finishes the activity and plays its exit transition where the platform supports
				// one, instead of navigating to a parent activity.
				ActivityCompat.finishAfterTransition(this);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * @see com.lanmetia.main.timeline.EntryListFragment.EntrySelectionListener
     */
    @Override
    public void onEntrySelected(@NonNull final TimelineEntry timelineEntry) {
        // Does not finish the activity; result code 1 and the updated entry are delivered to the
        // caller only when the screen closes.
        setResult(1,
                new Intent().putExtra("extra_timeline_entry", timelineEntry));
    }
}
