/*
 * Binds a TimelineEntry into a TimelineEntryView row, choosing between a basic-metadata layout,
 * with an optional date divider, and a user-profile layout. The choice depends on the list's
 * Visibility mode and on the entry's ownership, public flag and tags. The mode is fixed at
 * construction; it hides comments and the comment button in SINGLE mode and forces the profile
 * strip and social extras in PUBLIC and PROFILE modes. Rows alternate their cover collage layout
 * by position parity, and recycle() hands cleanup to the view.
 */
package com.lanmetia.main.viewholder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.recyclerview.Recyclable;
import com.lanmetia.main.view.TimelineEntryView;

public class CollageViewHolder extends RecyclerView.ViewHolder implements Recyclable {
    private TimelineEntryView collageView;
    private ItemAdapter.Visibility mode;

    public CollageViewHolder(TimelineEntryView view, TimelineEntryView.TimelineEntryListener listener, ItemAdapter.Visibility mode) {
        super(view);

        this.collageView = view;
        this.mode = mode;
        view.setListener(listener);
        view.setCommentsShown(mode != ItemAdapter.Visibility.SINGLE);

    }

    public void bind(@NonNull TimelineEntry timelineEntry, @Nullable TimelineEntry nextEntry, int position) {
        this.collageView.setTimelineEntry(timelineEntry);
        // Alternating by position gives neighbouring rows mirrored collage layouts.
        this.collageView.getCoverPhotosCollageView().setReversedLayout(isOddPosition(position));

        boolean ownedByCurrentUser = timelineEntry.isOwnedByCurrentUser();
        boolean isPublic = timelineEntry.isPublic();
        boolean hasTaggedUsers = !timelineEntry.getTaggedUsers().isEmpty();
        // hasTaggedUsers is tested first, so hasTaggedUser is not called for untagged entries; the
        // comparison uses the current user's uuid from PreferenceStore.
        boolean taggedByMe = hasTaggedUsers && timelineEntry.hasTaggedUser(PreferenceStore.getUuid());

        // Public and profile feeds always show the user profile strip.
        if (mode == ItemAdapter.Visibility.PUBLIC || mode == ItemAdapter.Visibility.PROFILE) {

            bindUserProfile();
        } else {
            // In every other mode the first matching rule wins, starting with entries that are
            // private, untagged and owned by the current user.
            if (ownedByCurrentUser && !isPublic && !hasTaggedUsers) {
                // Media owned by current user, that is not public and not tagged to anyone.
                bindBasicMetadata(timelineEntry, nextEntry);
            } else if (taggedByMe && !ownedByCurrentUser) {
                bindUserProfile();
            } else if (ownedByCurrentUser && (hasTaggedUsers || isPublic)) {
                // Entries the current user owns and has shared, by tags or by making them public,
                // keep the basic layout.
                bindBasicMetadata(timelineEntry, nextEntry);
            } else if (isPublic) {
                bindUserProfile();
            } else {
                // For example, an entry owned by another user, private and tagged only with other
                // users fails all four tests and lands here.
                bindBasicMetadata(timelineEntry, nextEntry);
            }
        }

        if (shouldShowSocialExtras(timelineEntry, this.mode)) {
            collageView.setSocialExtrasLayoutShown(true);
        } else {
            collageView.setSocialExtrasLayoutShown(false);
        }

        collageView.setCommentButtonShown(mode != ItemAdapter.Visibility.SINGLE);
    }

    // True for odd indexes; used to alternate the collage layout.
    public static boolean isOddPosition(int position) {
        // Java's % keeps the sign, so -1 % 2 is -1 and negative positions return false; position 3
        // gives 1 and returns true.
        return (position % 2) == 1;
    }

    public static boolean shouldShowSocialExtras(TimelineEntry timelineEntry, ItemAdapter.Visibility mode) {
        // Any one condition is enough, for example a private entry with one tagged user; a
        // private, untagged entry whose visibility is not "public" gets false in any mode other
        // than PUBLIC or PROFILE.
        return (timelineEntry.isPublic() || timelineEntry.hasVisibility("public")
                || !timelineEntry.getTaggedUsers().isEmpty()
                || mode == ItemAdapter.Visibility.PUBLIC
                || mode == ItemAdapter.Visibility.PROFILE);
    }

    private void bindBasicMetadata(@NonNull TimelineEntry timelineEntry, @Nullable TimelineEntry nextEntry) {
        // The two layouts are always set as a pair, one shown and one hidden; bindUserProfile does
        // the reverse.
        this.collageView.setBasicMetadataLayoutShown(true);
        this.collageView.setUserProfileLayoutShown(false);

        // Show a date divider when the next entry falls on another day.
        if (isNewDateGroup(timelineEntry, nextEntry)) {
            // nextEntry cannot be null here, because isNewDateGroup returns false for null.
            this.collageView.setDateDividerShown(true);
            // The divider shows the next entry's start timestamp, not this entry's.
            this.collageView.setDateDividerDate(nextEntry.getStartTimestamp());
        } else {
            this.collageView.setDateDividerShown(false);
        }
    }

    private void bindUserProfile() {
        this.collageView.setBasicMetadataLayoutShown(false);
        this.collageView.setUserProfileLayoutShown(true);
    }

    protected static boolean isNewDateGroup(TimelineEntry timelineEntry, TimelineEntry nextEntry) {

        // A null next entry (the last row) never starts a group; the calendar dates are
        // compared.
        return nextEntry != null
                && (nextEntry.getStartTimestamp().toDate().getDate() != timelineEntry.getStartTimestamp()
                .toDate().getDate()
                || nextEntry.getStartTimestamp().toDate().getMonth() != timelineEntry.getStartTimestamp()
                .toDate().getMonth()
                || nextEntry.getStartTimestamp().toDate().getYear() != timelineEntry.getStartTimestamp()
                .toDate().getYear());
    }

    protected TimelineEntryView getCollageView() {
        return collageView;
    }

    @Override
    public void recycle() {
        getCollageView().recycle();
    }
}
