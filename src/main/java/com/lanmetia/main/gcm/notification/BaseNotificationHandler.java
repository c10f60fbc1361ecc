/*
 * Turns a GCM data bundle into a stored message and a system notification; subclasses decide which
 * bundle keys fill which UserInfo field, and they supply a type name and a follow-up action. The
 * constructor parses the bundle once into a UserInfo whose fields are used by position rather than
 * by name: userId holds notification_uuid, lastName the url, phone the text, firstName the
 * subclass's index-4 value, email the type, website the avatar and bio the ticker. shouldHandle
 * skips notification_uuids that are already stored. handle saves the message, shows either a
 * single notification or an inbox summary grouped by firstName, and then calls process.
 */
package com.lanmetia.main.gcm.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.bumptech.glide.Glide;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.main.MainActivity;
import com.lanmetia.main.deeplink.DeepLinkIntentFactory;
import com.lanmetia.main.gcm.NotificationClickReceiver;
import com.lanmetia.main.gcm.NotificationDeleteReceiver;
import com.lanmetia.main.model.UserInfo;
import com.lanmetia.main.storage.RepositoryProvider;
import com.lanmetia.main.storage.queries.GcmDataMessageByNotificationIdQuery;
import com.lanmetia.main.storage.queries.GcmDataMessageByUuidQuery;
import com.lanmetia.main.storage.gcm.GcmDataMessageRepository;

