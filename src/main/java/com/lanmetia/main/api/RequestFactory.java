/*
 * Turns app actions into request objects and enqueues them on the single Volley queue that
 * IonSingleton keeps, which the constructor fetches once through the application instance. Most
 * methods either hand their arguments straight to a request constructor or first build a Uri with
 * a static helper on the request class and pass only that Uri with the callbacks. A few timeline
 * and activity methods just forward to another method, one of them reordering its arguments.
 * Results come back through the listener pair given to each call, and cancelMatching and cancelAll
 * cancel queued requests by filter or by tag.
 */
package com.lanmetia.main.api;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api2.ActivityRequest;
import com.lanmetia.main.api2.AppendMomentRequest;
import com.lanmetia.main.api2.AvatarUploadRequest;
import com.lanmetia.main.api2.BulkPhotoRequest;
import com.lanmetia.main.api2.ByteArrayRequest;
import com.lanmetia.main.api2.CaptionUpdateRequest;
import com.lanmetia.main.api2.ClaimDeviceRequest;
import com.lanmetia.main.api2.DeleteCommentRequest;
import com.lanmetia.main.api2.DeleteStoryRequest;
import com.lanmetia.main.api2.DeviceRegistrationRequest;
import com.lanmetia.main.api2.FaceBulkRequest;
import com.lanmetia.main.api2.FaceTagRequest;
import com.lanmetia.main.api2.FavoriteRequest;
import com.lanmetia.main.api2.ForgotPasswordRequest;
import com.lanmetia.main.api2.GetCameraBySerialRequest;
import com.lanmetia.main.api2.GetCommentsRequest;
import com.lanmetia.main.api2.GetFavoritesRequest;
import com.lanmetia.main.api2.GetMomentPhotosRequest;
import com.lanmetia.main.api2.GetNotificationsRequest;
import com.lanmetia.main.api2.GetStoryRequest;
import com.lanmetia.main.api2.GetTimelineRequest;
import com.lanmetia.main.api2.LikeStoryRequest;
import com.lanmetia.main.api2.MarkNotificationsSeenRequest;
import com.lanmetia.main.api2.MomentCoverPhotosRequest;
import com.lanmetia.main.api2.MomentFetchRequest;
import com.lanmetia.main.api2.OAuthTokenRequest;
import com.lanmetia.main.api2.PasswordLoginRequest;
import com.lanmetia.main.api2.PhotoFaceRequest;
import com.lanmetia.main.api2.PostCommentRequest;
import com.lanmetia.main.api2.RegisterCameraRequest;
import com.lanmetia.main.api2.ReportCommentRequest;
import com.lanmetia.main.api2.ReportMomentRequest;
import com.lanmetia.main.api2.SetCoverPhotosRequest;
import com.lanmetia.main.api2.ShareMomentRequest;
import com.lanmetia.main.api2.ShareVideoRequest;
import com.lanmetia.main.api2.SignUpRequest;
import com.lanmetia.main.api2.SplitAfterRequest;
import com.lanmetia.main.api2.TosAcceptRequest;
import com.lanmetia.main.api2.UpdateVisibilityRequest;
import com.lanmetia.main.api2.UserFetchRequest;
import com.lanmetia.main.api2.UserNameUpdateRequest;
import com.lanmetia.main.api2.UserSearchRequest;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

/**
 * Builds the app's API requests and hands them to the shared {@link RequestQueue} instance.
 */
public class RequestFactory
{
    /**
     * Every RequestFactory gets the same queue from IonSingleton, so several factories still send
     * all requests through one queue, and cancelAll on one factory reaches requests added through
     * another.
     */
    private final RequestQueue ion;

    public RequestFactory()
    {
        // If the singleton doesn't exist yet, getInstance calls getApplicationContext on this
        // argument, so the application instance must already be set when the first factory is
        // built.
        final IonSingleton ionSingleton = IonSingleton.getInstance(NarrativeApplication.getInstance());
        this.ion = ionSingleton.getIon();
    }

    /**
     * Each request method builds one request, passes it to ion.add and returns that call's result.
     */
    public Request requestAccessToken(Response.Listener listener, Response.ErrorListener errorListener)
    {
        final OAuthTokenRequest request = new OAuthTokenRequest(listener, errorListener);
        // Volley's add puts the request on the queue and returns that same request object, which
        // callers may keep to cancel it individually.
        return ion.add(request);
    }

