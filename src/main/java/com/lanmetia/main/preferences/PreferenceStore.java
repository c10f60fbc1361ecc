/*
 * Gives static getters and setters, one key per value, over the default SharedPreferences of the
 * application context. It also keeps two flags, session active and sync paused, only in static
 * fields, so they start false in each new process. Each accessor looks up the preferences again.
 * Most writes use apply, but the pending sync entry is written with commit. saveProfile copies a
 * User into the profile keys and then broadcasts the change. clearAll removes a fixed list of
 * keys.
 */
package com.lanmetia.main.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.api.model.SupportCategory;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.session.BroadcastSender;
import com.lanmetia.main.sync.SyncInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Static access to the app's default shared preferences and in-memory session flags
 */
public class PreferenceStore {

    /**
     * Set once when the class loads, so the application instance must exist before this class is
     * first touched.
     */
    private static Context appContext = NarrativeApplication.getInstance();
    /**
     * Kept only in memory, never written to preferences, so it is false after each process start.
     */
    private static boolean sessionActive = false;
    /**
     * In memory only, like sessionActive; false after each process start.
     */
    private static boolean syncPaused = false;

    /**
     * Each call opens a new editor, so separate setter calls are separate writes.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Removes only the listed keys, in one apply. Keys not listed keep their values, such as
     * using_account, feature_groups, server_device_uuid, the pending sync entry,
     * jump_to_date_used, the favorites flags and my_clip_view_tip_notification_shown.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getEditor();

        editor.remove("avatar_url");
        editor.remove("birth_year");
        editor.remove("country_iso");
        editor.remove("country_name");
        editor.remove("email");
        editor.remove("facebook_connected");
        editor.remove("full_name");
        editor.remove("gender");
        editor.remove("uuid");
        editor.remove("email_confirmed");

        editor.remove("clear_db_on_start");
        editor.remove("gcm_registration_token_sent");
        editor.remove("week_starts_on_day");

        editor.remove("jump_to_date_intro_seen");
        editor.remove("public_moments_header_intro_seen");
        editor.remove("photo_filtering_tooltip_seen");

        editor.remove("notification_upload_progress_checked");
        editor.remove("notification_new_like_checked");
        editor.remove("notification_new_comment_checked");
        editor.remove("notification_new_face_tag_checked");

        editor.remove("statistics_photo_count");
        editor.remove("statistics_moment_count");

        editor.remove("clip_mac");

        editor.remove("legacy_video_checked");
        // One apply makes all the removals take effect together.
        editor.apply();
    }

    public static void setAvatarUrl(String url) {
        getEditor().putString("avatar_url", url).apply();
    }

    public static String getAvatarUrl() {
        // The empty-string default lets hasAvatar test for emptiness without a null check.
        return getPrefs().getString("avatar_url", "");
    }

    public static boolean hasAvatar() {
        // False when the key was never set or was cleared, since both read back as an empty
        // string.
        return !getAvatarUrl().isEmpty();
    }

    public static void setUsingAccount(boolean value) {
        getEditor().putBoolean("using_account", value).apply();
    }

    public static boolean isUsingAccount() {
        // Defaults to true, so a fresh install counts as using an account until this is set
        // otherwise.
        return getPrefs().getBoolean("using_account", true);
    }

    public static void setBirthYear(int birthYear) {
        getEditor().putInt("birth_year", birthYear).apply();
    }

    public static void setCountryIso(String countryIso) {
        getEditor().putString("country_iso", countryIso).apply();
    }

    public static void setCountryName(String countryName) {
        getEditor().putString("country_name", countryName).apply();
    }

    public static String getCountryName() {
        return getPrefs().getString("country_name", "");
    }

    public static void setEmail(String email) {
        getEditor().putString("email", email).apply();
    }

    public static String getEmail() {
        return getPrefs().getString("email", "");
    }

    public static void setFacebookConnected(boolean connected) {
        getEditor().putBoolean("facebook_connected", connected).apply();
    }

    public static void setEmailConfirmed(boolean confirmed) {
        getEditor().putBoolean("email_confirmed", confirmed).apply();
    }

    public static void setFeatureGroups(Collection<String> groups) {
        // The collection is copied into a new HashSet because putStringSet takes a Set, while
        // callers may pass any Collection.
        getEditor().putStringSet("feature_groups", new HashSet<>(groups)).apply();
    }

    public static Collection<String> getFeatureGroups() {
        // Returns the set held by SharedPreferences or an immutable empty set; callers should not
        // change either one.
        return getPrefs().getStringSet("feature_groups", Collections.<String>emptySet());
    }

    /**
     * Compares the enum constant's name with each stored group, ignoring letter case, so a group
     * that differs only in case still counts. With no stored groups, the result is false.
     */
    public static boolean isFeatureGroupEnabled(SupportCategory category) {
        for (String group : getFeatureGroups()) {
            if (group.equalsIgnoreCase(category.name())) {
                return true;
            }
        }
        return false;
    }

