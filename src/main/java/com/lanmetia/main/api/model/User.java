/*
 * Holds a user's profile, flags, optional statistics and group names, built from a user JSON
 * object by fromJson or, for lightweight references, from uuid, name and avatar through the
 * three-argument constructor. Only "avatar" with its "src", "full_name" and "uuid" are required;
 * every other key falls back to a default, so a minimal user object still parses. The groups list
 * is non-null after fromJson but null for users made through either constructor until setGroups is
 * called.
 */
package com.lanmetia.main.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a user.
 */
public class User implements Serializable {

    private String avatarUrl;
    private String country;
    private String email;
    private String fullCountry;
    private boolean facebookConnected;
    private String fullName;
    private String uuid;
    /**
     * Zero means no terms version is recorded; fromJson uses 0 when the key is absent.
     */
    private int tosVersionAccepted;
    private String gender;
    private int birthYear;
    private boolean subscriptionActive;
    /**
     * fromJson defaults this to true when "is_confirmed" is missing, unlike the "facebook_connect"
     * flag.
     */
    private boolean confirmed;
    /**
     * Null unless the JSON carries a non-null "statistics" object.
     */
    private UserStatistics statistics;

    private List groups;

    public User() {
    }

    public User(String uuid, String fullName, String avatarUrl) {
        this.uuid = uuid;
        this.fullName = fullName;
        this.avatarUrl = avatarUrl;
    }

    public String getUuid() { return uuid; }

    public String getFullName() { return fullName; }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isFacebookConnected() {
        return facebookConnected;
    }

    public String getCountry() {
        return country;
    }

    public String getFullCountry() {
        return fullCountry;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public List getGroups() {
        return groups;
    }

    public int getTosVersionAccepted() {
        return tosVersionAccepted;
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive;
    }

    public boolean isConfirmed() { return confirmed; }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFacebookConnected(boolean facebookConnected) {
        this.facebookConnected = facebookConnected;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFullCountry(String fullCountry) {
        this.fullCountry = fullCountry;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setSubscriptionActive(boolean subscriptionActive) {
        this.subscriptionActive = subscriptionActive;
    }

    public void setTosVersionAccepted(int tosVersionAccepted) {
        this.tosVersionAccepted = tosVersionAccepted;
    }

    public void setGroups(List groups) {
        this.groups = groups;
    }

    public UserStatistics getStatistics() {
        return statistics;
    }

    public void setStatistics(UserStatistics statistics) {
        this.statistics = statistics;
    }

    public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }
    public static User fromJson(JSONObject jUser) throws JSONException {
        User user = new User();

        // required
        user.setAvatarUrl(jUser.getJSONObject("avatar").getString("src"));

        // optional fields default to 0, false or empty strings
        user.setBirthYear(jUser.optInt("birth_year"));
        user.setCountry(jUser.optString("country"));
        user.setFullCountry(jUser.optString("full_country"));
        user.setEmail(jUser.optString("email"));
        user.setFacebookConnected(jUser.optBoolean("facebook_connect"));
        user.setFullName(jUser.getString("full_name"));
        user.setGender(jUser.optString("gender"));
        user.setUuid(jUser.getString("uuid"));
        // With a missing key the user counts as confirmed, so only an explicit false marks an
        // unconfirmed account.
        user.setConfirmed(jUser.optBoolean("is_confirmed", true));

        user.setTosVersionAccepted(jUser.optInt("tos_version_accepted", 0));
        user.setGroups(new ArrayList());
        // Same rule as confirmation: an absent "subscription_active" counts as active, whereas a
        // missing "facebook_connect" reads as false.
        user.setSubscriptionActive(jUser.optBoolean("subscription_active", true));

        // isNull covers both a missing key and a JSON null, so either leaves statistics null
        // instead of failing in getJSONObject.
        if (!jUser.isNull("statistics")) {
            user.setStatistics(UserStatistics.fromJson(jUser.getJSONObject("statistics")));
        }

        // Group entries are taken with getString, so the list holds strings; with no "groups"
        // array it stays empty.
        JSONArray array = jUser.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); ++i) {
            user.getGroups().add(array.getString(i));
        }
        return user;
    }
}
