package com.lanmetia.main.api;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.a.a.k;
import com.a.a.l;
import com.a.a.m;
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
 * Builds the app's API requests and hands them to the shared {@link l} instance.
 */
public class RequestFactory
{
    /**
     * Shared by every factory, because IonSingleton hands out one cached instance per process.
     */
    private final l ion;

    public RequestFactory()
    {
        // Uses the application instance rather than a caller Context, so a factory can be built
        // anywhere without holding an Activity.
        final IonSingleton ionSingleton = IonSingleton.getInstance(NarrativeApplication.getInstance());
        this.ion = ionSingleton.getIon();
    }

    /**
     * Each request method builds one request, passes it to ion.a and returns that call's result.
     */
    public k requestDefault(m.b_2 listener, m.a_2 errorListener)
    {
        final OAuthTokenRequest request = new OAuthTokenRequest(listener, errorListener);
        return ion.a(request);
    }

    public k requestStringPair(String email, String password, m.b_2 listener, m.a_2 errorListener)
    {
        final PasswordLoginRequest request = new PasswordLoginRequest(email, password, listener, errorListener);
        return ion.a(request);
    }

    public k requestBundle(Bundle bundle, m.b_2 listener, m.a_2 errorListener)
    {
        final SignUpRequest request = new SignUpRequest(bundle, listener, errorListener);
        return ion.a(request);
    }

    /**
     * Callers must handle the declared UnsupportedEncodingException even though only a constructor
     * call happens here.
     */
    public k requestUnencoded(String email, m.b_2 listener, m.a_2 errorListener)
            throws UnsupportedEncodingException
    {
        final ForgotPasswordRequest request = new ForgotPasswordRequest(email, listener, errorListener);
        return ion.a(request);
    }

    public k requestWithBundle(String key, Bundle bundle, m.b_2 listener, m.a_2 errorListener)
    {
        final UserNameUpdateRequest request = new UserNameUpdateRequest(key, bundle, listener, errorListener);
        return ion.a(request);
    }

    public k requestById(int id, m.b_2 listener, m.a_2 errorListener)
    {
        final TosAcceptRequest request = new TosAcceptRequest(id, listener, errorListener);
        return ion.a(request);
    }

    public k requestByPath(String gcmToken, m.b_2 listener, m.a_2 errorListener)
    {
        final DeviceRegistrationRequest request = new DeviceRegistrationRequest(gcmToken, listener, errorListener);
        return ion.a(request);
    }

    public k requestByUri(String uri, m.b_2 listener, m.a_2 errorListener)
    {
        final ByteArrayRequest request = new ByteArrayRequest(uri, listener, errorListener);
        return ion.a(request);
    }

    /**
     * All three range arguments may be null and are passed unchanged to buildActivityUri.
     */
    public k requestByRange(@Nullable final org.b.a.b_2 activityCreationTime, @Nullable final Integer offset,
                            @Nullable final Integer rpp, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri activityUri = ActivityRequest.buildActivityUri(activityCreationTime, offset, rpp);
        final ActivityRequest activityRequest = new ActivityRequest(activityUri, listener, errorListener);
        return ion.a(activityRequest);
    }

    public k requestItemWithTag(TimelineEntry entry, String faceId, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri bulkFacesUri = FaceBulkRequest.buildFacesBulkUri(entry, faceId);
        final FaceBulkRequest bulkRequest = new FaceBulkRequest(bulkFacesUri, listener, errorListener);
        return ion.a(bulkRequest);
    }

    public k requestGeoPoint(String faceId, String timelineId, float x, float y, m.b_2 listener, m.a_2 errorListener)
    {
        final FaceTagRequest faceTagRequest = new FaceTagRequest(faceId, timelineId, x, y, listener, errorListener);
        return ion.a(faceTagRequest);
    }

    public k requestNamedPair(String userHandle, String faceId, m.b_2 listener, m.a_2 errorListener)
    {
        final PhotoFaceRequest request = new PhotoFaceRequest(userHandle, faceId, listener, errorListener);
        return ion.a(request);
    }

