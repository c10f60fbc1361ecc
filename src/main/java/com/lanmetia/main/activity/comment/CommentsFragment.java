/*
 * Lists one timeline entry followed by its comments, sorted with TimestampComparator, and lets the
 * user post a comment, delete their own or report someone else's. newInstance stores the entry and
 * comment mode as arguments, and onCreate reads them back. onViewCreated wires swipe-refresh, the
 * send button and keyboard action, and touch-driven auto-scroll. Refreshes and comment broadcasts
 * received between onResume and onPause both call loadComments. After a successful post or delete,
 * the entry's latest comments are updated, saved to the timeline repository and passed to
 * notifySelected. onDestroy cancels pending comment loads.
 */
package com.lanmetia.main.activity.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.CommentList;
import com.lanmetia.main.api2.GetCommentsRequest;
import com.lanmetia.main.comparators.TimestampComparator;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.session.DialogHelper;
import com.lanmetia.main.sharing.ShareEventTracker;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.timeline.EntryListFragment;
import com.lanmetia.main.view.TintedProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import timber.log.Timber;

/**
 * Displays comments for a single timeline entry.
 */
public class CommentsFragment extends EntryListFragment {

    /**
     * Fetched in onResume and used in onPause to unregister the same receiver instance.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Recreated on every resume and registered only while the fragment is resumed, so broadcasts
     * arriving while paused trigger no reload.
     */
    private CommentBroadcastReceiver receiver;

    /**
     * Read from the arguments in onCreate; post and delete change its latest comments in place and
     * save it through timelineStore.
     */
    private TimelineEntry timelineEntry;
    private TimelineRepository timelineStore;
    private CommentList loadedComments;

    /**
     * When true, the first successful load scrolls to the end of the list and focuses the comment
     * field.
     */
    private boolean commentMode;
    private EditText commentField;
    /**
     * Starts true and is cleared after the first successful load, so the comment-mode jump happens
     * once and not on later refreshes or broadcast reloads.
     */
    private boolean scrollPending = true;
    private ImageButton sendButton;
    private RelativeLayout storyCommentLayout;