    public Request logIn(String email, String password, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Email and password reach PasswordLoginRequest untouched; no trimming or validation
        // happens in this factory.
        final PasswordLoginRequest request = new PasswordLoginRequest(email, password, listener, errorListener);
        return ion.add(request);
    }

    /**
     * The whole Bundle is handed to SignUpRequest; which keys it must hold is decided by that
     * request, not checked here.
     */
    public Request signUp(Bundle bundle, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final SignUpRequest request = new SignUpRequest(bundle, listener, errorListener);
        return ion.add(request);
    }

    /**
     * The throws clause makes every caller catch or declare UnsupportedEncodingException; ion.add
     * declares no checked exception, so the request constructor is the call that could raise it.
     */
    public Request requestPasswordReset(String email, Response.Listener listener, Response.ErrorListener errorListener)
            throws UnsupportedEncodingException
    {
        final ForgotPasswordRequest request = new ForgotPasswordRequest(email, listener, errorListener);
        return ion.add(request);
    }

    /**
     * As with signUp, the Bundle is forwarded as is; this method neither reads nor validates its
     * keys.
     */
    public Request updateUserName(String userId, Bundle fields, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final UserNameUpdateRequest request = new UserNameUpdateRequest(userId, fields, listener, errorListener);
        return ion.add(request);
    }

    /**
     * The id is a primitive int, so unlike the String-based methods here it can never be null.
     */
    public Request acceptTos(int id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final TosAcceptRequest request = new TosAcceptRequest(id, listener, errorListener);
        return ion.add(request);
    }

    public Request unregisterDevice(String deviceUuid, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final DeviceRegistrationRequest request = new DeviceRegistrationRequest(deviceUuid, listener, errorListener);
        return ion.add(request);
    }

    public Request getBytes(String uri, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The address arrives and stays a String, unlike the methods that turn their arguments
        // into a Uri through a builder on the request class.
        final ByteArrayRequest request = new ByteArrayRequest(uri, listener, errorListener);
        return ion.add(request);
    }

    public Request getActivities(@Nullable final org.joda.time.DateTime activityCreationTime, @Nullable final Integer offset,
                            @Nullable final Integer rpp, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Each of the three filters may be null; what a null one does to the query is decided
        // inside buildActivityUri, not here.
        final Uri activityUri = ActivityRequest.buildActivityUri(activityCreationTime, offset, rpp);
        final ActivityRequest activityRequest = new ActivityRequest(activityUri, listener, errorListener);
        return ion.add(activityRequest);
    }

    public Request removeFaceTags(TimelineEntry entry, String taggedUserId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The Uri is derived from both the entry and the tagged user id, and FaceBulkRequest
        // itself receives only that Uri plus the callbacks.
        final Uri bulkFacesUri = FaceBulkRequest.buildFacesBulkUri(entry, taggedUserId);
        final FaceBulkRequest bulkRequest = new FaceBulkRequest(bulkFacesUri, listener, errorListener);
        return ion.add(bulkRequest);
    }

    public Request tagFace(String photoId, String taggedUserUuid, float x, float y, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The coordinates reach FaceTagRequest as given; this method does no range check, rounding
        // or scaling on x and y.
        final FaceTagRequest faceTagRequest = new FaceTagRequest(photoId, taggedUserUuid, x, y, listener, errorListener);
        return ion.add(faceTagRequest);
    }

    public Request deleteFaceTag(String photoId, String faceId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final PhotoFaceRequest request = new PhotoFaceRequest(photoId, faceId, listener, errorListener);
        return ion.add(request);
    }

    /**
     * Both identifiers are plain Strings in the order momentId, momentUuid; nothing here checks
     * that they refer to related moments.
     */
    public Request appendMoment(String momentId, String momentUuid, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final AppendMomentRequest request = new AppendMomentRequest(momentId, momentUuid, listener, errorListener);
        return ion.add(request);
    }

    /**
     * Sends a GetMomentPhotosRequest; getMomentCoverPhotos sends the separate MomentCoverPhotosRequest
     * for the same handle argument.
     */
    public Request getMomentPhotos(String momentId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final GetMomentPhotosRequest coverPhotosRequest = new GetMomentPhotosRequest(momentId, listener, errorListener);
        return ion.add(coverPhotosRequest);
    }

    public Request setFavorite(Category topic, boolean flag, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The Uri depends only on topic, so setting and clearing a favorite for the same category
        // use the same builder call, and only flag differs between the two requests.
        final Uri favoriteUri = FavoriteRequest.buildFavoriteUri(topic);
        final FavoriteRequest favoriteRequest = new FavoriteRequest(flag, favoriteUri, listener, errorListener);
        return ion.add(favoriteRequest);
    }