import timber.log.Timber;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseNotificationHandler implements NotificationHandler {

    private Context context;
    private Bundle data;
    private DeepLinkIntentFactory deepLinkFactory;
    private GcmDataMessageRepository notificationRepository;

    // Data
    private UserInfo message;
    protected int notificationId;

    public BaseNotificationHandler(Context context, Bundle data) {

        this.context = context;
        // data must be assigned before parseMessage, because subclass getExtraKey overrides read
        // it through getData() while the object is still being constructed.
        this.data = data;

        deepLinkFactory = new DeepLinkIntentFactory();
        notificationRepository = RepositoryProvider.getGcmDataMessageRepository();

        message = parseMessage(data);
        // Messages that share the same index-4 value get the same id, so a later one replaces the
        // earlier notification. A missing value hashes the string "null" through String.valueOf.
        notificationId = String.valueOf(message.getFirstName()).hashCode();
    }

    /**
     * Override whenever you need to parse notification's extras to a single {@link UserInfo}'s field.
     * @return key for a particular field
     */
    @Nullable
    protected String getExtraKey(int index) {

        String key;

        // Indexes 1, 2, 3 and 5 have keys shared by every handler. Indexes 4, 6 and 7 return null
        // here and are supplied by subclasses. parseMessage asks for indexes 1 to 7.
        switch (index) {

            case 1:
                key = "notification_uuid";
                break;

            case 2:
                key = "url";
                break;

            case 3:
                key = "message";
                break;

            case 5:
                key = "type";
                break;

            default:
                key = null;
        }

        return key;
    }

    /**
     * Call this everytime a new {@link UserInfo} should be constructed
     */
    @NonNull
    private UserInfo parseMessage(Bundle data) {

        UserInfo message = new UserInfo();

        message.setUserId(data.getString(getExtraKey(1)));
        message.setLastName(data.getString(getExtraKey(2)));
        message.setPhone(data.getString(getExtraKey(3)));
        message.setFirstName(data.getString(getExtraKey(4)));
        message.setEmail(data.getString(getExtraKey(5)));
        // The avatar entry is a JSON string, so it goes through extractAvatarUrl rather than a
        // plain getString; a malformed value throws out of this constructor.
        message.setWebsite(extractAvatarUrl(data,getExtraKey(6)));
        message.setBio(data.getString(getExtraKey(7)));

        return message;
    }

    @Override
    public boolean shouldHandle() {
        return !isAlreadyShown();
    }

    /**
     * Check if a message with the same notification id has already been stored.
     */
    private boolean isAlreadyShown() {

        GcmDataMessageByNotificationIdQuery query = new GcmDataMessageByNotificationIdQuery(message.getUserId());
        // Deduplicates by notification_uuid, so a redelivered message whose uuid is already stored
        // is not shown again.
        return notificationRepository.findByNotificationId(query) != null;
    }

    @Override
    public void handle() {

        // Saving before the lookup makes the list below include this message, so a single earlier
        // stored message with the same uuid already gives two entries.
        notificationRepository.save(message);

        GcmDataMessageByUuidQuery query = new GcmDataMessageByUuidQuery(message.getFirstName());
        List<UserInfo> previousMessages = notificationRepository.findByUuid(query);

        // For example, a second like on the same moment finds 2 stored messages and builds a
        // summary titled "2 new interactions", while a first like finds 1 and gets a single
        // notification.
        boolean mergeNotifications = previousMessages.size() > 1;

        Notification notification;
        if (mergeNotifications) {
            notification = buildSummary(previousMessages);
        }
        else {
            notification = buildNotification(message);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both branches post under notificationId, so the summary replaces any single notification
        // for the same uuid.
        manager.notify(notificationId, notification);

        // process runs only after the notification is posted and only through handle, so handlers
        // that shouldHandle rejects never sync or broadcast.
        process(message);
    }

    /**
     * Create a single notification using provided {@link UserInfo}.
     *
     * @param message a message to be displayed
     */
    protected Notification buildNotification(UserInfo message) {

        NotificationCompat.Builder builder = createBuilder(message);

        // lastName holds the bundle's url, which is parsed as the deep link that builds the back
        // stack.
        Uri deepLinkUri = Uri.parse(message.getLastName());
        TaskStackBuilder backStackBuilder = deepLinkFactory.buildBackStack(context, deepLinkUri);
        Intent[] intents = backStackBuilder.getIntents();
        for (Intent intent1 : intents) {
            // Every activity in the back stack gets this marker, not only the top one.
            intent1.putExtra("started_from", "notification");
        }

        // Clicks go through NotificationClickReceiver, which tracks the click and deletes the
        // stored message before firing this back-stack PendingIntent.
        Intent clickIntent = NotificationClickReceiver.createIntent(context,
                backStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT),
                getTypeName(), message.getUserId());

        PendingIntent broadcastIntent = PendingIntent.getBroadcast(context, notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(broadcastIntent);

        Intent deleteIntent = NotificationDeleteReceiver.createIntent(context, getTypeName(),
                this.message.getUserId());
        // The click and delete broadcasts share notificationId as request code but target
        // different receiver classes, so they stay separate PendingIntents. FLAG_UPDATE_CURRENT
        // refreshes the extras of an earlier one with the same id.
        PendingIntent deleteBroadcastIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(deleteBroadcastIntent);

        return builder.build();
    }

    @NonNull
    private NotificationCompat.Builder createBuilder(UserInfo data) {

        Context context = getContext();

        String body = data.getPhone();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Lifelog")
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setAutoCancel(true)
                .setTicker(data.getBio())
                .setLights(0xFFA235, 1000, 1000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        String avatarSrc = data.getWebsite();
        // loadAvatar blocks this thread until Glide finishes; a failed load just leaves the large
        // icon unset.
        Bitmap avatar = avatarSrc != null ? loadAvatar(avatarSrc) : null;
        if (avatar != null) {
            builder.setLargeIcon(avatar);
        }

        return builder;
    }

    /**
     * Create a summary notification with all messages listed as an inbox.
     * @param messages messages to be displayed
     */
    private Notification buildSummary(List<UserInfo> messages) {

        // Three stored messages give the title "3 new interactions" and a badge number of 3.
        String title = String.format("%d new interactions", messages.size());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)

                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setTicker(messages.get(messages.size() - 1).getBio())
                .setNumber(messages.size())
                .setLights(0xFFA235, 1000, 1000)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        StringBuilder contentInfoBuilder = new StringBuilder(messages.size() * 11);

        for (UserInfo message : messages) {

            inboxStyle.addLine(message.getPhone());
            contentInfoBuilder.append(message.getPhone()).append(" ");
        }

        builder.setContentInfo(contentInfoBuilder)
                .setStyle(inboxStyle);

        PendingIntent clickIntent = TaskStackBuilder.create(context)
                .addNextIntent(MainActivity.createTabIntent(context, 3))
                .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

        // The summary passes every message's key, so a click or dismissal deletes the whole group
        // at once.
        Intent intent = NotificationClickReceiver.createIntent(context, clickIntent, "multi_interaction",
                collectKeys(messages));
        builder.setContentIntent(PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        Intent deleteIntent = NotificationDeleteReceiver.createIntent(context, "multi_interaction",
                collectKeys(messages));
        PendingIntent intent1 = PendingIntent.getBroadcast(context, notificationId, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(intent1);

        return builder.build();
    }

    private static String[] collectKeys(List<UserInfo> previousMessages) {

        // Returns the notification_uuid of every message in list order; the subList spans the
        // whole list, so three messages give a three-element array.
        String[] keys = new String[previousMessages.size()];

        int pos = 0;
        for (UserInfo dataMessage : previousMessages.subList(0, keys.length)) {

            String key = dataMessage.getUserId();
            keys[pos++] = key;
        }

        Timber.d("Returning keys from GCM data messages: %s", Arrays.toString(keys));

        return keys;
    }

    protected abstract String getTypeName();

    protected Context getContext() {
        return context;
    }

    protected Bundle getData() {
        return data;
    }

    /**
     * Parse backend avatar data from `Bundle` to URI String.
     * @return image source URI or null if it cannot be determined.
     */
    @Nullable
    protected static String extractAvatarUrl(Bundle data, String key) {

        // A missing avatar key yields null, and the notification is then built without a large
        // icon.
        if (!data.containsKey(key)) {
            return null;
        }

        try {
            JSONObject avatar = new JSONObject(data.getString(key));
            return avatar.getString("src");
        }
        catch (JSONException e) {
            // Malformed JSON or a missing "src" field surfaces as IllegalArgumentException, which
            // propagates to whoever constructs the handler.
            throw new IllegalArgumentException("Unable to get avatar", e);
        }
    }

    /**
     * Get a scaled avatar bitmap from server.
     */
    @Nullable
    protected static Bitmap loadAvatar(String src) {

        Context context = NarrativeApplication.getInstance();
        // Glide scales the image to a square of this pixel size.
        int bitmapSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_bitmap_size);

        Bitmap bitmap;
        try {
            // get() blocks the caller until Glide has decoded the bitmap or failed.
            bitmap = (Bitmap) Glide.with(context)
                    .load(src)
                    .asBitmap()
                    .into(bitmapSize, bitmapSize)
                    .get();
        }
        catch (InterruptedException | ExecutionException e) {
            Timber.e(e, "Failed to load avatar from URL '%s'", src);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Perform any action on given messages.
     *
     * @param message message received from server
     */
    protected abstract void process(UserInfo message);
}
