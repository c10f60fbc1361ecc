/*
 * Loads a moment by uuid, first from the local timeline repository and then from the API when
 * needed, and reports it to the host activity through RetrieveListener. A background task queries
 * the database; if that gives no moment, or one without cover photos, the moment is fetched from
 * the server instead. Once a moment is in hand it is dispatched, and its photos are either taken
 * from it or requested separately; photos from that separate request are saved when saveToDatabase
 * is set. The fragment is retained and records what has loaded, so results that arrive while no
 * activity is attached are replayed in onActivityCreated.
 */
package com.lanmetia.main.activity.moment.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.PhotoList;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.PhotosForMomentQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;

import java.util.List;

import timber.log.Timber;

/**
 * Shim fragment to handle retrieving the moment from the server or from the local database
 */
public class MomentRetrieveFragment extends BaseFragment
{
	// Service
	private RequestFactory api;
	private TimelineRepository repository;
	private RetrieveTask loadTask;

	// State
	private String momentUuid;
	private boolean saveToDatabase;
	/**
	 * Each flag is set when its result arrives, so onActivityCreated can replay it to a newly
	 * attached listener.
	 */
	private boolean photosLoaded = false;
	private boolean momentLoaded = false;
	private Moment moment;

	// Communication
	@Nullable
	private RetrieveListener listener;

	public MomentRetrieveFragment()
	{
		// The empty bundle keeps getArguments non-null in onCreate; without newInstance the uuid
		// is null and saving is off.
		setArguments(new Bundle());
	}

	@NonNull
	public static MomentRetrieveFragment newInstance(String momentUuid, boolean saveToDatabase)
	{
		Bundle args = new Bundle(2);
		args.putString("moment_uuid", momentUuid);
		args.putBoolean("save_to_database", saveToDatabase);

		MomentRetrieveFragment fragment = new MomentRetrieveFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRetainInstance(true);

		this.api = new RequestFactory();
		this.repository = RepositoryProvider.getTimelineRepository();
		this.momentUuid = getArguments().getString("moment_uuid");
		this.saveToDatabase = getArguments().getBoolean("save_to_database", false);
		// Started once in onCreate; as the instance is retained, the task is not restarted when
		// the activity is recreated.
		this.loadTask = new RetrieveTask();
		this.loadTask.execute();
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The host activity must implement RetrieveListener, otherwise this cast throws.
		listener = (RetrieveListener)getActivity();

		Timber.d("Assigned retrieve listener: %s", listener);

		// Replays results that arrived while detached, in the same order as the live path: moment
		// first, then photos.
		if (momentLoaded)
			dispatchMoment(moment);
		if (photosLoaded)
			dispatchPhotos();
	}

	protected void dispatchMoment(Moment moment)
	{
		// With no listener attached the dispatch is dropped; the loaded flags let
		// onActivityCreated send it later.
		if (listener != null)
		{
			Timber.d("Dispatching moment retrieved to %s", listener);
			listener.onMomentReady(moment);
		}
	}

	protected void dispatchPhotos()
	{
		if (listener != null)
		{
			Timber.d("Dispatching photos retrieved to %s", listener);
			listener.onPhotosReady();
		}
	}

	protected void dispatchPhotosFailed()
	{
		if (listener != null)
		{
			Timber.d("Dispatching photos retrieve failed to %s", listener);
			listener.onPhotosFailed();
		}
	}

	public void onDestroy()
	{
		super.onDestroy();

		// Cancels the database task and the API requests tagged with this fragment.
		loadTask.cancel(true);
		api.cancelAll(this);
	}

	public void onDetach()
	{
		Timber.d("Releasing retrieve listener: %s", listener);
		this.listener = null;
		super.onDetach();
	}

	public void onMomentRetrieved(Moment moment)
	{
		this.moment = moment;

		this.momentLoaded = true;
		this.dispatchMoment(moment);

		// Request the photos from the API when the moment came without them
		if (moment.getPhotos().isEmpty())
		{
			// A moment without photos needs a second request; its photos are passed as not
			// preloaded, so they may be saved.
			api.getMomentPhotos(moment.getId(), new Response.Listener<PhotoList>()
			{
				@Override
				public void onResponse(PhotoList result)
				{
					onPhotosRetrieved(result.getPhotos(), false);
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					dispatchPhotosFailed();
				}
			}).setTag(this);
		}
		else
		{
			// Photos that came with the moment are passed with preLoadedFromDatabase true, which
			// skips saving them.
			onPhotosRetrieved(moment.getPhotos(), true);
		}
	}

	public void onPhotosRetrieved(List<Photo> result, boolean preLoadedFromDatabase)
	{
		this.photosLoaded = true;
		// The photos are set on the stored moment, so onMomentRetrieved must have run before this.
		this.moment.setPhotos(result);

		// Saves the timeline entry only for photos fetched by the photos request, and only when
		// the caller asked for saving.
		if (!preLoadedFromDatabase && saveToDatabase)
			repository.save(moment.getTimelineEntry());

		this.dispatchPhotos();
	}

	private class RetrieveTask extends AsyncTask<Void, Integer, Moment>
	{
		protected Moment loadMomentFromDatabase(Void... params)
		{
			Timber.d("Retrieving moment with uuid=%s from database", momentUuid);
			return repository.getMoment(new PhotosForMomentQuery(momentUuid, true));
		}

		public void onDatabaseResult(Moment result)
		{
			Timber.d("Result of retrieving moment from database: %s", result);

			// A missing moment, or one without cover photos, falls back to the server; that
			// request's failure is reported as photos failed, the listener's only failure
			// callback.
			if (result == null || !result.hasCoverPhotos())
			{
				Timber.d("Fetching moment from server");
				api.getMomentCoverPhotos(momentUuid, new Response.Listener<Moment>()
				{
					@Override
					public void onResponse(Moment result)
					{
						onMomentRetrieved(result);
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						dispatchPhotosFailed();
					}
				}).setTag(this);
			}
			else
			{
				onMomentRetrieved(result);
			}
		}

		@Override
		protected Moment doInBackground(Void... params)
		{
			return loadMomentFromDatabase(params);
		}

		@Override
		public void onPostExecute(Moment result)
		{
			// onPostExecute runs on the main thread, so the network requests and dispatches start
			// from there.
			onDatabaseResult(result);
		}
	}


	/**
	 * Receives the retrieved moment and the outcome of retrieving its photos
	 */
	public interface RetrieveListener
	{
		void onMomentReady(Moment moment);

		void onPhotosReady();

		void onPhotosFailed();
	}
}
