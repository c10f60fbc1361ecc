/*
 * Lays out a horizontal row of circular avatar images, as many as fit the measured width, plus a
 * "+ n more" count label. setUsers stores the list and total and requests layout; onMeasure then
 * sets visibleCount by trying smaller and smaller avatar counts until the avatars, gap and label
 * fit. onLayout calls updateChildren to create, show or hide avatar children, then loads each
 * visible user's image with Glide and positions it. The label is child 0 and avatar views sit at
 * index 1 onward, reused across layouts. Tapping an avatar passes the user stored in its tag to
 * the listener.
 */
package com.lanmetia.main.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.glide.CircleCropTransformation;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Displays a list of user avatars in a horizontal row. As many avatars as
 * fit the supplied width are displayed, starting with the first in the list.
 * When not all avatars fit, a "+ n more" label follows the displayed ones.<p>
 *
 * If the supplied list of avatars does not consume all participating users,
 * the "+ n more" label will show up even though the avatars will be shown.
 */
public class AvatarBar extends ViewGroup {

    /**
     * Imposes no size limit, so the label measures to its natural text width and height.
     */
    private static final int emptySpec =
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * The three sizes come from the AvatarBar styleable at indices 0, 1 and 2, in pixels, and
     * default to 0 when the attribute is absent.
     */
    private int avatarSize;
    private int avatarSpacing;
    private int overflowGap;

    private TextView moreText;
    /**
     * Holds User elements, cast at use; starts empty so a measure before setUsers sees zero users.
     */
    private List users = Collections.emptyList();
    private CircleCropTransformation avatarTransform;
    /**
     * May stay null; avatar clicks are then dropped.
     */
    private TimelineEntryView.TimelineEntryListener listener;

    /**
     * Chosen by onMeasure and read by onLayout and updateChildren, so layout must follow a
     * measure.
     */
    private int visibleCount;
    private int totalCount;
    private boolean needsLayout;
    /**
     * Recomputed on every measure; true when the list holds fewer users than totalCount, and it
     * alone decides whether the label is shown.
     */
    private boolean hasOverflow;

    public AvatarBar(Context context) {
        this(context, null);
    }

    public AvatarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor preview the transformation is not created and avatarTransform stays
        // null.
        if (!isInEditMode()) {
            avatarTransform = new CircleCropTransformation(context);
        }

        TypedArray a = context.obtainStyledAttributes(
            attrs, R.styleable.AvatarBar, defStyle, 0);

        try {
            avatarSize = a.getDimensionPixelSize(0, 0);
            avatarSpacing = a.getDimensionPixelSize(1, 0);
            overflowGap = a.getDimensionPixelSize(2, 0);
        }
        finally {
            // Recycled in finally so the TypedArray is released even if reading a dimension
            // throws.
            a.recycle();
        }

        // Added before any avatar so the label stays at child index 0, which updateChildren and
        // onLayout's getChildAt(i + 1) depend on.
        moreText = createCountView(context);
        addView(moreText);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AvatarBar(
        Context context, AttributeSet attrs, int defStyle,
        int defRes)
    {
        this(context, attrs, defStyle);
    }

    private static TextView createCountView(Context context) {
        ViewGroup.LayoutParams content = new ViewGroup.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView view = new TextView(context);
        view.setLayoutParams(content);

        return view;
    }

    private static ImageView createAvatarView(Context context) {
        // FastImageView keeps Glide's image changes from requesting a new layout of the bar.
        ImageView view = new FastImageView(context);
        view.setBackgroundResource(R.drawable.avatar_background);

        return view;
    }

    /**
     * Keeps a reference to the given list; totalParticipants may exceed its size, which turns on
     * the overflow label.
     */
    public void setUsers(List participants, int totalParticipants) {
        this.users = participants;
        this.totalCount = totalParticipants;
        needsLayout = true;
        invalidate();
        requestLayout();
    }

