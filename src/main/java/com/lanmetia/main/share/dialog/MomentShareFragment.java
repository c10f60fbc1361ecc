/*
 * A retained fragment with no UI that shares a Moment as soon as it is created and reports the
 * outcome to its host through ShareCallback. onAttach takes the host as the callback, and onCreate
 * reads the Moment from the arguments and starts the share. When the moment holds no photos, the
 * moment's photos are fetched from the server first and then shared. Otherwise the photos already
 * on the moment are shared directly. Whichever request fails, the host gets a ShareException with
 * the same failure message.
 */
package com.lanmetia.main.share.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.PhotoList;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.model.Moment;

import java.util.List;

/**
 * This is headless (ie, no UI) fragment that shares a Moment to explore.
 */
public class MomentShareFragment extends BaseFragment {

    /**
     * The "moment" key must match the one onCreate reads back.
     */
    public static MomentShareFragment newInstance(@NonNull Moment moment) {
        MomentShareFragment frag = new MomentShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("moment", moment);
        frag.setArguments(args);
        return frag;
    }

    private ShareCallback listener;
    private RequestFactory shareApi;
    private Moment moment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ShareCallback; no
        // catch is made here.
        listener = (ShareCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not created again when the activity is recreated, so onCreate,
        // and with it the share request, runs once per fragment.
        setRetainInstance(true);
        shareApi = new RequestFactory();
        moment = (Moment) getArguments().getSerializable("moment");
        shareMoment();
    }

    private void shareMoment() {
        // An empty photo list means the photos must be fetched before sharing, so the share goes
        // through two requests in sequence.
        if (moment.getPhotos().isEmpty()) {
            submitShare(new Response.Listener<PhotoList>() {
                @Override
                public void onResponse(PhotoList record) {
                    shareToExplore(record.getPhotos());
                }
            });
        } else {
            shareToExplore(moment.getPhotos());
        }
    }

    /**
     * Only the fetch's error path is fixed here; the caller's success listener decides what to do
     * with the fetched photos.
     */
    private void submitShare(Response.Listener<PhotoList> successListener) {
        shareApi.getMomentPhotos(moment.getId(),
                successListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onShareFailed(
                                new ShareException(getString(R.string.share_moment_to_explore_failed), error));
                    }
                });
    }

    /**
     * The moment id comes from the field set in onCreate; both outcomes go straight to the host
     * callback.
     */
    private void shareToExplore(List photos) {
        shareApi.shareMoment(moment.getId(), photos, new Response.Listener<Moment>() {
            @Override
            public void onResponse(Moment record) {
                listener.onShareSucceeded();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onShareFailed(
                        new ShareException(getString(R.string.share_moment_to_explore_failed), error));
            }
        });
    }
}