    public Request getFavorites(@Nullable final String beforeHandle, @Nullable final Integer maxResults,
                           Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Both paging inputs are optional: a null beforeHandle or maxResults is handed to
        // buildFavoritesUri unchanged.
        final Uri favoritesUri = GetFavoritesRequest.buildFavoritesUri(beforeHandle, maxResults);
        final GetFavoritesRequest favoritesRequest = new GetFavoritesRequest(favoritesUri, listener, errorListener);
        return ion.add(favoritesRequest);
    }

    public Request getUser(String name, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final UserFetchRequest profilePageRequest = new UserFetchRequest(name, listener, errorListener);
        return ion.add(profilePageRequest);
    }

    public Request reportMoment(TimelineEntry entry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Same two-step shape as shareVideo, claimDevice, deleteStory and deleteComment: a static
        // helper on the request class builds the Uri, and the request constructor receives only
        // that Uri and the listeners.
        final Uri reportUri = ReportMomentRequest.buildReportUri(entry);
        final ReportMomentRequest reportRequest = new ReportMomentRequest(reportUri, listener, errorListener);
        return ion.add(reportRequest);
    }

    public Request shareVideo(Video video, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final Uri videoUri = ShareVideoRequest.buildVideoUri(video);
        final ShareVideoRequest videoRequest = new ShareVideoRequest(videoUri, listener, errorListener);
        return ion.add(videoRequest);
    }

    public Request searchUsers(String key, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The search key is forwarded verbatim, including an empty or null key; no trimming
        // happens here.
        final UserSearchRequest searchUserRequest = new UserSearchRequest(key, listener, errorListener);
        return ion.add(searchUserRequest);
    }

    public Request registerCamera(String serial, String registrationCode, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final RegisterCameraRequest cameraRequest = new RegisterCameraRequest(serial, registrationCode, listener, errorListener);
        return ion.add(cameraRequest);
    }

    public Request claimDevice(String gcmToken, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The token goes only into buildClaimUri, so it reaches ClaimDeviceRequest solely through
        // the resulting Uri.
        final Uri claimUri = ClaimDeviceRequest.buildClaimUri(gcmToken);
        final ClaimDeviceRequest claimRequest = new ClaimDeviceRequest(claimUri, listener, errorListener);
        return ion.add(claimRequest);
    }

    public Request shareMoment(String value, List factories, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // factories is a raw List forwarded unchanged; no element type is checked before it
        // reaches ShareMomentRequest, and the same holds for coverPhotos and photoFrames below.
        final ShareMomentRequest shareRequest = new ShareMomentRequest(value, factories, listener, errorListener);
        return ion.add(shareRequest);
    }

    public Request reportComment(String targetUuid, String commentId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final ReportCommentRequest reportRequest = new ReportCommentRequest(targetUuid, commentId, listener, errorListener);
        return ion.add(reportRequest);
    }

    public Request makePrivate(TimelineEntry entry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Only the literal visibility string separates this from makePublic; both send an
        // UpdateVisibilityRequest built from the entry.
        final UpdateVisibilityRequest visibilityRequest = new UpdateVisibilityRequest(entry, "private", listener, errorListener);
        return ion.add(visibilityRequest);
    }

    public Request makePublic(TimelineEntry entry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final UpdateVisibilityRequest visibilityRequest = new UpdateVisibilityRequest(entry, "public", listener, errorListener);
        return ion.add(visibilityRequest);
    }

    public Request getCameraBySerial(@NonNull String cameraAlias,
                            @NonNull Response.Listener success, @Nullable Response.ErrorListener error)
    {
        // The annotations mark success non-null and error nullable, but neither is checked here;
        // the request receives them as given.
        final GetCameraBySerialRequest serialRequest = new GetCameraBySerialRequest(cameraAlias, success, error);
        return ion.add(serialRequest);
    }

    public Request setCoverPhotos(String username, List coverPhotos, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final SetCoverPhotosRequest setCoverPhotosRequest = new SetCoverPhotosRequest(username, coverPhotos, listener, errorListener);
        return ion.add(setCoverPhotosRequest);
    }

