/*
 * Shows timeline entries in a RecyclerView with pull-to-refresh, and handles the taps that each
 * row view reports back through TimelineEntryView.TimelineEntryListener. Subclasses supply the
 * layout, the adapter visibility, an analytics source string and loadEntries, and fill the list
 * through setEntries and addEntries. Likes, unlikes, tag removal, reports and deletes go to the
 * server through RequestFactory. Their results are written into the entry objects, the ItemAdapter
 * and TimelineRepository. EventBus events and activity results replace or remove rows by entry id.
 * View fields exist only between onCreateView and onDestroyView, which is why replaceEntry,
 * removeEntry and the like helpers check adapter for null.
 */
package com.lanmetia.main.timeline;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.comment.CommentActivity;
import com.lanmetia.main.activity.create_public_moment.ShareToPublicActivity;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.activity.profile.ProfileActivity;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.dialog.MergeMomentDialog;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.recyclerview.SmoothScrollLinearLayoutManager;
import com.lanmetia.main.session.DialogHelper;
import com.lanmetia.main.session.RefreshColors;
import com.lanmetia.main.sharing.EventVisitorAdapter;
import com.lanmetia.main.sharing.ItemActivityLauncher;
import com.lanmetia.main.sharing.SharedMomentTracker;
import com.lanmetia.main.sharing.TypedEventLogger;
import com.lanmetia.main.sharing.ViewCountTracker;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.WithinIntervalQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.holder.ItemHolder;
import com.lanmetia.main.holder.ItemWrapper;
import com.lanmetia.main.view.CoverPhotosCollageView;
import com.lanmetia.main.view.NavigationTabEmptyView;
import com.lanmetia.main.view.TimelineEntryView;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class EntryListFragment extends BaseFragment implements TimelineEntryView.TimelineEntryListener {

	/**
	 * Implemented by the host activity and found in onCreate by an instanceof check, so an
	 * activity that doesn't implement it gets no selection callbacks.
	 */
	public interface EntrySelectionListener {
		void onEntrySelected(@NonNull TimelineEntry entry);
	}
	/**
	 * Null when the host activity doesn't implement the interface, and set back to null in
	 * onDestroy.
	 */
	@Nullable
	protected EntrySelectionListener listener;

	protected RecyclerView recyclerView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected NavigationTabEmptyView emptyView;
	protected ItemAdapter adapter;
	protected SmoothScrollLinearLayoutManager layoutManager;

	/**
	 * Filled by addScrollListener; the one RecyclerView listener added in onCreateView passes
	 * every event on to these, so they can be registered before the view exists. The list is
	 * created in onCreate and set to null in onDestroy, so it can only be added to between those
	 * two calls.
	 */
	private ArrayList<RecyclerView.OnScrollListener> scrollListeners;
	/**
	 * Kept apart from the SwipeRefreshLayout so it can be set before the view is inflated;
	 * onDestroyView clears it, so it must be set again for a new view.
	 */
	private SwipeRefreshLayout.OnRefreshListener refreshListener;

	protected RequestFactory requestFactory;
	private TimelineRepository timelineRepository;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof EntrySelectionListener) {
			listener = (EntrySelectionListener) getActivity();
		}

		scrollListeners = new ArrayList<>();
		// Created in onCreate, before onCreateView, so views and callbacks always find the
		// repository and request factory in place.
		timelineRepository = RepositoryProvider.getTimelineRepository();
		requestFactory = new RequestFactory();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 comes from shareCoverPhotos. Request code 3 comes from openComments and
		// from the ItemActivityLauncher in onCoverPhotosClick.
		switch (requestCode) {
			case 2:
				// Only result code 4 triggers a full reload through the subclass's loadEntries;
				// any other result from that screen leaves the list unchanged.
				if (resultCode == 4) {
					loadEntries();
				}
				break;
			case 3:
				// Result 1 carries the changed entry, which is swapped in at once and then fetched
				// again from the server so the row ends up with the server copy. Result 2 carries
				// only a uuid, which is used as the adapter key to drop the row.
				if (resultCode == 1) {
					TimelineEntry entry = (TimelineEntry) data.getSerializableExtra("extra_timeline_entry");
					replaceEntry(entry);
					refreshEntry(entry);
				} else if (resultCode == 2) {
					String uuid = data.getStringExtra("extra_timeline_entry_uuid");
					adapter.removeByKey(uuid);
				}
				break;
		}
	}

	//// TIMELINE UPDATE ////////////////////////////////////////////////////////////////////////////

	private void replaceEntry(TimelineEntry entry) {
		Timber.d("Replacing existing item: %s", entry);
		// The adapter is null between onDestroyView and the next onCreateView, and network
		// responses or events can arrive in that gap.
		if (adapter != null) {
			adapter.replaceItem(entry);
		}
	}


	private void refreshEntry(TimelineEntry entry) {
		Timber.d("Fetching and replacing existing item: %s", entry);
		// On failure the error is only logged, and the row keeps what replaceEntry already put
		// there from the activity result.
		requestFactory.getStory(entry,
			new Response.Listener<TimelineEntry>() {
				@Override
				public void onResponse(TimelineEntry entry) {
					replaceEntry(entry);
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Timber.e(error, "Failed to fetch item from server");
				}
			}
		);
	}

	/**
	 * Delivered on the main thread, so the adapter is only touched from the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimelineEntryPutEvent(ItemWrapper itemWrapper) {
		replaceEntry(itemWrapper.item);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimelineDeletedEvent(ItemHolder itemHolder) {
		removeEntry(itemHolder.item);
	}

	private void removeEntry(TimelineEntry entry) {
		Timber.d("deletes an item: %s", entry);
		if (adapter != null) {
			// Rows are keyed by entry id, the same key that the uuid from a result-code-2 comment
			// result is used as.
			adapter.removeByKey(entry.getId());
		}
	}

	//// LIFECYCLE //////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	//// LAYOUT /////////////////////////////////////////////////////////////////////////////////////

	@LayoutRes
	protected abstract int getLayoutResId();

	/**
	 * Passed to the ItemAdapter; removeTags and the popup menu later compare it with PRIVATE and
	 * SINGLE to decide how tag removal changes the list.
	 */
	protected abstract ItemAdapter.Visibility getVisibility();
	/**
	 * Source string passed to event loggers, analytics trackers and the activities started from
	 * here.
	 */
	protected abstract String getSource();

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {

		View root = inflater.inflate(getLayoutResId(), container, false);
		// A new adapter is built for each view, with this fragment as the listener for every row's
		// clicks.
		adapter = new ItemAdapter(getActivity(), this, getVisibility());
		recyclerView = (RecyclerView) findView(R.id.recyclerview, root);
		swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout, root);
		emptyView = (NavigationTabEmptyView) findView(R.id.empty_view, root);
		layoutManager = new SmoothScrollLinearLayoutManager(getActivity());

		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// Rows differ in height, so the RecyclerView is not told its size is fixed.
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Forwards to each registered listener in the order they were added.
				int count = scrollListeners.size();
				for (int i = 0; i < count; i++) {
					RecyclerView.OnScrollListener scrollListener = scrollListeners.get(i);
					scrollListener.onScrolled(recyclerView, dx, dy);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				int count = scrollListeners.size();
				for (int i = 0; i < count; i++) {
					RecyclerView.OnScrollListener scrollListener = scrollListeners.get(i);
					scrollListener.onScrollStateChanged(recyclerView, newState);
				}
			}
		});

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Null between onDestroyView and the next setRefreshListener call, in which case a
				// pull does nothing here.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		});
		RefreshColors.applyRefreshColors(swipeRefreshLayout);
		return root;
	}

	/**
	 * Fails with the resource name so a subclass layout lacking one of the three required ids is
	 * reported at inflation and not later as a NullPointerException.
	 */
	private static View findView(@IdRes int id, @NonNull View root) {
		View view = root.findViewById(id);

		if (view == null) {
			throw new IllegalArgumentException("View hierarchy is missing a view with id "
			                                   + root.getResources().getResourceName(id));
		}

		return view;
	}

	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void addScrollListener(RecyclerView.OnScrollListener scrollListener) {
		scrollListeners.add(scrollListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so loadEntries can rely on the adapter and views already
		// existing.
		loadEntries();
	}

	/**
	 * setItems replaces the list contents and addItems appends to it; with no view both calls are
	 * dropped.
	 */
	protected void setEntries(List<TimelineEntry> entries) {
		if (adapter != null) {
			adapter.setItems(entries);
		}
	}

	protected void addEntries(List<TimelineEntry> entries) {
		if (adapter != null) {
			adapter.addItems(entries);
		}
	}

	protected abstract void loadEntries();

	//// BUTTON LISTENERS ///////////////////////////////////////////////////////////////////////////

	@Override
	public void onLikeClick(final TimelineEntryView timelineEntryView, final TimelineEntry timelineEntry) {
		// Logs the like for this screen's source before the UI or server is touched.
		timelineEntry.convert(TypedEventLogger.forLike(getSource()));

		// The buttons stay disabled while the request is in flight so another tap can't send a
		// second request; both response paths enable them again.
		timelineEntryView.setLikeAndUnlikeButtonViewsEnabled(false);

		// Assume like success
		applyLikeState(timelineEntry, true);
		// The row is redrawn and the host notified at once, before the server answers.
		timelineEntryView.setTimelineEntry(timelineEntry);
		notifySelected(timelineEntry);

		requestFactory.like(timelineEntry,
				new Response.Listener<TimelineEntry>() {
					@Override
					public void onResponse(TimelineEntry entry) {
						// On success the likers, latest comments and both counts are taken from
						// the server copy.
						updateEntry(timelineEntry, entry);
						timelineEntryView.setLikeAndUnlikeButtonViewsEnabled(true);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(NarrativeApplication.getInstance(), R.string.like_failed, Toast.LENGTH_SHORT).show();
						// On failure the optimistic like is undone by removing the current user
						// again, then the row is redrawn.
						applyLikeState(timelineEntry, false);
						timelineEntryView.setTimelineEntry(timelineEntry);
						timelineEntryView.setLikeAndUnlikeButtonViewsEnabled(true);
					}
				}
		);
	}

	protected void notifySelected(TimelineEntry timelineEntry) {
		// A null entry is treated as a programming error and not skipped.
		if (timelineEntry == null) throw new IllegalStateException();
		if (listener != null) {
			listener.onEntrySelected(timelineEntry);
		}
	}

	@Override
	public void onUnlikeClick(final TimelineEntryView timelineEntryView, final TimelineEntry timelineEntry) {
		// Same optimistic flow as onLikeClick, with the states reversed.
		timelineEntry.convert(TypedEventLogger.forUnlike(getSource()));

		timelineEntryView.setLikeAndUnlikeButtonViewsEnabled(false);

		// Assume unlike succeeds
		applyLikeState(timelineEntry, false);
		timelineEntryView.setTimelineEntry(timelineEntry);
		notifySelected(timelineEntry);

		requestFactory.unlike(timelineEntry,
				new Response.Listener<TimelineEntry>() {
					@Override
					public void onResponse(TimelineEntry entry) {
						updateEntry(timelineEntry, entry);
						timelineEntryView.setLikeAndUnlikeButtonViewsEnabled(true);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(NarrativeApplication.getInstance(), R.string.unlike_failed, Toast.LENGTH_SHORT).show();
						// A failed unlike puts the current user back among the likers.
						applyLikeState(timelineEntry, true);
						timelineEntryView.setTimelineEntry(timelineEntry);
						timelineEntryView.setLikeAndUnlikeButtonViewsEnabled(true);
					}
				}
		);
	}

	@Override
	public void onItemClick(Comment comment, View itemView) {
		Timber.d("Unhandled onCommentLongClicked()");
	}

	@Override
	public void onCommentClick(final TimelineEntryView timelineEntryView, final TimelineEntry timelineEntry) {
		// The boolean goes to CommentActivity.createIntent as its focus flag: true from the
		// comment button, false from the comments area.
		openComments(timelineEntry, true);
	}

	@Override
	public void onCommentsLayoutClick(TimelineEntryView timelineEntryView, TimelineEntry timelineEntry) {
		openComments(timelineEntry, false);
	}

	private void openComments(TimelineEntry entry, boolean focus) {
		Intent intent = CommentActivity.createIntent(getContext(), entry, focus, getSource());
		// Request code 3 sends the result to onActivityResult, which replaces or removes the row.
		startActivityForResult(intent, 3);
	}

	@Override
	public void onCoverPhotosClick(final TimelineEntryView timelineEntryView, final TimelineEntry timelineEntry) {
		// The launcher visitor starts the entry's screen with request code 3, so its result is
		// handled like a comments result; the window transition is overridden right after the
		// start.
		timelineEntry.convert(new ItemActivityLauncher(getActivity(), 3));
		getActivity().overridePendingTransition(R.anim.anim_window_in_from_right, R.anim.anim_window_out_to_left);

	}

	@Override
	public void onCoverPhotosLongClick(final TimelineEntryView timelineEntryView, final TimelineEntry timelineEntry) {
		// Checked in order: a moment owned by someone else in which the current user is tagged
		// offers removal; an owned entry of type "moment" offers share, merge and delete; an owned
		// video offers share and delete. Any other entry gets no dialog.
		if (!timelineEntry.isOwnedByCurrentUser() && timelineEntry.hasTaggedUser(PreferenceStore.getUuid()) && timelineEntry.isMoment()) {

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.moment_actions))
				.setItems(new CharSequence[]{getString(R.string.remove_from_timeline)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position of the selected item
							switch (which) {
								// Index 0 is the only item in this list.
								case 0://remove tag
									removeTags(timelineEntry);
									break;
							}
							dialog.dismiss();
						}
					})
				.show();
		} else if (timelineEntry.isOwnedByCurrentUser() && timelineEntry.getType().equals("moment")) {

			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.moment_actions))
				.setItems(new CharSequence[]{getString(R.string.share), getString(R.string.menu_item_merge_moment), getString(R.string.delete)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position of the selected item
							switch (which) {
								case 0:
									Intent intent = ShareToPublicActivity.createIntent(getContext(), timelineEntry, false, "timeline"); // TODO: Add source for analytics
									// Started from the activity and not the fragment, so any
									// result goes to the activity, not to this onActivityResult.
									ActivityCompat.startActivityForResult(getActivity(), intent, 0, null);
									break;

								case 1:
									// merge moment
									//we need to get the before and after items
									org.joda.time.DateTime before = timelineEntry.getStartTimestamp().minusDays(1);
									org.joda.time.DateTime after = timelineEntry.getEndTimestamp().plusDays(1);

									org.joda.time.Interval momentInterval = new org.joda.time.Interval(before, after);
									WithinIntervalQuery query = new WithinIntervalQuery(momentInterval);
									List<TimelineEntry> allEntries =  timelineRepository.getTimelineEntriesInInterval(query);

									//find the first preceding & first following moment
									TimelineEntry first = null;
									TimelineEntry last = null;

									// Keeps, as last, the moment that starts earliest after this
									// one ends, and as first, the moment that ends latest before
									// this one starts; overlapping moments are neither. Example:
									// for 10:00–11:00, candidates ending 8:00 and 9:30 and
									// starting 12:00 and 11:30 give first ending 9:30 and last
									// starting 11:30.
									for (TimelineEntry entry : allEntries) {
										if (entry.isMoment()) {
											if (entry.getStartTimestamp().isAfter(timelineEntry.getEndTimestamp())) { //it's after; look for the first one
												if (last == null) {
													last = entry;
												} else {
													last = entry.getStartTimestamp().isBefore(last.getStartTimestamp()) ? entry : last;
												}
											} else if (entry.getEndTimestamp().isBefore(timelineEntry.getStartTimestamp())) { //it's before; look for last one
												// Ties on end time keep the moment seen first; the
												// same holds for last, which is replaced only on a
												// strictly earlier start.
												if (first != null && !entry.getEndTimestamp().isAfter(first.getEndTimestamp())) {
													//skip if it's earlier
												} else first = entry;
											}
										}
									}


									//if neither exist
									if (first == null && last == null) {
										Toast.makeText(getActivity(), R.string.no_moments_to_merge_with, Toast.LENGTH_SHORT).show();
										return;
									}

									//open the merge dialog
									MergeMomentDialog mergeDialog = MergeMomentDialog.newInstance(timelineEntry, first, last);
									mergeDialog.show(getFragmentManager(), null);

									break;

								case 2:
									//delete moment dialog
									new AlertDialog.Builder(getActivity())
										.setTitle(getString(R.string.are_you_sure))
										.setMessage(getString(R.string.do_you_want_to_delete_moment))
										.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												//make api call to delete

												final TimelineEntry entry = timelineEntry;

												// Logs through ViewCountTracker, then sends the
												// delete. Success only purges the entry from the
												// repository; this code doesn't touch the adapter.
												// Failure shows a toast and leaves everything as it
												// was.
												entry.convert(new ViewCountTracker(getSource()));

												requestFactory.deleteStory(timelineEntry,
														new Response.Listener<Integer>() {
															@Override
															public void onResponse(Integer id) {
																timelineRepository.purge(entry);
															}
														},
														new Response.ErrorListener() {
															@Override
															public void onErrorResponse(VolleyError error) {
																Toast.makeText(NarrativeApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
															}
														}
												);

												// The confirm dialog closes right after the request
												// is sent, without waiting for the response.
												dialog.dismiss();

											}
										})
										.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.show();

									break;
							}

							// Closes the action list after any choice.
							dialog.dismiss();
						}
					})
				.show();
		} else if (timelineEntry.isVideo() && timelineEntry.isOwnedByCurrentUser()) {
			// Same share and delete flow as the owned-moment branch, with no merge option.
			new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.video_actions))
				.setItems(new CharSequence[]{getString(R.string.share), getString(R.string.delete)},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The 'which' argument contains the index position of the selected item
							switch (which) {
								case 0:
									Intent intent = ShareToPublicActivity.createIntent(getContext(), timelineEntry, false, "timeline");
									ActivityCompat.startActivityForResult(getActivity(), intent, 0, null);
									break;
								case 1:
									//delete video dialog
									new AlertDialog.Builder(getActivity())
										.setTitle(getString(R.string.are_you_sure))
										.setMessage(getString(R.string.do_you_want_to_delete_video))
										.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												//make api call to delete

												final TimelineEntry entry = timelineEntry;

												entry.convert(new ViewCountTracker(getSource()));

												requestFactory.deleteStory(timelineEntry,
													new Response.Listener<Integer>() {
														@Override
														public void onResponse(Integer id) {
															timelineRepository.purge(entry);
														}
													},
													new Response.ErrorListener() {
														@Override
														public void onErrorResponse(VolleyError error) {
															Toast.makeText(NarrativeApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
														}
													}
												);

												dialog.dismiss();

											}
										})
										.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.show();

									break;
							}

							dialog.dismiss();
						}
					})
				.show();
		}
	}

	@Override
	public void onCreateStoryClick(final TimelineEntryView timelineEntryView, final TimelineEntry timelineEntry) {
		// Only the owner can start a share from the collage; for others the tap does nothing.
		if (timelineEntry.isOwnedByCurrentUser()) {
			shareCoverPhotos(timelineEntry, timelineEntryView.getCoverPhotosCollageView());
		}
	}

	@Override
	public void onPopupMenuClick(ImageButton menuButton, final TimelineEntry timelineEntry) {
		final PopupMenu popupMenu = new PopupMenu(NarrativeApplication.getInstance(), menuButton);
		popupMenu.inflate(R.menu.moments_menu);

		final Menu menu = popupMenu.getMenu();

		final boolean isUsersEntry = timelineEntry.isOwnedByCurrentUser();
		// Reporting is offered only for other users' entries.
		menu.findItem(R.id.report_inappropriate).setVisible(!isUsersEntry);

		timelineEntry.convert(new EventVisitorAdapter() {
			@Override
			public void visitMoment(@NonNull Moment moment) {
				// Set only when the entry is a Moment; for other types the remove_tags item keeps
				// the visibility from the menu resource. For moments it shows only when the entry
				// isn't the user's, the user is tagged, and the list shows private entries.
				menu.findItem(R.id.remove_tags).setVisible(!isUsersEntry && timelineEntry.hasTaggedUser(PreferenceStore.getUuid()) && (adapter.getVisibility() == ItemAdapter.Visibility.PRIVATE));
			}
		});

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case R.id.remove_tags:
						removeTags(timelineEntry);
						return true;
					case R.id.report_inappropriate:
						reportEntry(timelineEntry);
						return true;
				}

				// Unknown item ids are still reported as handled.
				return true;
			}
		});

		popupMenu.show();
	}

	@Override
	public void onUserAvatarClick(@NonNull User user) {
		openProfile(user);
	}

	@Override
	public void onUserNameClick(@NonNull User user) {
		openProfile(user);
	}

	protected void openProfile(User user) {
		ProfileActivity.start(getActivity(), user, getSource());
	}

	private void removeTags(final TimelineEntry timelineEntry) {
		DialogHelper.showRemoveMomentDialog(getActivity(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs on the confirm button of the removal dialog: logs analytics, then asks the
				// server to remove the current user's face tags.
				AnalyticsTracker.trackRemovedTaggedMoment(getSource());
				requestFactory.removeFaceTags(timelineEntry, PreferenceStore.getUuid(),
						new Response.Listener<Integer>() {
							@Override
							public void onResponse(Integer id) {
								//remove from the list if it shows private entries
								if (adapter != null && adapter.getVisibility() == ItemAdapter.Visibility.PRIVATE) {
									adapter.removeByKey(timelineEntry.getId());
								} else {
									//update the moment
									TimelineEntry moment = timelineEntry;
									timelineRepository.save(moment);
									moment.removeTaggedUser(PreferenceStore.getUuid());
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									notifySelected(moment);
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(getActivity(), R.string.could_not_remove_tags, Toast.LENGTH_SHORT).show();
							}
						}
				);
				// In SINGLE visibility the hosting activity finishes right after the request is
				// sent, without waiting for the response.
				if (adapter.getVisibility() == ItemAdapter.Visibility.SINGLE) {
					getActivity().finish();
				}
			}
		});
	}

	public void reportEntry(final TimelineEntry timelineEntry) {
		timelineEntry.convert(new SharedMomentTracker(getSource()));
		requestFactory.reportMoment(timelineEntry,
				new Response.Listener<Integer>() {
					@Override
					public void onResponse(Integer id) {
						Toast.makeText(NarrativeApplication.getInstance(), R.string.content_reported, Toast.LENGTH_SHORT).show();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(NarrativeApplication.getInstance(), R.string.report_content_failed, Toast.LENGTH_SHORT).show();
					}
				}
		);
	}

	public void applyLikeState(TimelineEntry timelineEntry, boolean likeState) {
		if (!likeState) {
			// Both branches change the entry in place, keyed by the stored user uuid; a like adds
			// a User built from the stored name and avatar URL. notifyDataSetChanged then redraws
			// all rows.
			timelineEntry.removeLiker(PreferenceStore.getUuid());
		} else {
			timelineEntry.addLiker(new User(PreferenceStore.getUuid(), PreferenceStore.getFullName(), PreferenceStore.getAvatarUrl()));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies only likers, latest comments and both counts from the server copy into the local
	 * instance, so the object the adapter and views hold stays the same one. Then it updates the
	 * local entry in the repository.
	 */
	public void updateEntry(TimelineEntry localTimelineEntry, TimelineEntry newTimelineEntry) {
		localTimelineEntry.setLikers(newTimelineEntry.getLikers());
		localTimelineEntry.setLatestComments(newTimelineEntry.getLatestComments());
		localTimelineEntry.setLikerCount(newTimelineEntry.getLikerCount());
		localTimelineEntry.setCommentCount(newTimelineEntry.getCommentCount());

		// Saved after the copy so the repository matches what the rows show.
		timelineRepository.update(localTimelineEntry);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void shareCoverPhotos(TimelineEntry timelineEntry, CoverPhotosCollageView coverPhotosCollages) {
		FragmentActivity activity = getActivity();
		// The collage's reversed-layout flag is passed on to the share screen. The collage view is
		// the shared element of the transition, and request code 2 lets a result code 4 reload the
		// list.
		Intent intent = ShareToPublicActivity.createIntent(activity, timelineEntry, coverPhotosCollages.isReversedLayout(), getSource());

		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, coverPhotosCollages, getString(R.string.transition_name_cover_photos_view));

		ActivityCompat.startActivityForResult(activity, intent, 2, options.toBundle());
	}

	protected void scrollToPosition(int position) {
		// Expands the app bar only inside MainActivity and only when the target is at or above the
		// first visible row. Example: first visible 5 and target 0 expands before scrolling up;
		// first visible 2 and target 8 does not.
		if (getActivity() instanceof MainActivity && layoutManager.findFirstVisibleItemPosition() >= position) {
			MainActivity parentActivity = (MainActivity) getActivity();
			parentActivity.expandAppBar();
		}
		layoutManager.smoothScrollTo(recyclerView, position);
	}

	@Override
	public void onReady() {
		// Scrolls the list back to the top.
		scrollToPosition(0);
	}

	//// LIFECYCLE //////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Drops the view hierarchy and adapter; the request factory, repository and scroll
		// listeners live on until onDestroy.
		recyclerView = null;
		swipeRefreshLayout = null;
		emptyView = null;
		adapter = null;
		layoutManager = null;
		refreshListener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// After this, addScrollListener fails and no selection callbacks are sent.
		scrollListeners = null;
		listener = null;
	}
}