    public void setListener(TimelineEntryView.TimelineEntryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is avatarSize unless the height spec forces another size.
        int outerHeight = resolveSize(avatarSize, heightMeasureSpec);

        int requiredChildrenCount = users.size();
        int requiredChildrenWidth = widthFor(requiredChildrenCount);

        int alloted = resolveSize(
            requiredChildrenWidth, widthMeasureSpec);

        int displayChildrenCount;
        hasOverflow = users.size() < totalCount;

        if (hasOverflow || (alloted < requiredChildrenWidth)) {
            // Starting guess from the width alone: with avatarSize 40, spacing 8 and 180 px
            // allotted, (180 + 8) / 48 = 3 avatars.
            displayChildrenCount = countFor(alloted);
            // As soon as we find a value that works, we use it.
            // Otherwise, subtract one from the amount of children displayed and
            // try again, including the "+x more" label, until there are no more
            // avatars to add.

            displayChildrenCount = Math.min(displayChildrenCount, users.size());

            // The label text changes with tryCount, so it is re-measured on each try. Example:
            // totalCount 10, tryCount 3 gives "+ 7 more"; the width is 136 for the avatars plus
            // overflowGap plus the label, and under an AT_MOST 180 spec resolveSize caps at 180,
            // so this try fits only if that sum is at most 180. Under UNSPECIFIED the first try
            // always fits.
            for (int tryCount = displayChildrenCount; tryCount >= 0; tryCount--) {
                moreText.setText(
                    moreLabel(totalCount, tryCount));
                moreText.measure(emptySpec, emptySpec);

                int showingWidth = widthFor(tryCount) + overflowGap;
                int totalWidth = showingWidth + moreText.getMeasuredWidth();
                int newWidth = resolveSize(totalWidth, widthMeasureSpec);

                if (totalWidth <= newWidth) {
                    visibleCount = tryCount;
                    setMeasuredDimension(newWidth, outerHeight);
                    return;
                }
            }

            // Reached only when even zero avatars plus gap and label exceed the spec; no avatars
            // are shown.
            Timber.e("Failed to measure dimensions");
            visibleCount = 0;
            setMeasuredDimension(
                resolveSize(overflowGap + moreText.getMeasuredWidth(), widthMeasureSpec),
                outerHeight);
        }
        else {
            // No overflow and the whole list fits, so every user gets an avatar.
            visibleCount = requiredChildrenCount;
            setMeasuredDimension(alloted, outerHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Must run first so a child exists at index i + 1 for each visible avatar.
        updateChildren();

        needsLayout = false;

        int avatarRight = 0;
        int displayX = 0;

        // Stops at whichever is smaller, visibleCount or the current list size.
        for (int i = 0; (i < visibleCount) && (i < users.size()); i++) {
            User user = (User) users.get(i);

            String url = user.getAvatarUrl();
            // Offset by one to skip the count label at index 0.
            ImageView userImage = (ImageView) getChildAt(i + 1);

            Glide.with(getContext())
                .load(url).transform(avatarTransform).into(userImage);

            // Read back by itemClickListener to know which user was tapped.
            userImage.setTag(R.id.user_tag, user);

            // Tracks the right edge of the last avatar so the label can follow it; stays 0 when no
            // avatar is placed.
            avatarRight = displayX + avatarSize;

            userImage.layout(
                displayX, 0,
                avatarRight, bottom - top);

            // With size 40 and spacing 8, avatars start at x = 0, 48, 96.
            displayX += avatarSize + avatarSpacing;
        }

        if (hasOverflow) {
            // Centres the label vertically within the bar's height.
            int countViewTop = (bottom - top - moreText.getMeasuredHeight()) / 2;
            moreText.layout(avatarRight + overflowGap, countViewTop, right, countViewTop + moreText.getMeasuredHeight());
        }
    }

    /**
     * For total 10 and displayed 3 this yields "+ 7 more".
     */
    private static String moreLabel(int total, int displayed) {
        return "+ " + (total - displayed) + " more";
    }

    /**
     * Count avatars plus count - 1 gaps: 3 avatars at size 40, spacing 8 give 120 + 16 = 136.
     */
    private int widthFor(int count) {
        return (count == 0) ? 0 :
            ((count == 1) ? avatarSize :
                ((avatarSize * count) + ((count - 1) * avatarSpacing)));
    }

    /**
     * Inverse of widthFor; one spacing is added because the last avatar has no trailing gap, so
     * 136 gives 144 / 48 = 3.
     */
    private int countFor(int width) {
        return (width < avatarSize) ? 0 :
            (((width + avatarSpacing) / (avatarSize + avatarSpacing)));
    }

    /**
     * Needs visibleCount avatar views plus the label; views are created on demand but never
     * removed, and spares beyond the count are emptied and set GONE so they take no space.
     */
    private void updateChildren() {
        int requiredChildren = visibleCount + 1;

        while (getChildCount() < requiredChildren) {
            View toAdd = createAvatarView(getContext());
            // The click listener is attached once, when the view is created.
            toAdd.setOnClickListener(itemClickListener);

            addView(toAdd);
        }

        for (int i = 1; i < requiredChildren; i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }

        for (int i = requiredChildren; i < getChildCount(); i++) {
            ImageView image = (ImageView) getChildAt(i);
            image.setImageDrawable(null);
            image.setTag(null);
            image.setVisibility(View.GONE);
        }

        // Label visibility follows hasOverflow, not whether the width ran out.
        getChildAt(0).setVisibility(
            hasOverflow ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the user stored under R.id.user_tag during onLayout.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                User user = (User) view.getTag(R.id.user_tag);
                listener.onUserAvatarClick(user);
            }
        }
    };

    /**
     * Cancels Glide loads on every avatar view; the label is a TextView and is skipped, and users
     * and counts stay as they were.
     */
    public void clearImages() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                Glide.clear((ImageView) getChildAt(i));
            }
        }
    }
}
