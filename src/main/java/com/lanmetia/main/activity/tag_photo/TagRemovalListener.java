/*
 * Handles a tap on a tag's delete control by showing progress on that tag and asking the server to
 * delete the face tag. On success it removes the tag from the view and the photo, updates and
 * saves the moment's timeline entry, and posts a Token on the default EventBus. It then refetches
 * the moment's cover photos and stores the returned entry. On failure it only hides the progress
 * and shows a toast, so the view and the models keep the tag.
 */
package com.lanmetia.main.activity.tag_photo;

import android.support.annotation.NonNull;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.FaceTag;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.status.Token;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.timeline.TimelineRepository;
import com.lanmetia.main.view.TagImageView;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

public class TagRemovalListener implements TagImageView.OnDeleteTagClickListener {

    private RequestFactory api = new RequestFactory();
    private EventBus bus = EventBus.getDefault();
    private TimelineRepository store = RepositoryProvider.getTimelineRepository();

    @Override
    public void onDeleteTag(@NonNull final TagImageView view, @NonNull final Photo photo, @NonNull final FaceTag tag) {
        view.showTagProgress(tag);
        AnalyticsTracker.trackDelete("tag", "shared moment");
        api.deleteFaceTag(photo.getId(), tag.getUuid(), new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer statusCode) {
                view.hideTagProgress(tag);
                view.removeTag(tag);
                // The face must leave the photo before the containsTag check below; otherwise that
                // check would still find this tag and never drop the user.
                photo.removeFace(tag);

                Moment moment = photo.getMoment();
                User user = tag.getTagged();
                // The user leaves the entry's tagged-user list once no photo of the moment still
                // has a face tagged with them.
                if (!moment.containsTag(user)) {
                    moment.getTimelineEntry().removeTaggedUser(user.getUuid());
                }
                store.save(moment.getTimelineEntry());

                bus.post(new Token());

                // When this refetch succeeds, the returned entry overwrites the one just saved;
                // when it fails, the locally edited entry stays and the error is only logged.
                api.getMomentCoverPhotos(moment.getId(), new Response.Listener<Moment>() {
                    @Override
                    public void onResponse(Moment item) {
                        store.save(item.getTimelineEntry());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError ex) {
                        Timber.e(ex, "Failed to reload moment");
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError ex) {
                view.hideTagProgress(tag);
                Toast.makeText(view.getContext(), R.string.remove_tag_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