    /**
     * Creates a new instance of CommentsFragment
     */
    public static CommentsFragment newInstance(TimelineEntry timelineEntry, boolean commentMode) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        // The bundle is attached before it is filled; it is the same object, so the values put
        // below are still present when onCreate reads the arguments.
        fragment.setArguments(args);
        args.putSerializable("timeline_entry",
                timelineEntry.prepare());
        // The boolean is autoboxed to a Boolean, which getBoolean in onCreate reads back; a
        // missing value reads as false.
        args.putSerializable("comment_mode", commentMode);
        return fragment;
    }

    /**
     * Covers the screen only while the list is empty; later reloads use the swipe-refresh
     * indicator instead.
     */
    private ProgressBar commentProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timelineStore = RepositoryProvider.getTimelineRepository();
        timelineEntry = (TimelineEntry) getArguments().getSerializable("timeline_entry");
        commentMode = getArguments().getBoolean("comment_mode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        commentProgressBar = (TintedProgressBar) rootView.findViewById(R.id.centered_progress);

        storyCommentLayout = (RelativeLayout) rootView.findViewById(R.id.story_comment_layout);
        commentField = (EditText) rootView.findViewById(R.id.comment_field);
        sendButton = (ImageButton) rootView.findViewById(R.id.comment_send);

        //Hide the EditText and SendButton initially, we'll show them once comments load
        storyCommentLayout.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A pull-to-refresh goes through loadEntries to loadComments and reloads the whole list.
        setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEntries();
            }
        });

        // The button and the keyboard send action share postComment, whose enabled check stops a
        // second post while one is in flight.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment(commentField.getText().toString());
            }
        });

        commentField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Timber.d("onEditorAction(_, actionId = %d, _)", actionId);
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    postComment(commentField.getText().toString());
                    return true;
                } else {
                    // Other editor actions are left to the default handling.
                    return false;
                }
            }
        });

        attachAutoScroll(commentField);

        View footerView =
                LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_progress_layout,
                        null);
        // The footer is a loading indicator supplied to the shared adapter.
        adapter.setFooterView(footerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        receiver = new CommentBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastSender.notificationCommentAction);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only pending comment loads are cancelled; post, delete and report requests are not
        // matched by this filter.
        requestFactory.cancelMatching(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request instanceof GetCommentsRequest;
            }
        });
        loadedComments = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_comments;
    }

    @Override
    protected ItemAdapter.Visibility getVisibility() {
        return ItemAdapter.Visibility.SINGLE;
    }

    @Override
    protected String getSource() {
        return "shared moment overview";
    }

    @Override
    protected void loadEntries() {
        loadComments();
    }

    /**
     * Loads and displays the comments for the timeline entry.
     */
    public void loadComments() {
        // For example, the first load shows the centered spinner, while a pull-to-refresh on a
        // filled list shows the swipe indicator.
        if (adapter.dataCount() == 0) {
            // If the adapter is empty, display a centered progress bar
            commentProgressBar.setVisibility(View.VISIBLE);
        } else {
            // otherwise, display a loading animation at the top of the list
            swipeRefreshLayout.setRefreshing(true);
        }
        requestFactory.getComments(timelineEntry,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleComments((CommentList)response);
                    }

                    public void handleComments(CommentList commentList) {
                        // The timeline entry is displayed at the top of the list
                        List<Object> entries = new ArrayList<>();
                        // The entry always takes position 0, so the comments start at position 1.
                        entries.add(timelineEntry);

                        // Add all the Comments that we just loaded
                        List<Comment> comments = commentList.getComments();
                        // Sorts the list returned by getComments in place before it is appended.
                        Collections.sort(comments, new TimestampComparator());
                        entries.addAll(comments);

                        // Replaces the whole adapter content, so a reload does not duplicate
                        // earlier items.
                        setEntries((List) entries);

                        commentProgressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        // Shown on both success and error, so the user can comment even when
                        // loading fails.
                        storyCommentLayout.setVisibility(View.VISIBLE);

                        if (commentMode && scrollPending) {
                            // Making the list start from its end keeps the newest items visible
                            // above the input field.
                            layoutManager.setStackFromEnd(true);
                            focusCommentField();
                            // Position entries.size() is one past the last loaded item; with 1
                            // entry and 3 comments it is 4.
                            recyclerView.scrollToPosition(entries.size());
                        }

                        // Cleared only on success, so a failed first load leaves the comment-mode
                        // jump for the next successful one.
                        scrollPending = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        commentProgressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        storyCommentLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void postComment(String text) {
        // Disabled means a post is already in flight, so a repeat tap or send key is ignored.
        if (!sendButton.isEnabled()) {
            return;
        }

        // Set up the share event tracker on the TimelineEntry
        timelineEntry.convert(new ShareEventTracker("shared moment overview"));

        // Prevent additional modifications to the field as we send the comment
        sendButton.setEnabled(false);
        // Both controls stay disabled until the request succeeds or fails.
        commentField.setEnabled(false);

        requestFactory.postComment(timelineEntry,
                text,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleComment((Comment)response);
                    }

                    public void handleComment(Comment comment) {
                        // Keeps the cached entry in step with the list, so other screens reading
                        // the repository see the new comment.
                        timelineEntry.addLatestComment(comment);
                        timelineStore.update(timelineEntry);

                        // Re-enable the ability to comment now that we've successfully posted one
                        sendButton.setEnabled(true);
                        // The text is cleared only on success; on failure the error callback
                        // leaves it for a retry.
                        commentField.setEnabled(true);

                        // Hide the soft keyboard now that we've finished sending the comment
                        hideKeyboard();

                        // Reset the comment area for additional comments
                        commentField.setText("");

                        // Add the comment and scroll the RecyclerView to ensure the new comment is viewable
                        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                // The observer unregisters itself after the first insertion, so
                                // later inserts such as reloads do not trigger this scroll.
                                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
                                adapter.unregisterAdapterDataObserver(this);
                            }
                        });
                        // Must follow the observer registration so that this insertion triggers
                        // the scroll.
                        adapter.addItem(comment);

                        // The updated entry is passed on after the list and the repository are
                        // updated.
                        notifySelected(timelineEntry);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        sendButton.setEnabled(true);
                        // The typed text is kept, so the user can press send again.
                        commentField.setEnabled(true);

                        Toast.makeText(NarrativeApplication.getInstance(),
                                R.string.post_comment_failed, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    public void focusCommentField() {
        commentField.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request, not a forced one.
        inputMethodManager.showSoftInput(commentField, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Each time a touch is released on the field, the list scrolls to its last item right away and
     * again every time the list's height shrinks afterward. The watcher removes itself once the
     * list grows again.
     */
    private void attachAutoScroll(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            // Holds the listener from the latest tap so that replaceLayoutListener can remove it
            // before adding a new one.
            private View.OnLayoutChangeListener layoutListener;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                int action = motionEvent.getAction();

                if (MotionEvent.ACTION_UP == action) {

                    Runnable runnable = createScrollRunnable();

                    post(runnable);

                    replaceLayoutListener(runnable);

                }


                // Returning false lets the EditText still handle the touch, for example to take
                // focus and place the cursor.
                return false;

            }

            private void post(Runnable runnable) {
                recyclerView.post(runnable);
            }

            private void replaceLayoutListener(Runnable runnable) {
                // Without this removal, each tap would add another listener and the scroll would
                // repeat once per tap.
                if (null != layoutListener) {
                    recyclerView.removeOnLayoutChangeListener(layoutListener);
                }

                layoutListener = createLayoutListener(runnable);

                recyclerView.addOnLayoutChangeListener(layoutListener);
            }


            @NonNull
            private Runnable createScrollRunnable() {
                return new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to the last adapter position, the end of the list, using
                        // getItemCount at run time, not when the runnable was made.
                        layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                    }
                };
            }

            @NonNull
            private View.OnLayoutChangeListener createLayoutListener(final Runnable runnable) {
                return new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        // For example, top 0 and bottom 1200 before, bottom 700 now: the height
                        // falls from 1200 to 700, so the scroll is posted.
                        int currentHeight = diff(top, bottom);
                        int oldHeight = diff(oldTop, oldBottom);


                        if (isLarger(currentHeight, oldHeight)) {
                            // Growth ends the watching; an unchanged height does nothing.
                            view.removeOnLayoutChangeListener(this);
                        } else if (isSmaller(currentHeight, oldHeight)) {
                            // Posted so the scroll runs after the current layout pass has
                            // finished.
                            view.post(runnable);
                        }
                    }

                    private int diff(int top, int bottom) {
                        return bottom - top;
                    }

                    private boolean isLarger(int current, int old) {
                        return current > old;
                    }

                    private boolean isSmaller(int current, int old) {
                        return current < old;
                    }
                };
            }
        });
    }

    private void hideKeyboard() {
        // The callback can run after the fragment is detached, when there is no activity to get
        // the input service from.
        if (getActivity() == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
        // Clearing focus after hiding the keyboard stops the field from reopening it.
        commentField.clearFocus();
    }

    @Override
    public void onItemClick(final Comment comment, View view) {
        // Popup a "Delete" button if it is this user's comment, allowing it to be deleted
        // Otherwise popup a "Report" button if it is someone else's comment
        if (comment.isUserUuid(PreferenceStore.getUuid())) {
            confirmDeleteComment(comment);
        } else {
            reportComment(comment);
        }
    }

    private void confirmDeleteComment(final Comment comment) {
        DialogHelper.showDeleteCommentDialog(getActivity(), comment, false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AnalyticsTracker.trackDelete("comment", "shared moment overview");
                        requestFactory.deleteComment(timelineEntry,
                                comment,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        // The returned Integer is passed along, but handleDeleted
                                        // does not use it.
                                        handleDeleted((Integer)response);
                                    }

                                    public void handleDeleted(Integer page) {
                                        // Removes the comment by id from both the list and the
                                        // entry's latest comments, then saves the entry, which
                                        // mirrors what a successful post does.
                                        adapter.removeByKey(comment.getId());
                                        timelineEntry.removeLatestComment(comment.getId());
                                        timelineStore.update(timelineEntry);

                                        notifySelected(timelineEntry);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        Toast.makeText(getActivity(),
                                                R.string.delete_comment_failed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
    }

    private void reportComment(final Comment comment) {
        DialogHelper.showReportCommentDialog(getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getSource returns the same "shared moment overview" label that the
                        // delete path passes directly.
                        AnalyticsTracker.trackReport("comment", getSource());
                        // Reporting sends only the comment's target UUID and id; the list is left
                        // unchanged.
                        requestFactory.reportComment(comment.getTargetUuid(),
                                comment.getId(),
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        handleReported((Integer)response);
                                    }

                                    public void handleReported(Integer integer) {
                                        Toast.makeText(NarrativeApplication.getInstance(),
                                                R.string.comment_reported,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        Toast.makeText(NarrativeApplication.getInstance(),
                                                R.string.report_comment_failed,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
    }

    /**
     * A matching broadcast reloads the full list; because the list is already populated, the
     * reload shows the swipe indicator, not the centered spinner.
     */
    private class CommentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onResume contains only this action, so every broadcast that
            // gets here reloads.
            if (action.equals(BroadcastSender.notificationCommentAction)) {
                loadComments();
            }
        }
    }
}
