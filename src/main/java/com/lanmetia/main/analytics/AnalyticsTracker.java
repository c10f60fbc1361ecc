/*
 * Sends named app events to Mixpanel through one lazily created tracker behind static methods.
 * Each public track method packs its properties into a Bundle and hands it to sendEvent, which
 * reaches recordEvent on the single instance. recordEvent turns the Bundle into JSON and, once an
 * account exists, switches the Mixpanel identity to the stored UUID before tracking. Identity
 * changes, tracking and flushing synchronize on the MixpanelAPI object, so they do not interleave
 * across threads. The tracker is built on first use from the application instance and a string
 * resource, so the application must exist before any method here is called.
 */
package com.lanmetia.main.analytics;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.AccountUtils;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class AnalyticsTracker {
    public interface DistinctIdSource {
        String getDistinctId();
    }

    /**
     * Set once in the constructor, and also the lock that recordEvent and flush synchronize on.
     */
    private final MixpanelAPI mixpanel;
    /**
     * Only written inside the synchronized getInstance, so at most one tracker exists per process.
     */
    private static AnalyticsTracker instance;

    /**
     * Reads the API key from a string resource on the application object and registers a
     * "platform" super property, which Mixpanel adds to later events.
     */
    private AnalyticsTracker() {
        mixpanel = MixpanelAPI.getInstance(NarrativeApplication.getInstance(), NarrativeApplication.getInstance().getString(R.string.mixpanel_api_key));
        try {
            mixpanel.registerSuperProperties(new JSONObject().put("platform", "android"));
        } catch (JSONException e) {
            Timber.e(e, "Failed to register super properties");
        }
    }

    /**
     * Synchronized on the class so two threads making the first call cannot both build a tracker
     * and register super properties twice.
     */
    private synchronized static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    //region Mixpanel identity and events
    public static void reset() {
        // Runs outside the mixpanel lock; afterwards the distinct ID no longer equals the UUID, so
        // the next recordEvent with an account present identifies again.
        getInstance().mixpanel.reset();
    }

    /**
     * Links the given alias to the current Mixpanel distinct ID.
     */
    public static void alias(@NonNull String alias) {
        getInstance().mixpanel.alias(alias, null);
    }

    public static void trackCreateAccount() {
        trackEvent("Create Account");
    }
    //endregion

    //region Application Events
    public static void trackOpenedMoment(String momentDate) {
        // Bundle keys become JSON property names unchanged in recordEvent, so the key string here
        // is the property name in Mixpanel.
        Bundle bundle = new Bundle();
        bundle.putString("moment_date", momentDate);
        sendEvent("Opened Moment", bundle);
    }

    public static void trackOpenedVideo(long videoDuration) {
        Bundle bundle = new Bundle(1);
        bundle.putLong("length", videoDuration);
        sendEvent("Opened Video", bundle);
    }

    /**
     * Stores the playback position under the same "length" key that trackOpenedVideo uses for the
     * duration, so the two events share a property name with different meanings.
     */
    public static void trackPlayedVideo(long currentPosition) {
        Bundle properties = new Bundle(1);
        properties.putLong("length", currentPosition);
        sendEvent("Played Video", properties);
    }

    public static void trackOpenedTimeline() {
        trackEvent("Opened Timeline");
    }

    public static void trackOpenedStarred() {
        trackEvent("Opened Starred");
    }

    public static void trackOpenedHelp() {
        trackEvent("Opened Help");
    }

    public static void trackOpenedSettings() {
        trackEvent("Opened Settings");
    }

    public static void trackOpenedPublicMoments() {
        trackEvent("Opened Public Moments");
    }

    public static void trackOpenedSharedMoment() {
        trackEvent("Opened Shared Moment");
    }

    public static void trackOpenedNotifications() {
        trackEvent("Opened Notifications");
    }

    public static void trackDelete(String type, String from) {
        // Passing 0 makes trackDeleteWithCount leave out the photo count.
        trackDeleteWithCount(type, from, 0);
    }

    public static void trackDeleteWithCount(String type, String from, int count) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("from", from);
        // Only a positive count is reported: count 3 adds "number of photos" = 3, while 0 or a
        // negative value sends the event without that property.
        if (count > 0) {
            bundle.putInt("number of photos", count);
        }
        sendEvent("Delete", bundle);
    }

    public static void trackShare(String type, String from, String to) {
        // Passing 0 makes trackShareWithCount leave out the photo count.
        trackShareWithCount(type, from, to, 0);
    }

    public static void trackShareWithCount(String type, String from, String to, int count) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("from", from);
        bundle.putString("shared to", to);
        // Same rule as for deletes: the photo count is attached only when it is above zero.
        if (count > 0) {
            bundle.putInt("number of photos", count);
        }
        sendEvent("Shared", bundle);
    }

    public static void trackUnshare(String type, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("from", from);
        sendEvent("Unshare", bundle);
    }

    public static void trackDownload(String type, int count) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        // Unlike delete and share, the count is always included here, even when it is 0.
        bundle.putInt("number of photos", count);
        sendEvent("Download", bundle);
    }

    public static void trackLogin() {
        trackEvent("Login");
    }

    public static void trackLostPassword() {
        trackEvent("Lost Password");
    }

    public static void trackAppStart() {
        trackEvent("App Start");
    }

    public static void trackTrimmedMoment(String trimMode) {
        Bundle bundle = new Bundle();
        bundle.putString("switching to", trimMode);
        sendEvent("Trimmed Moment", bundle);
    }

    public static void trackLogout() {
        trackEvent("Logout");
    }

    public static void trackOpenedJumpToDate() {
        trackEvent("Opened Jump To Date");
    }

    public static void trackJumpedToDate(String date) {
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        sendEvent("Jumped To Date", bundle);
    }

    public static void trackAddedCaption(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        sendEvent("Added Caption", bundle);
    }

    public static void trackOpenedSharedMomentOverview(String type) {
        Bundle bundle = new Bundle();
        // The parameter named type is stored under the "from" key.
        bundle.putString("from", type);
        sendEvent("Opened Shared Moment Overview", bundle);
    }

    public static void trackComment(String type, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("from", from);
        sendEvent("Comment", bundle);
    }

    public static void trackClickedNotification(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        sendEvent("Clicked Notification", bundle);
    }

    public static void trackDismissedNotification(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        sendEvent("Dismissed Notification", bundle);
    }

    public static void trackReport(String type, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("from", from);
        sendEvent("Report", bundle);
    }

    public static void trackSetCoverPhoto() {
        trackEvent("Set Cover Photo");
    }

    public static void trackAddToFavorites(String from) {
        Bundle bundle = new Bundle();
        // The parameter named from is stored under the "type" key.
        bundle.putString("type", from);
        sendEvent("Add To Favorites", bundle);
    }

    public static void trackLike(String type, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("from", from);
        sendEvent("Like", bundle);
    }

    public static void trackUnlike(String type, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("from", from);
        sendEvent("Unlike", bundle);
    }

    public static void trackStartedTagMode(String type) {
        Bundle bundle = new Bundle();
        // The parameter is stored under "from", as in the other tag events below.
        bundle.putString("from", type);
        sendEvent("Started tag mode", bundle);
    }

    public static void trackPressedCancelOnTagDialogue(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("from", type);
        sendEvent("Pressed cancel on tag dialogue", bundle);
    }

    public static void trackTaggedFriend(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("from", type);
        sendEvent("Tagged a friend", bundle);
    }

    public static void trackRemovedTaggedMoment(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        sendEvent("Removed tagged moment from timeline", bundle);
    }

    public static void trackOnboardingWelcomeScreen() {
        trackEvent("Onboarding - Opened Welcome Screen");
    }

    public static void trackOnboardingCreateAccountPersonalInfo() {
        trackEvent("Onboarding - Opened Create Account Personal Information");
    }

    public static void trackOnboardingCreateAccountEmailPassword() {
        trackEvent("Onboarding - Opened Create Account Email and Password");
    }

    public static void trackOnboardingWelcomeToApp() {
        trackEvent("Onboarding - Opened Welcome to Acme");
    }

    public static void trackOnboardingActivationClip2() {
        trackEvent("Onboarding Activation - Opened Activate Clip 2");
    }

    public static void trackOnboardingActivationSearchingDevice() {
        trackEvent("Onboarding Activation - Opened Searching for Device");
    }

    public static void trackOnboardingActivationDeviceFound() {
        trackEvent("Onboarding Activation - Device Found");
    }

    public static void trackOpenedMyClip() {
        trackEvent("Opened My Clip");
    }

    public static void trackChangedTimerInterval(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("switching to", value);
        sendEvent("Changed Timer Interval", bundle);
    }

    public static void trackChangedDoubleTap(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("switching to", value);
        sendEvent("Changed Double Tap", bundle);
    }

    /**
     * Sends the same event name as trackChangedDoubleTap; only the extra "video length" property
     * tells the two apart.
     */
    public static void trackChangedDoubleTapWithLength(String value, int length) {
        Bundle bundle = new Bundle();
        bundle.putString("switching to", value);
        bundle.putInt("video length", length);
        sendEvent("Changed Double Tap", bundle);
    }

    public static void trackChangedTripleTap(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("switching to", value);
        sendEvent("Changed Triple Tap", bundle);
    }

    /**
     * Same pattern as the double tap variant: same event name as trackChangedTripleTap plus a
     * "video length" property.
     */
    public static void trackChangedTripleTapWithLength(String value, int length) {
        Bundle bundle = new Bundle();
        bundle.putString("switching to", value);
        bundle.putInt("video length", length);
        sendEvent("Changed Triple Tap", bundle);
    }

    public static void trackAudioFeedback(boolean state) {
        Bundle bundle = new Bundle();
        // The flag is sent as the string "on" or "off", not as a boolean property.
        bundle.putString("state", state ? "on" : "off");
        sendEvent("Audio Feedback", bundle);
    }

    public static void trackForgetClip() {
        trackEvent("Forget Clip");
    }

    public static void trackFactoryReset() {
        trackEvent("Factory Reset");
    }

    public static void trackOnboardingActivationSelectWifi(String value) {
        Bundle properties = new Bundle();
        properties.putString("from", value);
        sendEvent("Onboarding Activation - Opened Select Wifi Network", properties);
    }

    public static void trackOnboardingActivationWifiConnected(String value) {
        Bundle properties = new Bundle();
        properties.putString("from", value);
        sendEvent("Onboarding Activation - Wifi Connected", properties);
    }

    public static void trackOnboardingActivationWifiFailed() {
        trackEvent("Onboarding Activation - Wifi Failed");
    }

    public static void trackOnboardingActivationWifiSkip() {
        trackEvent("Onboarding Activation - Wifi Skip");
    }

    public static void trackOnboardingActivationWifiAlreadySetup() {
        trackEvent("Onboarding Activation - Wifi already setup");
    }

    public static void trackOnboardingHardwareGuideStart(String value) {
        Bundle properties = new Bundle();
        properties.putString("from", value);
        sendEvent("Onboarding Hardware Guide - Opened Start", properties);
    }

    public static void trackOnboardingHardwareGuideGotoApp() {
        trackEvent("Onboarding Hardware Guide - Goto the App");
    }

    public static void trackOpenedLogin() {
        trackEvent("Opened Login");
    }

    public static void trackOpenedResetPassword() {
        trackEvent("Opened Reset Password");
    }

    public static void trackOpenedProfilePage(String from) {
        Bundle properties = new Bundle();
        properties.putString("from", from);
        sendEvent("Opened Profile Page", properties);
    }

    public static void trackNotificationClicked(String action, String id) {
        Bundle properties = new Bundle();
        // The action argument goes under "type" and the id argument under "action".
        properties.putString("type", action);
        properties.putString("action", id);
        sendEvent("Notification Clicked", properties);
    }

    public static void flushEvents() {
        // Pushes events that Mixpanel has queued so far instead of waiting for its own send
        // schedule.
        getInstance().flush();
    }

    private void flush() {
        if (mixpanel != null) {
            // Holds the same lock as recordEvent, so a flush cannot run between an identity switch
            // and the event that follows it.
            synchronized (mixpanel) {
                mixpanel.flush();
            }
        }
    }

    private static void trackEvent(String eventName) {
        // A null Bundle makes recordEvent pass null properties, so the event goes out with no
        // properties of its own.
        sendEvent(eventName, null);
    }

    private static void sendEvent(String eventName, Bundle bundle) {
        getInstance().recordEvent(eventName, bundle);
    }

    /**
     * Builds the JSON properties outside the lock, then, under the lock, makes sure the identity
     * is current before tracking.
     */
    private void recordEvent(String eventName, Bundle bundle) {
        if (mixpanel != null) {
            JSONObject json = null;
            if (bundle != null) {
                json = new JSONObject();

                // If put throws, the loop stops; the keys copied so far stay in json and the event
                // is still tracked with those partial properties.
                try {
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        // bundle.get returns boxed values, so a long such as a video length of
                        // 12000 becomes a Long in the JSON.
                        json.put(key, bundle.get(key));
                    }
                } catch (JSONException e) {
                    Timber.e(e, "Failed to create JSON for tracking event");
                }
            }

            // Checking the distinct ID, identifying and tracking happen as one step under this
            // lock, so two threads cannot both identify or track under a stale ID.
            synchronized (mixpanel) {
                String uuid = PreferenceStore.getUuid();
                // If the stored UUID is null, equals returns false, so the result is simply "not
                // backed by the UUID".
                boolean isBackedByUuid = mixpanel.getDistinctId().equals(uuid);
                boolean hasAccount = AccountUtils.hasAccount();
                // Identify the user by UUID once logged in, unless already done
                if (hasAccount && !isBackedByUuid) {
                    // Event tracking and the People profile are both switched to the UUID, and the
                    // UUID is stored as a profile property. For example, on the first event after
                    // login the distinct ID is still the anonymous one, so this block runs; later
                    // events find isBackedByUuid true and skip it.
                    mixpanel.identify(uuid);
                    mixpanel.getPeople().identify(uuid);

                    mixpanel.getPeople().set("UUID", uuid);
                }

                // Tracked after any identify call above, so the first event after login is already
                // attributed to the UUID.
                mixpanel.track(eventName, json);
            }
        }
    }
    //endregion

    //region People Methods
    public static void registerPush(String registrationId) {
        // Identifies the People profile by the stored UUID without checking for an account and
        // without taking the mixpanel lock, then attaches the push registration ID to that
        // profile.
        MixpanelAPI.People people = getInstance().mixpanel.getPeople();
        String uuid = PreferenceStore.getUuid();

        people.identify(uuid);
        people.setPushRegistrationId(registrationId);
    }

    public static void clearPushRegistration() {
        // Mirrors registerPush: identifies the profile by the stored UUID first, then removes its
        // push registration ID.
        MixpanelAPI.People people = getInstance().mixpanel.getPeople();
        String uuid = PreferenceStore.getUuid();

        people.identify(uuid);
        people.clearPushRegistrationId();
    }
    //endregion
}