    public Request getTimelinePageSince(@Nullable final org.joda.time.DateTime creationTime,
                           @Nullable final String beforeHandle, @Nullable final Integer maxResults,
                           @NonNull Response.Listener listener, @Nullable Response.ErrorListener errorListener)
    {
        // The builder takes beforeHandle first and creationTime second, the reverse of this
        // method's own parameter order; for example getTimelinePageSince(t, "h", 20) calls
        // buildTimelineUri("h", t, 20).
        final Uri timelineUri = GetTimelineRequest.buildTimelineUri(beforeHandle, creationTime, maxResults);
        final GetTimelineRequest timelineRequest = new GetTimelineRequest(timelineUri, listener, errorListener);
        return ion.add(timelineRequest);
    }

    /**
     * Same as getTimelinePageSince with a null creation time; it uses buildTimelineUri, not
     * buildPublicTimelineUri.
     */
    public Request getTimelinePage(@Nullable final String beforeHandle, @Nullable final Integer maxResults,
                                   @NonNull Response.Listener listener, @Nullable Response.ErrorListener errorListener)
    {
        final Uri publicTimelineUri = GetTimelineRequest.buildTimelineUri(beforeHandle, null, maxResults);
        final GetTimelineRequest timelineRequest = new GetTimelineRequest(publicTimelineUri, listener, errorListener);
        return ion.add(timelineRequest);
    }

    /**
     * Used by the sync adapter for a full load; the same request as getTimelinePage.
     */
    public Request getTimelineEntries(@Nullable final String cursor, @Nullable final Integer limit,
                                      @NonNull Response.Listener listener, @Nullable Response.ErrorListener errorListener)
    {
        // Arguments keep their order: cursor becomes beforeHandle and limit becomes maxResults,
        // and getTimelinePage then supplies a null creation time.
        return getTimelinePage(cursor, limit, listener, errorListener);
    }

    /**
     * Used by the sync adapter for an incremental load; the same request as getTimelinePageSince.
     */
    public Request getTimelineEntriesSince(@Nullable final org.joda.time.DateTime since, @Nullable final String cursor,
                                           @Nullable final Integer limit, @NonNull Response.Listener listener,
                                           @Nullable Response.ErrorListener errorListener)
    {
        // since becomes creationTime, cursor beforeHandle and limit maxResults; the Uri builder
        // finally sees them as (cursor, since, limit).
        return getTimelinePageSince(since, cursor, limit, listener, errorListener);
    }

    /**
     * Used by the sync adapter; the same request as getActivities, with the page size before
     * the page.
     */
    public Request getActivitiesSince(@Nullable final org.joda.time.DateTime since, @Nullable final Integer rpp,
                                      @Nullable final Integer page, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Arguments are swapped here: getActivitiesSince(t, 20, 3) calls getActivities(t, 3, 20),
        // so page lands in the offset slot and rpp stays the page size.
        return getActivities(since, page, rpp, listener, errorListener);
    }

    public Request getUserTimeline(String userHandle, String beforeHandle, Integer maxKeys, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The builder takes the page cursor first and the user handle second, so
        // getUserTimeline("u", "h", 10) calls buildUserTimelineUri("h", "u", 10); none of the
        // three is checked for null here.
        final Uri userTimelineUri = GetTimelineRequest.buildUserTimelineUri(beforeHandle, userHandle, maxKeys);
        final GetTimelineRequest userTimelineRequest = new GetTimelineRequest(userTimelineUri, listener, errorListener);
        return ion.add(userTimelineRequest);
    }

    public Request getPublicTimeline(@Nullable String beforeHandle, @Nullable Integer maxResults,
                          @NonNull Response.Listener listener, @Nullable Response.ErrorListener errorListener)
    {
        // This builder takes no creation time at all, so the public timeline has no since variant
        // among these methods.
        final Uri publicTimelineUri = GetTimelineRequest.buildPublicTimelineUri(beforeHandle, maxResults);
        final GetTimelineRequest timelineRequest = new GetTimelineRequest(publicTimelineUri, listener, errorListener);
        return ion.add(timelineRequest);
    }

    public Request deletePhotos(List photoFrames, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The whole list goes into one BulkPhotoRequest, so deleting many frames is a single queue
        // entry with a single listener pair.
        final BulkPhotoRequest photoRequest = new BulkPhotoRequest(photoFrames, listener, errorListener);
        return ion.add(photoRequest);
    }

    public Request deleteStory(TimelineEntry timelineEntry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final Uri storyUri = DeleteStoryRequest.buildStoryUri(timelineEntry);
        final DeleteStoryRequest storyRequest = new DeleteStoryRequest(storyUri, listener, errorListener);
        return ion.add(storyRequest);
    }

