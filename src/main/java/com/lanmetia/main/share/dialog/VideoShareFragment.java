/*
 * A retained fragment with no UI that shares a Video as soon as it is created and reports the
 * result to its host through ShareCallback. onAttach casts the host to the callback, and onCreate
 * reads the video from the arguments and sends a single share request. Success calls
 * onShareSucceeded. An error calls onShareFailed with the VolleyError wrapped in a ShareException,
 * using the same failure string as the moment share.
 */
package com.lanmetia.main.share.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;

public class VideoShareFragment extends BaseFragment {

    /**
     * The "video" key must match the one onCreate reads back.
     */
    @NonNull
    public static VideoShareFragment newInstance(@NonNull Video video) {
        VideoShareFragment frag = new VideoShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("video", video);
        frag.setArguments(args);
        return frag;
    }

    private Video video;
    private RequestFactory shareApi;
    private ShareCallback listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ShareCallback.
        listener = (ShareCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps onCreate from running again on activity recreation, so the
        // video is shared once.
        setRetainInstance(true);
        shareApi = new RequestFactory();
        video = (Video) getArguments().getSerializable("video");
        shareVideo();
    }

    private void shareVideo() {
        // share the video to explore
        shareApi.shareVideo(video,
                new Response.Listener<TimelineEntry>() {
                    @Override
                    public void onResponse(TimelineEntry record) {
                        // The returned TimelineEntry is not used; only the fact of success reaches
                        // the host.
                        listener.onShareSucceeded();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onShareFailed(
                                new ShareException(getString(R.string.share_moment_to_explore_failed), error));
                    }
                });
    }
}