    public static void setFullName(String fullName) {
        getEditor().putString("full_name", fullName).apply();
    }

    public static String getFullName() {
        return getPrefs().getString("full_name", "");
    }

    public static void setGender(String gender) {
        getEditor().putString("gender", gender).apply();
    }

    public static void setUuid(String uuid) {
        getEditor().putString("uuid", uuid).apply();
    }

    @NonNull
    public static String getUuid() {
        // Empty string when no uuid is stored, which keeps the @NonNull promise.
        return getPrefs().getString("uuid", "");
    }

    public static void setClearDbOnStart(boolean clearDb) {
        getEditor().putBoolean("clear_db_on_start", clearDb).apply();
    }

    public static boolean isClearDbOnStart() {
        // False by default, so the database is kept on start unless a caller asks otherwise.
        return getPrefs().getBoolean("clear_db_on_start", false);
    }

    public static void setServerDeviceUuid(String uuid) {
        getEditor().putString("server_device_uuid", uuid).apply();
    }

    @Nullable
    public static String getServerDeviceUuid() {
        // null instead of an empty string marks that no server device uuid has been stored.
        return getPrefs().getString("server_device_uuid", null);
    }

    public static void setGcmRegistrationTokenSent(boolean tokenSent) {
        getEditor().putBoolean("gcm_registration_token_sent", tokenSent).apply();
    }

    public static boolean isGcmRegistrationTokenSent() {
        return getPrefs().getBoolean("gcm_registration_token_sent", false);
    }

    public static void setWeekStartsOnDay(int calendarDayConstant) {
        getEditor().putInt("week_starts_on_day", calendarDayConstant).apply();
    }

    public static int getWeekStartsOnDay() {
        // The parameter name asks for Calendar day-of-week constants, which run from 1 to 7, so
        // the default 0 means no choice was saved.
        return getPrefs().getInt("week_starts_on_day", 0);
    }

    public static void setJumpToDateIntroSeen(boolean seen) {
        getEditor().putBoolean("jump_to_date_intro_seen", seen).apply();
    }

    public static boolean isJumpToDateIntroSeen() {
        return getPrefs().getBoolean("jump_to_date_intro_seen", false);
    }

    public static void setJumpToDateUsed(boolean used) {
        getEditor().putBoolean("jump_to_date_used", used).apply();
    }

    public static boolean isJumpToDateUsed() {
        return getPrefs().getBoolean("jump_to_date_used", false);
    }

    public static void setFavoritesSelectionModeIntroSeen(boolean seen) {
        getEditor().putBoolean("favorites_selection_mode_intro_seen", seen).apply();
    }

    public static boolean isFavoritesSelectionModeIntroSeen() {
        return getPrefs().getBoolean("favorites_selection_mode_intro_seen", false);
    }

    public static void setFavoritesSelectionModeUsed(boolean used) {
        getEditor().putBoolean("favorites_selection_mode_used", used).apply();
    }

    public static boolean isFavoritesSelectionModeUsed() {
        return getPrefs().getBoolean("favorites_selection_mode_used", false);
    }

    public static void setPublicMomentsHeaderIntroSeen(boolean seen) {
        getEditor().putBoolean("public_moments_header_intro_seen", seen).apply();
    }

    public static boolean isPublicMomentsHeaderIntroSeen() {
        return getPrefs().getBoolean("public_moments_header_intro_seen", false);
    }

    public static void setPhotoFilteringTooltipSeen(boolean seen) {
        getEditor().putBoolean("photo_filtering_tooltip_seen", seen).apply();
    }

    public static boolean isPhotoFilteringTooltipSeen() {
        return getPrefs().getBoolean("photo_filtering_tooltip_seen", false);
    }

    public static void setMyClipViewTipNotificationShown(boolean shown) {
        getEditor().putBoolean("my_clip_view_tip_notification_shown", shown).apply();
    }

    public static boolean isMyClipViewTipNotificationShown() {
        return getPrefs().getBoolean("my_clip_view_tip_notification_shown", false);
    }

    public static void setNotificationUploadProgressChecked(boolean checked) {
        getEditor().putBoolean("notification_upload_progress_checked", checked).apply();
    }

    public static boolean isNotificationUploadProgressChecked() {
        // The four notification toggles default to true, so each stays on until the user turns it
        // off.
        return getPrefs().getBoolean("notification_upload_progress_checked", true);
    }

