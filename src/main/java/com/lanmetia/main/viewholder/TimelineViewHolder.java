/*
 * Shows one Comment in a timeline row: author-and-time text built by SpanFormatter, a
 * circle-cropped avatar loaded with Glide, and two gestures routed to the TimelineEntryListener.
 * bind() sets the comment that the long-press handler reports, so it must run before that handler
 * fires. recycle() clears the avatar's Glide load when the row is reused.
 */
package com.lanmetia.main.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.recyclerview.ItemAdapter;
import com.lanmetia.main.recyclerview.Recyclable;
import com.lanmetia.main.session.SpanFormatter;
import com.lanmetia.main.view.TimelineEntryView;

public class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,Recyclable {
    private View rowView;
    private ImageView avatar;
    private TextView text;
    private TimelineEntryView.TimelineEntryListener listener;
    private Comment comment;
    protected ItemAdapter.Visibility mode;

    public TimelineViewHolder(TimelineEntryView.TimelineEntryListener listener, View view, ItemAdapter.Visibility mode) {
        super(view);
        this.rowView = view;
        this.listener = listener;
        this.mode = mode;
        this.avatar = (ImageView) view.findViewById(R.id.comment_user_avatar);
        this.text = (TextView) view.findViewById(R.id.text);
        // Long presses on the row and on the text both land in onLongClick.
        rowView.setOnLongClickListener(this);
        text.setOnLongClickListener(this);
    }

    public void bind(final Comment comment) {
        this.comment = comment;

        text.setText(SpanFormatter.buildAuthorWithTime(comment, listener));
        // LinkMovementMethod lets the clickable spans in the built text respond to taps.
        this.text.setMovementMethod(LinkMovementMethod.getInstance());

        // Loading through the application context ties the request to the application, not an
        // Activity, so recycle() is what stops it for this row.
        Glide.with(NarrativeApplication.getInstance())
                .load(comment.getUser().getAvatarUrl())
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(NarrativeApplication.getInstance())}).into(this.avatar);

        // A new listener on each bind captures that bind's comment, so avatar taps report the user
        // of the comment now shown.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserAvatarClick(comment.getUser());
            }
        });

    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View view) {
        // The whole row view is passed even when the press was on the text, and returning true
        // consumes the press.
        listener.onItemClick(comment, rowView);
        return true;
    }

    @Override
    public void recycle() {
        // Glide.clear cancels any pending load into avatar before the row is reused.
        Glide.clear(avatar);
    }
}
