/*
 * Shows a comment count label above up to three comment rows, all inflated once when the view is
 * built and rebound on each call to bindComments. Child 0 is the count label, and children 1 to 3
 * are rows whose CommentViewHolder is kept as the view's tag, so the binding code reaches them by
 * child index. Each bind rewrites every row, hides the rows that have no comment, and attaches the
 * click listener that setOnClickListener stored. That listener must therefore be set before
 * binding for comment texts to get it. clearAvatars cancels Glide work on the three avatar views.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.session.SpanFormatter;
import com.lanmetia.main.viewholder.CommentViewHolder;

import java.util.List;

public class MomentCellCommentLayout extends LinearLayout {

    private static final String CLASS_NAME = MomentCellCommentLayout.class.getName();
    /**
     * Set as the tag on every bound comment text view, which shares this layout's click listener;
     * the listener can read it to tell a tap on a comment text from a tap on the layout itself.
     */
    public static final String COMMENT_ITEM_TAG = CLASS_NAME + "CommentItem";

    /**
     * Read when a row is bound, not when it is set, so rows bound earlier keep whatever listener
     * they had then.
     */
    private View.OnClickListener commentClickListener;

    public MomentCellCommentLayout(Context context) {
        super(context);
        inflateChildViews();
    }

    public MomentCellCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateChildViews();
    }

    public MomentCellCommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateChildViews();
    }

    /**
     * The order of the addView calls fixes the child indexes used elsewhere: the count label must
     * be child 0 and the comment rows children 1 to 3.
     */
    private void inflateChildViews() {
        setBackgroundResource(R.drawable.dyn_transparent_grey_bg);

        final View newItemsMessageView =
                LayoutInflater.from(getContext()).inflate(R.layout.comment_count_textview, null);
        newItemsMessageView.setEnabled(false);
        addView(newItemsMessageView);

        for (int serial = 0; serial < 3; serial++) {
            final View commentItemView =
                    LayoutInflater.from(getContext()).inflate(R.layout.timeline_comments_item, null);
            commentItemView.setEnabled(false);
            addView(commentItemView);
            // getCommentHolder reads this tag back; child 0 gets no tag.
            commentItemView.setTag(new CommentViewHolder(commentItemView));
        }

    }

    /**
     * Each entry of comments is cast to Comment, and getUser on each shown comment must not return
     * null. Every row is rebound, so a list shorter than last time hides the extra rows rather
     * than leaving old content.
     */
    public void bindComments(final List comments, final int totalCommentsCount,
            final TimelineEntryView.TimelineEntryListener commentItemsListener) {
        // Display number of comments as a text
        setupMoreCommentsView(totalCommentsCount);

        // Display up to 3 comments, filled in reverse list order
        for (int i = 1; i <= 3; i++) {
            final CommentViewHolder commentItemLayout = getCommentHolder(i);
            final Comment comment = getComment(i, comments);
            bindComment(comment, commentItemLayout, commentItemsListener);
        }
    }

    private void setupMoreCommentsView(final int commentsCount) {
        final TextView moreItemsView = (TextView) getChildAt(0);
        // Only a total above three shows the label; for example 5 reads "View all 5 comments",
        // while 3 or fewer hides it.
        if (commentsCount > 3) {
            moreItemsView.setVisibility(View.VISIBLE);
            moreItemsView.setText(String.format("View all %d comments", commentsCount));
        } else {
            moreItemsView.setVisibility(View.GONE);
        }
    }

    @Nullable
    private Comment getComment(final int itemIndex, final List comments) {
        // Child views 1..3 show the list items 2..0
        Comment comment = null;
        // With one comment, item indexes 1 and 2 map to list places 2 and 1, which are out of
        // range and give null, and item index 3 maps to place 0, so the only comment fills the
        // bottom row.
        final int idealPlace = 3 - itemIndex;
        if (idealPlace < comments.size()) {
            comment = (Comment) comments.get(idealPlace);
        }
        return comment;
    }

    private void bindComment(final Comment comment, final CommentViewHolder itemLayout,
            final TimelineEntryView.TimelineEntryListener commentItemsListener) {
        // A missing comment hides the whole row instead of leaving stale content visible.
        if (comment == null) {
            itemLayout.itemView.setVisibility(View.GONE);
        } else {
            final User author = comment.getUser();
            final String profilePicIcon = author.getAvatarUrl();
            Glide.with(getContext()).load(profilePicIcon)
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(getContext())}).into(itemLayout.avatar);
            itemLayout.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentItemsListener.onUserAvatarClick(author);
                }
            });

            itemLayout.text
                    .setText(SpanFormatter.buildAuthorLabel(comment, commentItemsListener));
            // Without LinkMovementMethod the clickable spans from buildAuthorLabel would not react
            // to taps.
            itemLayout.text.setMovementMethod(LinkMovementMethod.getInstance());
            itemLayout.text.setOnClickListener(commentClickListener);
            itemLayout.text.setTag(COMMENT_ITEM_TAG);
            // Needed because an earlier bind with fewer comments may have hidden this row.
            itemLayout.itemView.setVisibility(View.VISIBLE);
        }
    }

    private CommentViewHolder getCommentHolder(final int itemIndex) {
        // Valid only for indexes 1 to 3, because child 0 has no holder tag.
        return ((CommentViewHolder) getChildAt(itemIndex).getTag());
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Kept so bindComment can give the same listener to each comment text, in addition to the
        // normal registration on this layout.
        this.commentClickListener = onClickListener;
        super.setOnClickListener(onClickListener);
    }

    public void clearAvatars() {
        for (int i = 1; i <= 3; i++) {
            Glide.clear(getCommentHolder(i).avatar);
        }
    }
}
