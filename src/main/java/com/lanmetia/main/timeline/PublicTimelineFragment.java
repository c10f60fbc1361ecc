/*
 * Shows a server feed of shared entries, loaded 20 at a time by cursor through Volley requests
 * built in createRequest. loadEntries resets the cursor and the end flag, then asks for the first
 * page. Scrolling near the end, or pressing the footer retry button, asks for the next page, and
 * currentRequest acts as a lock so only one request is in flight. A response replaces or appends
 * entries depending on whether it has a previous cursor, and onLoadFinished releases the lock and
 * hides every progress indicator. Subclasses override createRequest, onTimelineLoaded, isNearEnd
 * and getVisibility to reuse this paging for other feeds, and a Clip event on the bus triggers a
 * full reload.
 */
package com.lanmetia.main.timeline;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.model.FeedPage;
import com.lanmetia.main.status.Clip;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.view.TintedProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PublicTimelineFragment extends EntryListFragment {

    private static final String TAG = PublicTimelineFragment.class.getSimpleName();

    private View progressView;
    private ProgressBar footerProgressBar;
    private Button retryButton;
    private EventBus eventBus;

    /**
     * Page size sent with every request; ProfileTimelineFragment uses it too.
     */
    protected final int pageSize = 20;
    /**
     * Set once a response has no next cursor; loadNextPage then does nothing until cancelRequest
     * resets it.
     */
    private boolean endReached = false;
    private String nextCursor = null;
    /**
     * Non-null while a request is in flight; loadNextPage refuses to start another until
     * onLoadFinished or cancelRequest clears it.
     */
    private Request currentRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus = EventBus.getDefault();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.centered_progress);
        // The intro header is added only when the intro has not been seen and the feed is PUBLIC.
        // The visibility check keeps subclasses from showing it or setting the seen flag.
        View introHeader = LayoutInflater.from(getActivity()).inflate(R.layout.public_timeline_introduction_list_header, null);
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_progress_layout, null);
        footerProgressBar = (TintedProgressBar) footer.findViewById(R.id.progress_bar);
        retryButton = (Button) footer.findViewById(R.id.retry_button);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });

        addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isNearEnd()) {
                    loadNextPage();
                }
            }
        });

        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEntries();
            }
        });

        if (!PreferenceStore.isPublicMomentsHeaderIntroSeen() && getVisibility() == ItemAdapter.Visibility.PUBLIC) {
            adapter.setHeaderView(introHeader);
            PreferenceStore.setPublicMomentsHeaderIntroSeen(true);
        }

        adapter.setFooterView(footer);
    }

    /**
     * Example with 30 adapter items, including any header and footer: the next page is requested
     * once the last visible position exceeds 20, so positions 21 to 29 trigger it.
     */
    protected boolean isNearEnd() {
        return layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() - 10;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard stops a second registration on repeated resumes. Unregistering happens in
        // onDestroyView, so a fragment whose view is gone hears no events, and in onDestroy.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getVisibility() == ItemAdapter.Visibility.PUBLIC) {
            AnalyticsTracker.trackOpenedPublicMoments();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        eventBus.unregister(this);
    }

    /**
     * Posted to the swipe layout so it runs on a later main-loop pass. It calls onReady, shows the
     * spinner and reloads from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewStoryPostedEvent(Clip event) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onReady();

                swipeRefreshLayout.setRefreshing(true);
                loadEntries();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_public_timeline;
    }

    @Override
    protected ItemAdapter.Visibility getVisibility() {
        return ItemAdapter.Visibility.PUBLIC;
    }

    @Override
    protected String getSource() {
        return "public moments";
    }

    @Override
    protected void loadEntries() {
        cancelRequest();
        loadNextPage();
    }

    /**
     * Drops the in-flight request and clears the cursor, so the next loadNextPage starts again
     * from the first page.
     */
    private void cancelRequest() {
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }

        endReached = false;
        nextCursor = null;
    }

    private void loadNextPage() {
        if (currentRequest == null && !endReached) {
            // The first request of a fresh list (no cursor and no data) uses the full-screen
            // progress view and turns off the swipe spinner. Later pages show a progress bar in
            // the footer instead.
            boolean isFirstRequest = nextCursor == null && adapter.dataCount() == 0;

            if (isFirstRequest) {
                swipeRefreshLayout.setRefreshing(false);
                progressView.setVisibility(View.VISIBLE); // full screen progress indicator
            }
            else {
                footerProgressBar.setVisibility(View.VISIBLE); // show progress indicator in footer
            }

            hideRetry();
            // A null cursor asks the server for the first page.
            currentRequest = createRequest(nextCursor);
        }
    }

    protected Request createRequest(String cursor) {
        return requestFactory.getPublicTimeline(cursor, pageSize, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((FeedPage) response);
            }

            public void handleResponse(FeedPage response) {
                onTimelineLoaded(response);
                onLoadFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onTimelineError(error);
                onLoadFinished();
            }
        });
    }

    protected void onTimelineLoaded(FeedPage response) {
        timber.log.Timber.d("onTimelineEntryListRetrieved(%s)", response);

        // A null next cursor marks the end of the feed.
        nextCursor = response.getNextCursor();
        endReached = nextCursor == null;
        // A page without a previous cursor is the first page and replaces the list; any other page
        // is appended.
        boolean isFirstPage = response.getPreviousCursor() == null;

        if (isFirstPage) {
            setEntries(response.getResults());
        }
        else {
            addEntries(response.getResults());
        }
    }

    /**
     * The retry button lives in the footer, so it is shown only when the list already has entries
     * to scroll past.
     */
    protected void onTimelineError(VolleyError error) {
        timber.log.Timber.d(error, "Failed to retrieve timeline listing");
        if (adapter.dataCount() > 0) {
            showRetry();
        }
    }

    private void hideRetry() {
        retryButton.setVisibility(View.GONE);
    }

    private void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after every response and every error; otherwise currentRequest stays set and no
     * further page can load.
     */
    protected void onLoadFinished() {
        currentRequest = null;
        swipeRefreshLayout.setRefreshing(false);
        progressView.setVisibility(View.GONE);
        footerProgressBar.setVisibility(View.GONE);
    }

    /**
     * Clears the view references and cancels an unfinished request; Volley does not deliver
     * results for a cancelled request, so its callbacks never reach the released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        eventBus.unregister(this);

        progressView = null;
        footerProgressBar = null;
        retryButton = null;

        if (currentRequest != null && !currentRequest.isCanceled()) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

}
