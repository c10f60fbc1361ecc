/*
 * Binds one activity event to a feed row, routing taps on the row, its text, either banner image
 * and links inside the text back through the adapter's action listener. bind sets the click
 * handlers, the unseen dot, both images through loadImage, and the formatted text built by
 * SpanFormatter. Because RecyclerView reuses holders, each step sets or clears its state on every
 * call rather than only when a value is present.
 */
package com.lanmetia.main.recyclerview.notifications;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.lanmetia.main.R;
import com.lanmetia.main.api.model.Banner;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.model.ActivityEvent;
import com.lanmetia.main.session.SpanFormatter;
import com.lanmetia.main.view.ClickPreventableTextView;

import timber.log.Timber;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    private ImageView senderImage;
    private ImageView targetImage;
    private ImageView seenIndicator;
    private ClickPreventableTextView notificationText;
    private NotificationAdapter.OnNotificationActionListener listener;

    public NotificationViewHolder(View itemView, NotificationAdapter.OnNotificationActionListener listener) {
        super(itemView);
        senderImage = (ImageView) itemView.findViewById(R.id.sender_image);
        targetImage = (ImageView) itemView.findViewById(R.id.target_image);
        seenIndicator = (ImageView) itemView.findViewById(R.id.seen_indicator);
        notificationText = (ClickPreventableTextView) itemView.findViewById(R.id.notification_text);
        this.listener = listener;
    }

    public void bind(final ActivityEvent notification) {
        final String action = notification.getAction();
        // Left null when the event has no action, so setOnClickListener(null) below removes a
        // listener left over from an earlier bind of this reused holder.
        View.OnClickListener onClickListener = null;
        if (!TextUtils.isEmpty(action)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event's action string goes to the listener as its url argument, together
                    // with the event type.
                    listener.onAction(action, notification.getType());
                }
            };
        }

        itemView.setOnClickListener(onClickListener);
        notificationText.setOnClickListener(onClickListener);

        // The dot shows while the event is unseen and is removed from layout (GONE) once it is
        // seen.
        if (!notification.isSeen()) {
            seenIndicator.setVisibility(View.VISIBLE);
        } else {
            seenIndicator.setVisibility(View.GONE);
        }

        loadImage(notification.getSender(), senderImage, notification.getType());


        // Both images report clicks with the event's type, while each uses its own banner's
        // action.
        loadImage(notification.getTarget(), targetImage, notification.getType());


        if (!notification.getUserTags().isEmpty()) {
            // LinkMovementMethod lets ClickableSpans in the text receive taps; it is set only when
            // the event has user tags.
            notificationText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        notificationText.setText(SpanFormatter.buildNotificationText(notification, listener));
    }

    /**
     * A null banner hides the view. A banner with an empty image URL is logged and hidden.
     */
    private void loadImage(@Nullable Banner banner, ImageView imageView, final String notificationType) {
        if (banner == null) {
            imageView.setVisibility(View.GONE);
        } else {
            String imageUrl = banner.getImageUrl();
            String type = banner.getType();
            final String action = banner.getAction();
            if (TextUtils.isEmpty(imageUrl)) {
                Timber.w("Notification target missing image URL: %s", banner);
                imageView.setVisibility(View.GONE);
                // Cancels any Glide request still attached to this reused view so an earlier image
                // cannot appear after the view is hidden.
                Glide.clear(imageView);
                imageView.setOnClickListener(null);
            } else {
                imageView.setVisibility(View.VISIBLE);
                DrawableRequestBuilder<String> imageRequest = Glide.with(imageView.getContext())
                        .load(imageUrl);
                // circle banners are cropped to a circle before display
                ("circle".equals(type)
                        ? imageRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCropTransformation(imageView.getContext())})
                        : imageRequest).into(imageView);
                // A banner without an action gets no click listener, which also clears one from an
                // earlier bind.
                if (TextUtils.isEmpty(action)) {
                    imageView.setOnClickListener(null);
                } else {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The banner's action is passed with the notification's type, not the
                            // banner's own type.
                            listener.onAction(action, notificationType);
                        }
                    });
                }
            }
        }
    }
}
