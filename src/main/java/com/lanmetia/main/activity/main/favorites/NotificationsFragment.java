/*
 * Shows notifications in a paged list that fills first from the local store and then from the API.
 * All loading goes through fetchNotifications: a null date asks for the first page, which replaces
 * both the list and the stored copy, and the adapter's last date asks for the next page, which is
 * appended. Scrolling near the end, pull-to-refresh, the page going from visible to hidden, and
 * Render events on the event bus all lead back to it. Before a refresh, notifications up to the
 * adapter's first date are marked seen on the server. pendingRequest and endReached hold paging to
 * one request at a time and stop it after an empty page.
 */
package com.lanmetia.main.activity.main.favorites;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.ItemList;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.deeplink.DeepLinkIntentFactory;
import com.lanmetia.main.status.Render;
import com.lanmetia.main.recyclerview.SmoothScrollLinearLayoutManager;
import com.lanmetia.main.recyclerview.notifications.NotificationAdapter;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.pending.PendingItemStore;
import com.lanmetia.main.view.DividerItemDecoration;

import timber.log.Timber;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the notification list, backed by the locally stored notifications and refreshed from the API.
 */
public class NotificationsFragment extends BaseFragment
{
	/**
	 * Last value passed to setUserVisibleHint, kept so a change from visible to hidden can be
	 * detected.
	 */
	private boolean visibleToUser = false;
	private EventBus eventBus;

	private NotificationAdapter adapter;
	private SmoothScrollLinearLayoutManager layoutManager;

	private PendingItemStore store;
	private RequestFactory api;
	/**
	 * Most recent list request; isRequestPending reads it so scrolling does not fire a second page
	 * request while one is in flight.
	 */
	private Request pendingRequest = null;

	/**
	 * Set when a page comes back empty and cleared only by reloadFirstPage; while set, scrolling
	 * loads no more pages.
	 */
	private boolean endReached = false;

