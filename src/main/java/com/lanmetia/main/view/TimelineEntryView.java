/*
 * Shows one timeline entry as a FrameLayout with several sections: a user profile header, a
 * metadata row, a cover-photo collage with an optional video overlay, a caption, a social row for
 * likes and comments, and a date divider. setTimelineEntry stores the entry, registers this view
 * as click and long-click handler on the inner controls, then binds each section. Each optional
 * section's binder hides it while its shown flag is false, and the flag setters rebind their
 * section when an entry is already set, so flags can be set before or after the entry. Clicks are
 * routed by view id to the optional TimelineEntryListener, while the overlay and divider are
 * inflated from ViewStubs only when first needed.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.SharedItem;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.format.VideoFormat;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.session.SpanFormatter;
import timber.log.Timber;

public class TimelineEntryView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener
{
    private static final String TAG = TimelineEntryView.class.getSimpleName();

    private UserProfileHolder userProfile;
    private BasicMetadataHolder basicMetadata;
    private CoverPhotosCollageView coverPhotosCollage;
    /**
     * A ViewStub can be inflated only once; ensureCollageOverlay guards that, and collageOverlay
     * is the handle used afterwards.
     */
    private ViewStub collageVideoOverlayStub;
    private CaptionView caption;
    private SocialExtrasHolder socialExtras;
    private ViewStub dateDividerStub;

    /**
     * All flags start false, so every optional section stays hidden until its setter turns it on;
     * the bind methods read these flags on every bind.
     */
    private boolean userProfileLayoutShown;
    private boolean basicMetadataLayoutShown;
    private boolean socialExtrasLayoutShown;
    private boolean dateDividerShown;
    private boolean commentsShown;
    private boolean commentButtonShown;
    private boolean collageViewVideoOverlayShown;
    /**
     * Null until the overlay stub is first inflated; updateCollageOverlay uses null to mean there
     * is nothing to hide.
     */
    private CollageOverlayHolder collageOverlay;
    /**
     * Null until the divider stub is first inflated, checked the same way as collageOverlay.
     */
    private TimelineDateDividerView dateDivider;

    /**
     * When null, clicks are dropped and long clicks report not consumed. It is also handed to the
     * caption formatter, likes bar and comments layout at bind time, so a listener set after
     * setTimelineEntry reaches those only on the next bind.
     */
    @Nullable
    private TimelineEntryListener listener;

    /**
     * Null until setTimelineEntry. The flag setters check it before rebinding, and the click
     * listeners are attached only after it is set.
     */
    private TimelineEntry entry;

    public TimelineEntryView(Context context) {
        this(context, null);
    }

    public TimelineEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating into this makes the layout its children; each child is looked up once here and
     * reused on every rebind.
     */
    public TimelineEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_timeline_entry, this);
        userProfile = new UserProfileHolder(findViewById(R.id.user_profile_layout));
        basicMetadata = new BasicMetadataHolder(findViewById(R.id.basic_metadata_layout));
        coverPhotosCollage = findViewById(R.id.cover_photos_collage);
        collageVideoOverlayStub = findViewById(R.id.collage_view_video_overlay_stub);
        caption = findViewById(R.id.caption);
        socialExtras = new SocialExtrasHolder(findViewById(R.id.social_extras_layout));
        dateDividerStub = findViewById(R.id.date_divider_stub);
    }

    /**
     * The entry is stored before binding so later flag setters and click dispatch use it;
     * re-registering the listeners on each call is harmless.
     */
    public void setTimelineEntry(@NonNull TimelineEntry entry) {
        this.entry = entry;
        bindClickListeners();
        bindEntry(entry);
    }

    private void bindClickListeners() {
        userProfile.avatarView.setOnClickListener(this);
        userProfile.userNameView.setOnClickListener(this);
        userProfile.popupMenuButton.setOnClickListener(this);
        basicMetadata.createStoryButton.setOnClickListener(this);
        coverPhotosCollage.setOnClickListener(this);
        coverPhotosCollage.setOnLongClickListener(this);
        socialExtras.commentsLayout.setOnClickListener(this);
        socialExtras.likeButton.setOnClickListener(this);
        socialExtras.unlikeButton.setOnClickListener(this);
        socialExtras.commentButton.setOnClickListener(this);
    }

    /**
     * The collage and caption are bound every time; the profile, metadata and social sections
     * follow their shown flags. The caption spans capture the listener current at this moment.
     */
    private void bindEntry(@NonNull TimelineEntry entry) {
        bindUserProfile(entry);
        bindBasicMetadata(entry);
        coverPhotosCollage.setCollagePictures(entry.getRenderedItems());
        updateCollageOverlay();
        caption.setText(SpanFormatter.buildTaggedUsersCaption(entry, listener));
        bindSocialExtras(entry);
    }

    /**
     * A hidden header returns before loading the avatar, so no image request is made for it.
     */
    private void bindUserProfile(@NonNull TimelineEntry entry) {
        if (!userProfileLayoutShown) {
            userProfile.root.setVisibility(GONE);
            return;
        }

        // The avatar is loaded through the application-level Glide manager, cropped to a circle;
        // recycle clears this request.
        Glide.with(NarrativeApplication.getInstance())
                .load(entry.getAvatarUrl())
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[] { new CircleCropTransformation(getContext()) })
                .into(userProfile.avatarView);

        userProfile.root.setVisibility(VISIBLE);
        userProfile.userNameView.setText(VideoFormat.description(entry));

        // The popup menu is offered only on entries not owned by the current user.
        if (entry.isOwnedByCurrentUser()) {
            userProfile.popupMenuButton.setVisibility(GONE);
        } else {
            userProfile.popupMenuButton.setVisibility(VISIBLE);
        }

        // The share time comes from the "public" shared group; without one the text is cleared so
        // a reused view does not keep an earlier entry's time.
        SharedItem sharedItem = entry.findSharedGroup("public");
        if (sharedItem != null) {
            long time = sharedItem.getSharedTime().getTime();
            CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(time);
            userProfile.shareTimeView.setText(relativeTimeSpanString);
        } else {
            userProfile.shareTimeView.setText(null);
        }
    }

    private void bindBasicMetadata(@NonNull TimelineEntry entry) {
        if (!basicMetadataLayoutShown) {
            basicMetadata.root.setVisibility(GONE);
            return;
        }

        basicMetadata.root.setVisibility(VISIBLE);

        // A null label means the badge is hidden; any non-null label is shown as the unseen badge.
        CharSequence seenStatusText = VideoFormat.newLabel(entry);
        basicMetadata.unseenStatusBadge.setText(seenStatusText);

        boolean isNotSeen = seenStatusText != null;
        basicMetadata.unseenStatusBadge.setVisibility(isNotSeen ? VISIBLE : GONE);

        basicMetadata.timeView.setText(VideoFormat.dateRange(entry));
        basicMetadata.locationView.setText(VideoFormat.attribution(entry));

        // Published if the entry has a non-empty id and isPublic, or else if its visibility is
        // "public" in any letter case; for example an empty id with visibility "PUBLIC" still gets
        // the green share icon.
        boolean isPublished = false;
        if (!TextUtils.isEmpty(entry.getId()) && entry.isPublic()) {
            isPublished = true;
        } else if ("public".equalsIgnoreCase(entry.getVisibility())) {
            isPublished = true;
        }

        basicMetadata.createStoryButton.setImageResource(isPublished ? R.drawable.share_icon_green : R.drawable.share_icon);
    }

    /**
     * Comment button visibility is refreshed on each bind, so setCommentButtonShown rebinds this
     * whole section to apply it.
     */
    private void bindSocialExtras(@NonNull TimelineEntry entry) {
        if (!socialExtrasLayoutShown) {
            socialExtras.root.setVisibility(GONE);
            return;
        }

        socialExtras.root.setVisibility(VISIBLE);

        socialExtras.commentButton.setVisibility(commentButtonShown ? VISIBLE : GONE);

        bindLikes(entry);
        bindLikeState(entry);
        bindComments(entry);
    }

    /**
     * Comments need both the flag and a positive count; with commentsShown true but a count of 0
     * the layout is still hidden.
     */
    private void bindComments(@NonNull TimelineEntry entry) {
        if (commentsShown && entry.getCommentCount() > 0) {
            showComments(entry);
        } else {
            hideComments();
        }
    }

    private void showComments(@NonNull TimelineEntry entry) {
        socialExtras.commentsLayout.setVisibility(VISIBLE);

        socialExtras.commentsLayout.bindComments(entry.getLatestComments(),
                entry.getCommentCount(), listener);
    }

    private void hideComments() {
        socialExtras.commentsLayout.setVisibility(GONE);
    }

    /**
     * Zero likers hides the bar; otherwise it gets the likers list, the total count and the
     * current listener.
     */
    private void bindLikes(@NonNull TimelineEntry entry) {
        int likerCount = entry.getLikerCount();
        if (likerCount == 0) {
            socialExtras.likesAvatarBar.setVisibility(GONE);
        } else {
            socialExtras.likesAvatarBar.setVisibility(VISIBLE);
            socialExtras.likesAvatarBar.setUsers(entry.getLikers(), likerCount);
            socialExtras.likesAvatarBar.setListener(listener);
        }
    }

    /**
     * Child 1 is shown for a liked entry and child 0 otherwise, so the child order in the layout
     * decides which button appears.
     */
    private void bindLikeState(@NonNull TimelineEntry entry) {
        if (entry.isLikedByCurrentUser()) {
            socialExtras.likeViewSwitcher.setDisplayedChild(1);
        } else {
            socialExtras.likeViewSwitcher.setDisplayedChild(0);
        }
    }

    /**
     * An unchanged value returns early and skips a rebind; with no entry yet, only the flag is
     * stored for the next setTimelineEntry.
     */
    public void setUserProfileLayoutShown(boolean userProfileLayoutShown) {
        if (this.userProfileLayoutShown == userProfileLayoutShown) return;

        this.userProfileLayoutShown = userProfileLayoutShown;
        if (entry != null) bindUserProfile(entry);
    }

    public void setBasicMetadataLayoutShown(boolean basicMetadataLayoutShown) {
        if (this.basicMetadataLayoutShown == basicMetadataLayoutShown) return;

        this.basicMetadataLayoutShown = basicMetadataLayoutShown;
        if (entry != null) bindBasicMetadata(entry);
    }

    /**
     * Unlike the other setters this has no equality check, and setting true inflates the overlay
     * stub at once.
     */
    public void setCollageViewVideoOverlayShown(boolean collageViewVideoOverlayShown) {
        this.collageViewVideoOverlayShown = collageViewVideoOverlayShown;
        updateCollageOverlay();
    }

    /**
     * Showing inflates on demand; hiding never inflates, so an overlay that was never created is
     * left alone.
     */
    private void updateCollageOverlay() {
        if (collageViewVideoOverlayShown) {
            ensureCollageOverlay();
            collageOverlay.root.setVisibility(VISIBLE);
        } else if (collageOverlay != null) {
            collageOverlay.root.setVisibility(GONE);
        }
    }

    private void ensureCollageOverlay() {
        if (collageOverlay == null) {
            View overlay = collageVideoOverlayStub.inflate();
            collageOverlay = new CollageOverlayHolder(overlay);
        }
    }

    /**
     * No equality check; bindComments runs even when the social section is hidden, but the
     * comments layout sits inside that hidden root.
     */
    public void setCommentsShown(boolean commentsShown) {
        this.commentsShown = commentsShown;
        if (entry != null) bindComments(entry);
    }

    public void setSocialExtrasLayoutShown(boolean socialExtrasLayoutShown) {
        if (this.socialExtrasLayoutShown == socialExtrasLayoutShown) return;

        this.socialExtrasLayoutShown = socialExtrasLayoutShown;
        if (entry != null) bindSocialExtras(entry);
    }

    /**
     * Rebinds the whole social section, which returns early if that section is hidden; the flag is
     * still applied on the next bind.
     */
    public void setCommentButtonShown(boolean commentButtonShown) {
        if (this.commentButtonShown == commentButtonShown) return;

        this.commentButtonShown = commentButtonShown;
        if (entry != null) bindSocialExtras(entry);
    }

    public void setDateDividerShown(boolean dateDividerShown) {
        this.dateDividerShown = dateDividerShown;
        updateDateDivider();
    }

    /**
     * Same pattern as updateCollageOverlay: show inflates, hide only touches an existing divider.
     */
    private void updateDateDivider() {
        if (dateDividerShown) {
            ensureDateDivider();
            dateDivider.setVisibility(VISIBLE);
        } else if (dateDivider != null) {
            dateDivider.setVisibility(GONE);
        }
    }

    /**
     * Inflates the divider even when dateDividerShown is false; updateDateDivider then sets it
     * GONE, so a date can be set first and shown later by setDateDividerShown(true).
     */
    public void setDateDividerDate(@NonNull org.joda.time.DateTime date) {
        ensureDateDivider();
        updateDateDivider();
        dateDivider.setDate(date);
    }

    /**
     * The cast requires the stub's layout root to be a TimelineDateDividerView, otherwise a
     * ClassCastException is thrown.
     */
    private void ensureDateDivider() {
        if (dateDivider == null) {
            View divider = dateDividerStub.inflate();
            dateDivider = (TimelineDateDividerView) divider;
        }
    }

    @NonNull
    public CoverPhotosCollageView getCoverPhotosCollageView() {
        return coverPhotosCollage;
    }

    /**
     * Always inflates the overlay so a holder can be returned, then applies the flag; with the
     * flag false the returned overlay is GONE.
     */
    @NonNull
    public TimelineEntryView.CollageOverlayHolder getCollageViewVideoOverlay() {
        ensureCollageOverlay();
        updateCollageOverlay();
        return collageOverlay;
    }

    /**
     * Both buttons are toggled together, whichever one the switcher is currently showing.
     */
    public void setLikeAndUnlikeButtonViewsEnabled(boolean enabled) {
        socialExtras.likeButton.setEnabled(enabled);
        socialExtras.unlikeButton.setEnabled(enabled);
    }

    public void setListener(@Nullable TimelineEntryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener the click is ignored without a log entry.
        if (listener == null) return;
        dispatchClick(view, listener);
    }

    /**
     * Ids not matched below fall through to a warning log and are otherwise ignored.
     */
    private void dispatchClick(View view, @NonNull TimelineEntryListener listener) {
        int id = view.getId();
        // Tagged comment rows are handled like a click on the comments layout itself
        if (MomentCellCommentLayout.COMMENT_ITEM_TAG.equals(view.getTag())) {
            id = R.id.comments_layout;
        }

        switch (id) {
            case R.id.user_avatar:
                // Avatar and name clicks both pass the entry's author as a User rather than the
                // entry.
                listener.onUserAvatarClick(entry.asUser());
                return;
            case R.id.user_name:
                listener.onUserNameClick(entry.asUser());
                return;
            case R.id.popup_menu_button:
                // The popup callback receives the menu button itself rather than this view.
                listener.onPopupMenuClick(userProfile.popupMenuButton, entry);
                return;
            case R.id.create_story_button:
                listener.onCreateStoryClick(this, entry);
                return;
            case R.id.cover_photos_collage:
                listener.onCoverPhotosClick(this, entry);
                return;
            case R.id.comments_layout:
                listener.onCommentsLayoutClick(this, entry);
                return;
            case R.id.comment_button:
                listener.onCommentClick(this, entry);
                return;
            case R.id.like_button:
                listener.onLikeClick(this, entry);
                return;
            case R.id.unlike_button:
                listener.onUnlikeClick(this, entry);
                return;
        }

        Timber.w("Unrecognized click event source view: %s", view);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false without a listener leaves the long press unconsumed.
        return listener != null && dispatchLongClick(view, listener);
    }

    /**
     * Only the collage handles long clicks; returning true consumes the press.
     */
    private boolean dispatchLongClick(View view, @NonNull TimelineEntryListener listener) {
        switch (view.getId()) {
            case R.id.cover_photos_collage:
                listener.onCoverPhotosLongClick(this, entry);
                return true;
        }

        Timber.w("Unrecognized long click event source view: %s", view);
        return false;
    }

    /**
     * Clears image loads in the collage, likes bar, comment avatars and the header avatar so a
     * reused view does not show the previous entry's images. The entry, flags, texts and listener
     * stay as they are until the next setTimelineEntry.
     */
    public void recycle() {
        coverPhotosCollage.clearImages();
        socialExtras.likesAvatarBar.clearImages();
        socialExtras.commentsLayout.clearAvatars();
        Glide.clear(userProfile.avatarView);
    }

    /**
     * Caches the header's child views; root is shown or hidden as a unit by bindUserProfile.
     */
    private static class UserProfileHolder {
        View root;
        ImageView avatarView;
        TextView userNameView;
        TextView shareTimeView;
        ImageButton popupMenuButton;

        public UserProfileHolder(View view) {
            root = view;
            avatarView = view.findViewById(R.id.user_avatar);
            userNameView = view.findViewById(R.id.user_name);
            shareTimeView = view.findViewById(R.id.share_time);
            popupMenuButton = view.findViewById(R.id.popup_menu_button);
        }
    }

    private static class BasicMetadataHolder {
        View root;
        TextView unseenStatusBadge;
        TextView timeView;
        TextView locationView;
        ImageButton createStoryButton;

        public BasicMetadataHolder(View view) {
            root = view;
            unseenStatusBadge = view.findViewById(R.id.unseen_status_badge);
            timeView = view.findViewById(R.id.time);
            locationView = view.findViewById(R.id.location);
            createStoryButton = view.findViewById(R.id.create_story_button);
        }
    }

    /**
     * Public so callers of getCollageViewVideoOverlay can reach the overlay's duration text.
     */
    public static class CollageOverlayHolder {
        public View root;
        public TextView durationView;

        public CollageOverlayHolder(View view) {
            root = view;
            durationView = view.findViewById(R.id.duration);
        }
    }

    /**
     * Caches the social row's child views; root is hidden as a whole when socialExtrasLayoutShown
     * is false.
     */
    private static class SocialExtrasHolder {
        View root;
        AvatarBar likesAvatarBar;
        MomentCellCommentLayout commentsLayout;
        ViewSwitcher likeViewSwitcher;
        Button likeButton;
        Button unlikeButton;
        Button commentButton;

        public SocialExtrasHolder(View view) {
            root = view;
            likesAvatarBar = view.findViewById(R.id.likes_avatar_bar);
            commentsLayout = view.findViewById(R.id.comments_layout);
            likeViewSwitcher = view.findViewById(R.id.like_view_switcher);
            likeButton = view.findViewById(R.id.like_button);
            unlikeButton = view.findViewById(R.id.unlike_button);
            commentButton = view.findViewById(R.id.comment_button);
        }
    }

    /**
     * This view's own dispatch calls every method here except onItemClick; the listener is also
     * passed to the caption formatter, likes bar and comments layout.
     */
    public interface TimelineEntryListener {
        void onUserAvatarClick(@NonNull User user);
        void onUserNameClick(@NonNull User user);
        void onPopupMenuClick(ImageButton button, TimelineEntry entry);
        void onCreateStoryClick(TimelineEntryView view, TimelineEntry entry);
        void onCoverPhotosClick(TimelineEntryView view, TimelineEntry entry);
        void onCoverPhotosLongClick(TimelineEntryView view, TimelineEntry entry);
        void onCommentsLayoutClick(TimelineEntryView view, TimelineEntry entry);
        void onLikeClick(TimelineEntryView view, TimelineEntry entry);
        void onUnlikeClick(TimelineEntryView view, TimelineEntry entry);
        void onCommentClick(TimelineEntryView view, TimelineEntry entry);
        void onItemClick(Comment comment, View view);
    }
}