    public k requestKeyed(String key, String address, m.b_2 listener, m.a_2 errorListener)
    {
        final AppendMomentRequest request = new AppendMomentRequest(key, address, listener, errorListener);
        return ion.a(request);
    }

    /**
     * Sends a GetMomentPhotosRequest; requestByLabel sends the separate MomentCoverPhotosRequest
     * for the same handle argument.
     */
    public k requestByHandle(String userHandle, m.b_2 listener, m.a_2 errorListener)
    {
        final GetMomentPhotosRequest coverPhotosRequest = new GetMomentPhotosRequest(userHandle, listener, errorListener);
        return ion.a(coverPhotosRequest);
    }

    /**
     * The URI depends only on the topic, so setting and clearing the flag target the same URI.
     */
    public k requestWithFlag(Category topic, boolean flag, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri favoriteUri = FavoriteRequest.buildFavoriteUri(topic);
        final FavoriteRequest favoriteRequest = new FavoriteRequest(flag, favoriteUri, listener, errorListener);
        return ion.a(favoriteRequest);
    }

    public k requestPageOf(@Nullable final String beforeHandle, @Nullable final Integer maxResults,
                           m.b_2 listener, m.a_2 errorListener)
    {
        final Uri favoritesUri = GetFavoritesRequest.buildFavoritesUri(beforeHandle, maxResults);
        final GetFavoritesRequest favoritesRequest = new GetFavoritesRequest(favoritesUri, listener, errorListener);
        return ion.a(favoritesRequest);
    }

    public k requestByName(String name, m.b_2 listener, m.a_2 errorListener)
    {
        final UserFetchRequest profilePageRequest = new UserFetchRequest(name, listener, errorListener);
        return ion.a(profilePageRequest);
    }

    public k requestByFeed(TimelineEntry entry, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri reportUri = ReportMomentRequest.buildReportUri(entry);
        final ReportMomentRequest reportRequest = new ReportMomentRequest(reportUri, listener, errorListener);
        return ion.a(reportRequest);
    }

    public k requestVideo(Video video, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri videoUri = ShareVideoRequest.buildVideoUri(video);
        final ShareVideoRequest videoRequest = new ShareVideoRequest(videoUri, listener, errorListener);
        return ion.a(videoRequest);
    }

    public k requestByKey(String key, m.b_2 listener, m.a_2 errorListener)
    {
        final UserSearchRequest searchUserRequest = new UserSearchRequest(key, listener, errorListener);
        return ion.a(searchUserRequest);
    }

    public k requestTwoStrings(String serial, String registrationCode, m.b_2 listener, m.a_2 errorListener)
    {
        final RegisterCameraRequest cameraRequest = new RegisterCameraRequest(serial, registrationCode, listener, errorListener);
        return ion.a(cameraRequest);
    }

    public k requestByUrl(String uri, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri claimUri = ClaimDeviceRequest.buildClaimUri(uri);
        final ClaimDeviceRequest claimRequest = new ClaimDeviceRequest(claimUri, listener, errorListener);
        return ion.a(claimRequest);
    }

    public k requestWithList(String value, List factories, m.b_2 listener, m.a_2 errorListener)
    {
        final ShareMomentRequest shareRequest = new ShareMomentRequest(value, factories, listener, errorListener);
        return ion.a(shareRequest);
    }

    public k requestPair(String entryId, String friendId, m.b_2 listener, m.a_2 errorListener)
    {
        final ReportCommentRequest reportRequest = new ReportCommentRequest(entryId, friendId, listener, errorListener);
        return ion.a(reportRequest);
    }

    public k requestPrivate(TimelineEntry entry, m.b_2 listener, m.a_2 errorListener)
    {
        // Only "private" and "public" are passed to UpdateVisibilityRequest from this class.
        final UpdateVisibilityRequest visibilityRequest = new UpdateVisibilityRequest(entry, "private", listener, errorListener);
        return ion.a(visibilityRequest);
    }

