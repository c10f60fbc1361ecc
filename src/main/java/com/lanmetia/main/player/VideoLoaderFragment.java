/*
 * Loads a Video for the host activity: first from the local timeline repository on an AsyncTask,
 * and if nothing is found there, from a supplied fallback Video or a network story request. The
 * fragment is retained, and every result is stored on the instance before the listener is
 * notified. A result that arrives while no activity is attached is therefore delivered again from
 * onActivityCreated. The host activity must implement LoadResultListener.
 */
package com.lanmetia.main.player;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.MomentSummaryQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;

/**
 * Fragment to load a {@link Video}.
 */

public class VideoLoaderFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener {

    /**
     * Both factories store the uuid; only the fallback factory stores a Video as well.
     */
    private static final String VIDEO_UUID_KEY = "video_uuid";
    private static final String FALLBACK_VIDEO_KEY = "fallback_video";

    /**
     * Cleared on each completion path: local success, fallback or network request, and network
     * error.
     */
    private LoadVideoTask loadTask;

    private RequestFactory api;

    private String videoUuid;
    /**
     * Null when the uuid-only factory was used; a network request is then made in its place.
     */
    private Video fallbackVideo;

    /**
     * Null between onDetach and the next onAttach, and deliveries skip notification during that
     * gap.
     */
    @Nullable
    private LoadResultListener listener;

    /**
     * A stored success or failure stops onCreate from starting another load.
     */
    @Nullable
    private Video video;

    @Nullable
    private VolleyError error;

    /**
     * Receives the getStory response and casts it to TimelineEntry.
     */
    @Override
    public void onResponse(Object response) {
        onVideoResult((TimelineEntry) response);
    }

    /** Creates a new loader that loads a video by its uuid */
    public static VideoLoaderFragment newInstance(@NonNull String videoUuid) {
        VideoLoaderFragment fragment = new VideoLoaderFragment();
        Bundle arguments = new Bundle();
        arguments.putString(VIDEO_UUID_KEY, videoUuid);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** Creates a new loader that delivers the given video if it cannot be loaded locally,
        instead of issuing a request. */
    public static VideoLoaderFragment newInstance(@NonNull Video fallbackVideo) {
        VideoLoaderFragment fragment = new VideoLoaderFragment();
        Bundle arguments = new Bundle();
        arguments.putString(VIDEO_UUID_KEY, fallbackVideo.getId());
        arguments.putSerializable(FALLBACK_VIDEO_KEY, fallbackVideo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement LoadResultListener.
        listener = (LoadResultListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep this fragment (and its running load) across activity recreation
        setRetainInstance(true);

        api = new RequestFactory();

        videoUuid = getArguments().getString(VIDEO_UUID_KEY);
        fallbackVideo = (Video) getArguments().getSerializable(FALLBACK_VIDEO_KEY);

        // A load starts whenever this instance holds no result yet, including after process
        // death; otherwise the result already stored on this instance is delivered.
        if (video == null && error == null) {
            loadTask = new LoadVideoTask();
            loadTask.execute(videoUuid);
        } else {
            deliverStoredResult();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Delivers the stored result again, so an activity that attaches after the load finished
        // still receives it.
        deliverStoredResult();
    }

    /**
     * A stored video takes precedence over a stored error.
     */
    private void deliverStoredResult() {
        if (video != null) {
            deliverVideo(video);
        } else if (error != null) {
            deliverError(error);
        }
    }

    /**
     * Storing the video before notifying keeps it available for later redelivery even when no
     * listener is attached.
     */
    private void deliverVideo(@NonNull Video video) {
        this.video = video;
        if (listener != null) {
            listener.onVideoLoaded(video);
        }
    }

    private void deliverError(VolleyError error) {
        this.error = error;
        if (listener != null) {
            listener.onLoadError(error);
        }
    }

    @Override
    public void onDetach() {
        listener = null;

        super.onDetach();
    }

    private void onLoadSucceeded(@NonNull Video video) {
        loadTask = null;
        deliverVideo(video);
    }

    /**
     * Reached when the local lookup returned null: a fallback video is delivered at once,
     * otherwise a network request is made with this fragment as both listeners.
     */
    private void loadFromRepository() {
        loadTask = null;
        if (fallbackVideo != null) {
            deliverVideo(fallbackVideo);
        } else {
            api.getStory(Video.createVideoEntry(videoUuid), this, this);
        }
    }

    public void onVideoResult(TimelineEntry result) {
        deliverVideo(result.getVideoEntry());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loadTask = null;
        deliverError(error);
    }

    /**
     * Queries the repository off the main thread, then onPostExecute hands the result back on the
     * main thread.
     */
    private class LoadVideoTask extends AsyncTask<String, Void, Video> {

        private TimelineRepository repository = RepositoryProvider.getTimelineRepository();

        @Override
        protected Video doInBackground(String... videoUuid) {
            return loadVideo(videoUuid);
        }

        protected Video loadVideo(String... videoUuid) {
            // Only the first argument is used.
            return repository.getMomentSummary(new MomentSummaryQuery(videoUuid[0]));
        }

        @Override
        protected void onPostExecute(Video result) {
            deliverResult(result);
        }

        /**
         * A null result means the video is not stored locally.
         */
        protected void deliverResult(Video result) {
            if (result != null) {
                onLoadSucceeded(result);
            } else {
                loadFromRepository();
            }
        }

    }

    /**
     * Client interface for listening for when the load succeeded or failed.
     */
    public interface LoadResultListener {
        /** Called with the error if there is an error loading the video */
        void onLoadError(VolleyError error);

        /** Called when the video is loaded successfully. */
        void onVideoLoaded(@NonNull Video video);
    }
}