    public Request getStory(TimelineEntry timelineEntry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The entry is passed whole to GetStoryRequest, as in getComments and postComment, rather
        // than turned into a Uri here.
        final GetStoryRequest story = new GetStoryRequest(timelineEntry, listener, errorListener);
        return ion.add(story);
    }

    public Request updateCaption(TimelineEntry entry, String caption, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // entry is used twice: once to build the Uri and again, with the new caption, as
        // constructor input.
        final Uri captionUri = CaptionUpdateRequest.buildCaptionUri(entry);
        final CaptionUpdateRequest captionRequest = new CaptionUpdateRequest(entry, caption, captionUri, listener, errorListener);
        return ion.add(captionRequest);
    }

    public Request unlike(TimelineEntry entry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final Uri momentUri = MomentFetchRequest.buildMomentUri(entry);
        final MomentFetchRequest momentRequest = new MomentFetchRequest(momentUri, listener, errorListener);
        return ion.add(momentRequest);
    }

    public Request like(TimelineEntry entry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final Uri currentLikeUri = LikeStoryRequest.buildLikeUri(entry);
        final LikeStoryRequest currentLikeRequest = new LikeStoryRequest(currentLikeUri, listener, errorListener);
        return ion.add(currentLikeRequest);
    }

    public Request getComments(TimelineEntry entry, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Loading comments needs only the entry; posting adds the comment text, and deleting needs
        // a Comment object for its Uri.
        final GetCommentsRequest commentRequest = new GetCommentsRequest(entry, listener, errorListener);
        return ion.add(commentRequest);
    }

    public Request postComment(TimelineEntry entry, String comment, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final PostCommentRequest entryRequest = new PostCommentRequest(entry, comment, listener, errorListener);
        return ion.add(entryRequest);
    }

    public Request deleteComment(TimelineEntry entry, Comment comment, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The Uri combines the entry and the comment; the Comment object itself is not given to
        // DeleteCommentRequest.
        final Uri deleteCommentUri = DeleteCommentRequest.buildCommentUri(entry, comment);
        final DeleteCommentRequest deleteRequest = new DeleteCommentRequest(deleteCommentUri, listener, errorListener);
        return ion.add(deleteRequest);
    }

    public Request splitAfter(String photoUuid, String momentUuid, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // Order matters: the photo uuid comes first and the moment uuid second, and both are plain
        // Strings, so swapping them compiles without complaint.
        final SplitAfterRequest request = new SplitAfterRequest(photoUuid, momentUuid, listener, errorListener);
        return ion.add(request);
    }

    public Request uploadAvatar(String tag, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The tag String is the only input besides the callbacks; no file or bytes are passed
        // through this method.
        final AvatarUploadRequest avatarRequest = new AvatarUploadRequest(tag, listener, errorListener);
        return ion.add(avatarRequest);
    }


    /**
     * A null date is allowed here, unlike markNotificationsSeen, whose date must be non-null.
     */
    public Request getNotifications(@Nullable Date since, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final GetNotificationsRequest notificationsRequest = new GetNotificationsRequest(since, listener, errorListener);
        return ion.add(notificationsRequest);
    }

    public Request markNotificationsSeen(@NonNull Date before, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // before is forwarded without a null check despite the @NonNull annotation; the annotation
        // only guides callers and tools.
        final MarkNotificationsSeenRequest markSeenRequest = new MarkNotificationsSeenRequest(before, listener, errorListener);
        return ion.add(markSeenRequest);
    }

    public Request getMomentCoverPhotos(String momentUuid, Response.Listener listener, Response.ErrorListener errorListener)
    {
        final MomentCoverPhotosRequest coverPhotosRequest = new MomentCoverPhotosRequest(momentUuid, listener, errorListener);
        return ion.add(coverPhotosRequest);
    }

    /**
     * Overloads are chosen at compile time, so this always reaches the RequestQueue.RequestFilter overload of ion.cancelAll.
     */
    public void cancelMatching(RequestQueue.RequestFilter callback)
    {
        // Volley runs the filter on every request currently in the queue and cancels each one for
        // which apply returns true.
        ion.cancelAll(callback);
    }

    /**
     * The Object parameter always selects the Object overload of ion.cancelAll, even when the argument is
     * an RequestQueue.RequestFilter.
     */
    public void cancelAll(@NonNull Object caller)
    {
        // Volley cancels requests whose tag is this exact object, compared by identity, and throws
        // IllegalArgumentException for a null caller.
        ion.cancelAll(caller);
    }
}