    public k requestPublic(TimelineEntry entry, m.b_2 listener, m.a_2 errorListener)
    {
        final UpdateVisibilityRequest visibilityRequest = new UpdateVisibilityRequest(entry, "public", listener, errorListener);
        return ion.a(visibilityRequest);
    }

    /**
     * The success listener is required; the error listener may be null.
     */
    public k requestByAlias(@NonNull String cameraAlias,
                            @NonNull m.b_2 success, @Nullable m.a_2 error)
    {
        final GetCameraBySerialRequest serialRequest = new GetCameraBySerialRequest(cameraAlias, success, error);
        return ion.a(serialRequest);
    }

    public k requestListByName(String username, List coverPhotos, m.b_2 listener, m.a_2 errorListener)
    {
        final SetCoverPhotosRequest setCoverPhotosRequest = new SetCoverPhotosRequest(username, coverPhotos, listener, errorListener);
        return ion.a(setCoverPhotosRequest);
    }

    /**
     * The parameter order here differs from buildTimelineUri, which takes beforeHandle first and
     * creationTime second.
     */
    public k requestScoped(@Nullable final org.b.a.b_2 creationTime,
                           @Nullable final String beforeHandle, @Nullable final Integer maxResults,
                           @NonNull m.b_2 listener, @Nullable m.a_2 errorListener)
    {
        final Uri timelineUri = GetTimelineRequest.buildTimelineUri(beforeHandle, creationTime, maxResults);
        final GetTimelineRequest timelineRequest = new GetTimelineRequest(timelineUri, listener, errorListener);
        return ion.a(timelineRequest);
    }

    /**
     * Same as requestScoped with a null creation time; it uses buildTimelineUri, not
     * buildPublicTimelineUri.
     */
    public k requestBySlugAndCount(@Nullable final String beforeHandle, @Nullable final Integer maxResults,
                                   @NonNull m.b_2 listener, @Nullable m.a_2 errorListener)
    {
        final Uri publicTimelineUri = GetTimelineRequest.buildTimelineUri(beforeHandle, null, maxResults);
        final GetTimelineRequest timelineRequest = new GetTimelineRequest(publicTimelineUri, listener, errorListener);
        return ion.a(timelineRequest);
    }

    public k requestPagedByPair(String userHandle, String beforeHandle, Integer maxKeys, m.b_2 listener, m.a_2 errorListener)
    {
        // buildUserTimelineUri takes beforeHandle first and userHandle second, the reverse of this
        // method's parameters.
        final Uri userTimelineUri = GetTimelineRequest.buildUserTimelineUri(beforeHandle, userHandle, maxKeys);
        final GetTimelineRequest userTimelineRequest = new GetTimelineRequest(userTimelineUri, listener, errorListener);
        return ion.a(userTimelineRequest);
    }

    /**
     * The only method here that builds its URI with buildPublicTimelineUri.
     */
    public k requestPaged(@Nullable String beforeHandle, @Nullable Integer maxResults,
                          @NonNull m.b_2 listener, @Nullable m.a_2 errorListener)
    {
        final Uri publicTimelineUri = GetTimelineRequest.buildPublicTimelineUri(beforeHandle, maxResults);
        final GetTimelineRequest timelineRequest = new GetTimelineRequest(publicTimelineUri, listener, errorListener);
        return ion.a(timelineRequest);
    }

    public k requestBatch(List photoFrames, m.b_2 listener, m.a_2 errorListener)
    {
        final BulkPhotoRequest photoRequest = new BulkPhotoRequest(photoFrames, listener, errorListener);
        return ion.a(photoRequest);
    }

    public k requestDetail(TimelineEntry timelineEntry, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri storyUri = DeleteStoryRequest.buildStoryUri(timelineEntry);
        final DeleteStoryRequest storyRequest = new DeleteStoryRequest(storyUri, listener, errorListener);
        return ion.a(storyRequest);
    }

    public k requestByItem(TimelineEntry timelineEntry, m.b_2 listener, m.a_2 errorListener)
    {
        final GetStoryRequest story = new GetStoryRequest(timelineEntry, listener, errorListener);
        return ion.a(story);
    }