    public static void setNotificationNewLikeChecked(boolean checked) {
        getEditor().putBoolean("notification_new_like_checked", checked).apply();
    }

    public static boolean isNotificationNewLikeChecked() {
        return getPrefs().getBoolean("notification_new_like_checked", true);
    }

    public static void setNotificationNewCommentChecked(boolean checked) {
        getEditor().putBoolean("notification_new_comment_checked", checked).apply();
    }

    public static boolean isNotificationNewCommentChecked() {
        return getPrefs().getBoolean("notification_new_comment_checked", true);
    }

    public static void setNotificationNewFaceTagChecked(boolean checked) {
        getEditor().putBoolean("notification_new_face_tag_checked", checked).apply();
    }

    public static boolean isNotificationNewFaceTagChecked() {
        return getPrefs().getBoolean("notification_new_face_tag_checked", true);
    }

    public static void setStatisticsPhotoCount(int photoCount) {
        getEditor().putInt("statistics_photo_count", photoCount).apply();
    }

    public static int getStatisticsPhotoCount() {
        return getPrefs().getInt("statistics_photo_count", 0);
    }

    public static void setStatisticsMomentCount(int momentCount) {
        getEditor().putInt("statistics_moment_count", momentCount).apply();
    }

    public static int getStatisticsMomentCount() {
        return getPrefs().getInt("statistics_moment_count", 0);
    }

    public static void setClipMac(String mac) {
        getEditor().putString("clip_mac", mac).apply();
    }

    @Nullable
    public static String getClipMac() {
        // The null default is what hasClipMac tests for.
        return getPrefs().getString("clip_mac", null);
    }

    @Nullable
    public static SyncInfo getPendingSyncEntry() {
        // The entry is stored under two keys, and both must be present. Long.MIN_VALUE marks a
        // missing timestamp. For example, a stored uuid with no timestamp yields null.
        String uuid = getPrefs().getString("pending_sync_timeline_entry_uuid", null);
        long updated = getPrefs().getLong("pending_sync_timeline_entry_updated", Long.MIN_VALUE);
        return uuid != null && updated != Long.MIN_VALUE ? new SyncInfo(uuid, new Date(updated)) : null;
    }

    public static void setPendingSyncEntry(@NonNull SyncInfo info) {
        // Written with commit, unlike the apply used elsewhere, so both keys are saved to disk
        // before this method returns.
        getEditor()
                .putString("pending_sync_timeline_entry_uuid", info.timelineEntryUuid)
                .putLong("pending_sync_timeline_entry_updated", info.timelineEntryUpdated.getTime())
                .commit();
    }

    /**
     * Removes both keys in one commit, so getPendingSyncEntry cannot see one key without the other
     * from this call.
     */
    public static void clearPendingSyncEntry() {
        getEditor()
                .remove("pending_sync_timeline_entry_uuid")
                .remove("pending_sync_timeline_entry_updated")
                .commit();
    }

    public static void setSessionActive(boolean active) {
        sessionActive = active;
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void setSyncPaused(boolean paused) {
        syncPaused = paused;
    }

    public static boolean isSyncPaused() {
        return syncPaused;
    }

    public static boolean hasClipMac() {
        return getClipMac() != null;
    }

    public static boolean isLegacyVideoChecked() {
        // Defaults to true below Jelly Bean
        boolean defaultValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        // With nothing stored, devices below API 16 read true and newer ones read false.
        return getPrefs().getBoolean("legacy_video_checked", defaultValue);
    }

    public static void setLegacyVideoChecked(boolean checked) {
        getEditor().putBoolean("legacy_video_checked", checked).apply();
    }

    /**
     * Each setter applies its own edit, so the profile is written as many separate edits. When the
     * user has no statistics, the stored counts keep their old values.
     */
    public static void saveProfile(User user) {
        setAvatarUrl(user.getAvatarUrl());
        setBirthYear(user.getBirthYear());
        setCountryIso(user.getCountry());
        setCountryName(user.getFullCountry());
        setEmail(user.getEmail());
        setFacebookConnected(user.isFacebookConnected());
        setEmailConfirmed(user.isConfirmed());
        setFullName(user.getFullName());
        setGender(user.getGender());
        setUuid(user.getUuid());
        setFeatureGroups(user.getGroups());
        if (user.getStatistics() != null) {
            setStatisticsMomentCount(user.getStatistics().getMomentCount());
            setStatisticsPhotoCount(user.getStatistics().getPhotoCount());
        }
        // Sent after every setter has run. apply updates the in-memory values at once, so
        // receivers reading back through this class see the new profile.
        BroadcastSender.sendUserModification();
    }

}