	// View elements
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private View emptyView;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = new RequestFactory();
		store = RepositoryProvider.getPendingItemStore();
		eventBus = EventBus.getDefault();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_notifications, container, false);
		refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
		recyclerView = (RecyclerView)v.findViewById(R.id.recyclerview);
		emptyView = v.findViewById(R.id.empty_view);

		// The uid's text before the first colon goes to analytics with the deep link intent's
		// tracking_action extra, and the intent is tagged as started from notifications.
		adapter = new NotificationAdapter(getActivity(), new NotificationAdapter.OnNotificationActionListener()
		{
			@Override
			public void onAction(String actionUri, String uid)
			{
				Intent intent = new DeepLinkIntentFactory().buildIntent(getContext(), Uri.parse(actionUri));
				AnalyticsTracker.trackNotificationClicked(uid.split(":")[0], intent.getStringExtra("tracking_action"));
				intent.putExtra("started_from", "notifications");
				startActivity(intent);
			}
		});

		recyclerView.setAdapter(adapter);
		layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		recyclerView.addItemDecoration(itemDecoration);

		// Pages ahead of the user: with 50 items, the next page is requested once the last visible
		// position passes 40, and only if no request is pending and the end has not been reached.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				// Get when current view is 10 rows from the end
				if (layoutManager.findLastVisibleItemPosition() > adapter.getItemCount() - 10
					&& !isRequestPending()
					&& !endReached)
				{
					loadNextPage();
				}
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// An empty list has no first date to mark as seen, so it is only reloaded;
				// otherwise seen marking runs first and the reload follows on success.
				if (adapter.isEmpty())
				{
					reloadFirstPage();
				}
				else
				{
					markSeenAndRefresh();
				}
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Stored notifications are shown first, and loadStoredNotifications then starts the API
		// reload.
		loadStoredNotifications();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered in onStart and unregistered in onStop, so Render events reload the list only
		// while the fragment is started.
		eventBus.register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		eventBus.unregister(this);

		// Marks the list seen without reloading, because the fragment is stopping.
		markSeenSilently();
	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			AnalyticsTracker.trackOpenedNotifications();

		// Only the change from visible to hidden acts here, so what the user saw is marked seen
		// (or an empty list reloaded) once they leave the page.
		if (visibleToUser && !isVisibleToUser)
		{
			if (adapter.isEmpty())
				reloadFirstPage();
			else
				markSeenAndRefresh();
		}

		visibleToUser = isVisibleToUser;
	}

	/**
	 * Wraps the API call so both outcomes are logged; either listener may be null, in which case
	 * only the log happens.
	 */
	private void markNotificationsSeen(@NonNull Date date, @Nullable Response.Listener<Integer> successListener, @Nullable Response.ErrorListener errorListener)
	{
		api.markNotificationsSeen(date, new Response.Listener<Integer>()
		{
			@Override
			public void onResponse(Integer statusCode)
			{
				Timber.i("Marked notifications before %s as seen. HTTP status code: %s", date, statusCode);
				if (successListener != null)
					successListener.onResponse(statusCode);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Timber.d("Failed to mark notifications before %s as seen.", date);
				if (errorListener != null)
					errorListener.onErrorResponse(error);
			}
		});
	}

	/**
	 * This will mark all currently loaded notifications as seen;
	 * on success, the list is not refreshed
	 */
	private void markSeenSilently()
	{
		Date lastDate = adapter.getFirstDate();
		// Nothing is sent when the adapter has no first date.
		if (lastDate != null)
			markNotificationsSeen(lastDate, null, null);
	}

	/**
	 * This will mark all notifications up to the currently loaded list as seen AND refresh the list
	 */
	private void markSeenAndRefresh()
	{
		Date date = adapter.getFirstDate();
		if (date != null)
		{
			// On success the first page is reloaded, which also ends the spinner; on failure the
			// spinner is stopped here, a toast is shown and the list stays as it is.
			markNotificationsSeen(date, new Response.Listener<Integer>()
			{
				@Override
				public void onResponse(Integer code)
				{
					reloadFirstPage();
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					refreshLayout.setRefreshing(false);
					Toast.makeText(getActivity(), R.string.mark_notifications_as_seen_failed, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void loadStoredNotifications()
	{
		// store.getAll runs off the main thread; the result is applied to the views on the main
		// thread in onPostExecute.
		new AsyncTask<Void, Void, List>()
		{
			@Override
			protected List doInBackground(Void... params)
			{
				return store.getAll();
			}

			@Override
			public void onPostExecute(List result)
			{
				onStoredLoaded(result);
			}

			public void onStoredLoaded(List result)
			{
				replaceNotifications(result);
				reloadFirstPage();
			}
		}.execute();
	}

	private void reloadFirstPage()
	{
		// A full reload can bring back older pages, so the end flag is reset before the first page
		// is requested.
		endReached = false;
		refreshLayout.setRefreshing(true);
		fetchNotifications(null);
	}

	private void loadNextPage()
	{
		fetchNotifications(adapter.getLastDate());
	}

	private void fetchNotifications(final Date date)
	{
		// The returned request is kept so isRequestPending can tell when its response has been
		// delivered.
		pendingRequest = api.getNotifications(date, new Response.Listener<ItemList>()
		{
			@Override
			public void onResponse(ItemList response)
			{
				handleItems(response);
			}

			public void handleItems(ItemList notificationItemList)
			{
				List notifications = notificationItemList.getItems();

				// An empty page marks the end for paging; on a first-page load it also replaces
				// the list with nothing.
				if (notifications.isEmpty())
					endReached = true;

				// We are either replacing old items (pull-to-refresh) or appending them (adding a new page)
				if (date == null)
				{
					// Only first pages are persisted: the store is cleared and refilled so it
					// matches what the list shows after a refresh.
					replaceNotifications(notifications);
					store.clear();
					store.addAll(notifications);
				}
				else
					appendNotifications(notifications);

				// Broadcast whether any loaded notification is unseen
				BroadcastSender.sendUnseenNotifications(adapter.hasUnseen());

				refreshLayout.setRefreshing(false);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A failed load only stops the spinner; the list and endReached stay as they were.
				refreshLayout.setRefreshing(false);
			}
		});
	}

	private boolean isRequestPending()
	{
		// A request counts as pending from when it is sent until Volley has delivered its
		// response; before any request is sent, nothing is pending.
		return pendingRequest != null && !pendingRequest.hasHadResponseDelivered();
	}

	private void appendNotifications(List items)
	{
		adapter.addItems(items);
		updateEmptyView();
		updateListVisibility();
	}

	private void replaceNotifications(List items)
	{
		adapter.setItems(items);
		updateEmptyView();
		updateListVisibility();
	}

	private void updateEmptyView()
	{
		// emptyView and recyclerView are always toggled opposite each other, both from the
		// adapter's emptiness.
		emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void updateListVisibility()
	{
		recyclerView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Smooth scroll to the top of the list
	 */
	@Override
	public void onReady()
	{
		layoutManager.smoothScrollTo(recyclerView, 0);
	}

	/**
	 * A new notification event reloads the list from the API
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewNotificationEvent(Render event)
	{
		// The subscription asks for the main thread, so the reload can touch the views directly.
		reloadFirstPage();
	}
}