    public k requestItemWithName(TimelineEntry entry, String caption, m.b_2 listener, m.a_2 errorListener)
    {
        // The entry is used twice, once for the URI and once in the request body.
        final Uri captionUri = CaptionUpdateRequest.buildCaptionUri(entry);
        final CaptionUpdateRequest captionRequest = new CaptionUpdateRequest(entry, caption, captionUri, listener, errorListener);
        return ion.a(captionRequest);
    }

    public k requestOwner(TimelineEntry entry, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri momentUri = MomentFetchRequest.buildMomentUri(entry);
        final MomentFetchRequest momentRequest = new MomentFetchRequest(momentUri, listener, errorListener);
        return ion.a(momentRequest);
    }

    public k requestRoot(TimelineEntry entry, m.b_2 listener, m.a_2 errorListener)
    {
        final Uri currentLikeUri = LikeStoryRequest.buildLikeUri(entry);
        final LikeStoryRequest currentLikeRequest = new LikeStoryRequest(currentLikeUri, listener, errorListener);
        return ion.a(currentLikeRequest);
    }

    public k requestCollection(TimelineEntry entry, m.b_2 listener, m.a_2 errorListener)
    {
        final GetCommentsRequest commentRequest = new GetCommentsRequest(entry, listener, errorListener);
        return ion.a(commentRequest);
    }

    public k requestItemByKey(TimelineEntry entry, String comment, m.b_2 listener, m.a_2 errorListener)
    {
        final PostCommentRequest entryRequest = new PostCommentRequest(entry, comment, listener, errorListener);
        return ion.a(entryRequest);
    }

    public k requestFiltered(TimelineEntry entry, Comment comment, m.b_2 listener, m.a_2 errorListener)
    {
        // The delete URI needs both the entry and the comment.
        final Uri deleteCommentUri = DeleteCommentRequest.buildCommentUri(entry, comment);
        final DeleteCommentRequest deleteRequest = new DeleteCommentRequest(deleteCommentUri, listener, errorListener);
        return ion.a(deleteRequest);
    }

    public k requestByTwoKeys(String key, String comment, m.b_2 listener, m.a_2 errorListener)
    {
        final SplitAfterRequest request = new SplitAfterRequest(key, comment, listener, errorListener);
        return ion.a(request);
    }

    public k requestByTag(String tag, m.b_2 listener, m.a_2 errorListener)
    {
        final AvatarUploadRequest avatarRequest = new AvatarUploadRequest(tag, listener, errorListener);
        return ion.a(avatarRequest);
    }


    /**
     * A null date is allowed here, unlike requestByRequiredDate, whose date must be non-null.
     */
    public k requestByDate(@Nullable Date since, m.b_2 listener, m.a_2 errorListener)
    {
        final GetNotificationsRequest notificationsRequest = new GetNotificationsRequest(since, listener, errorListener);
        return ion.a(notificationsRequest);
    }

    public k requestByRequiredDate(@NonNull Date before, m.b_2 listener, m.a_2 errorListener)
    {
        final MarkNotificationsSeenRequest markSeenRequest = new MarkNotificationsSeenRequest(before, listener, errorListener);
        return ion.a(markSeenRequest);
    }

    public k requestByLabel(String userHandle, m.b_2 listener, m.a_2 errorListener)
    {
        final MomentCoverPhotosRequest coverPhotosRequest = new MomentCoverPhotosRequest(userHandle, listener, errorListener);
        return ion.a(coverPhotosRequest);
    }

    /**
     * Overloads are chosen at compile time, so this always reaches the l.a_2 overload of ion.a.
     */
    public void attachCallback(l.a_2 callback)
    {
        ion.a(callback);
    }

    /**
     * The Object parameter always selects the Object overload of ion.a, even when the argument is
     * an l.a_2.
     */
    public void attachTag(@NonNull Object caller)
    {
        ion.a(caller);
    }
}
