/*
 * Holds one timeline item parsed from JSON: its owner, address, timestamps and counts, plus lists
 * of likers, latest comments, tagged users and shared groups. fromJson parses the common fields
 * and then attaches a Moment or Video built from the same JSON, chosen by type. getEntry, convert
 * and getRenderedItems hand work on to that attached object through the same type switch. The add
 * and remove methods keep each count in step with its list, while the setters replace list
 * contents in place, so references from the getters stay live.
 */
package com.lanmetia.main.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.SharedItem;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.base.Converter;
import com.lanmetia.main.sharing.ItemListCapture;
import com.lanmetia.main.sharing.ItemVisitor;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.session.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TimelineEntry implements Converter, Serializable {

    /**
     * The four lists are final and never reassigned: setters clear them and copy the new elements
     * in, so a list fetched earlier with a getter sees later changes.
     */
    @NonNull
    private final List likers = new ArrayList<>();
    @NonNull
    private final List latestComments = new ArrayList<>();
    @NonNull
    private final List taggedUsers = new ArrayList<>();
    @NonNull
    private final List sharedGroups = new ArrayList<>();
    private String uuid;
    private DateTime startTimestamp;
    private DateTime endTimestamp;
    private String type;
    private Date created;
    private Date updated;
    private String caption;
    private String visibility;
    // Address
    private String city;
    private String country;
    private String street;
    private String shortUrl;
    /**
     * Counts come from the server's "count" values and are not checked against list lengths, so
     * they can be larger than the lists, which hold only returned or latest items.
     */
    private int commentCount;
    private int likerCount;
    private boolean favorite;
    private DateTime favoritedTime;
    // User
    private String ownerName;
    private String avatarUrl;
    private String ownerUuid;
    private String ownerCountry;
    private int taggedCount;
    private int sharedGroupCount;
    /**
     * Not read from JSON; only setHighlighted changes it.
     */
    private boolean highlighted;

    /**
     * At most one of these is set by fromJson, matching type; getEntry returns the one that type
     * names.
     */
    private Moment momentEntry;
    private Video videoEntry;

    public TimelineEntry() {}

    public TimelineEntry(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Required keys are "uuid", "updated", "user" (with "full_name", "uuid" and "avatar.src"),
     * "likes", "comments", "tagged_users" and "shared_to.groups"; any missing one throws
     * JSONException. The type is read through JsonUtils.optStringOrDefault with expectedType as
     * the fallback argument.
     */
    public TimelineEntry(JSONObject json, String expectedType) throws JSONException {
        // common attrs:
        setType(JsonUtils.optStringOrDefault("type", expectedType, json));
        final String uuid = json.getString("uuid");
        setUuid(uuid);
        if (json.has("end_timestamp_local")) {
            setEndTimestamp(DateFormatter.parseLocalDateTime(json.getString("end_timestamp_local")));
        }
        if (json.has("start_timestamp_local")) {
            setStartTimestamp(DateFormatter.parseLocalDateTime(json.getString("start_timestamp_local")));
        }
        if (json.has("created")) {
            setCreated(DateFormatter.parseDate(json.getString("created")));
        }
        setUpdated(DateFormatter.parseDate(json.getString("updated")));
        final JSONObject userJson = json.getJSONObject("user");
        setOwnerName(userJson.getString("full_name"));
        setOwnerUuid(userJson.getString("uuid"));
        setAvatarUrl(userJson.getJSONObject("avatar").getString("src"));
        setOwnerCountry(userJson.optString("full_country", ""));
        final JSONObject addressJson = json.optJSONObject("address");
        if (addressJson != null) {
            // City and country are set only when present and non-empty; otherwise they stay null.
            if (addressJson.has("city") && !addressJson.getString("city").isEmpty()) {
                setCity(addressJson.getString("city"));
            }
            if (addressJson.has("country") && !addressJson.getString("country").isEmpty()) {
                setCountry(addressJson.getString("country"));
            }
            // If "street" is missing or empty, the "address" key is used instead, even when that
            // value is empty.
            if (addressJson.has("street") && !addressJson.getString("street").isEmpty()) {
                setStreet(addressJson.getString("street"));
            } else if (addressJson.has("address")) {
                setStreet(addressJson.getString("address"));
            }
        }
        setShortUrl(json.optString("short_url", ""));
        setCaption(json.optString("caption", ""));
        // A missing "visibility" becomes "private", so hasVisibility("private") is true for such
        // entries.
        setVisibility(json.optString("visibility", "private"));
        final JSONObject likes = json.getJSONObject("likes");
        final JSONArray likersJson = likes.getJSONArray("users");
        setLikerCount(likes.getInt("count"));
        // optBoolean gives false when "favorite" is absent.
        setFavorite(json.optBoolean("favorite"));
        final String favoritedTimeString = json.optString("favorited_time");
        // optString returns "" for a missing key and the text "null" for a JSON null, so both are
        // skipped and favoritedTime stays null.
        if (favoritedTimeString != null && !favoritedTimeString.isEmpty() && !favoritedTimeString.equals("null")) {
            setFavoritedTime(DateFormatter.parseLocalDateTime(favoritedTimeString));
        }
        final JSONObject comments = json.getJSONObject("comments");
        final JSONArray commentsJson = comments.getJSONArray("latest");
        setCommentCount(comments.getInt("count"));
        final JSONObject tagged = json.getJSONObject("tagged_users");
        final JSONArray taggedJson = tagged.getJSONArray("users");
        setTaggedCount(tagged.getInt("count"));
        {
            if (likersJson != null) {
                final int length = likersJson.length();
                final ArrayList<User> list = new ArrayList<>(length);
                for (int i = 0; i < length; ++i) {
                    final JSONObject json2 = likersJson.getJSONObject(i);
                    final User user = User.fromJson(json2);
                    list.add(user);
                }
                setLikers(list);
            }

            if (commentsJson != null) {
                final int length = commentsJson.length();
                final ArrayList<Comment> list = new ArrayList<>(length);
                for (int i = 0; i < length; ++i) {
                    final JSONObject json2 = commentsJson.getJSONObject(i);
                    // Each comment is built with this entry's uuid, linking it to the entry.
                    final Comment user = Comment.fromJson(json2, uuid);
                    list.add(user);
                }
                setLatestComments(list);
            }

            if (taggedJson != null) {
                final int length = taggedJson.length();
                final ArrayList<User> list = new ArrayList<>(length);
                for (int i = 0; i < length; ++i) {
                    final JSONObject json2 = taggedJson.getJSONObject(i);
                    final User user = User.fromJson(json2);
                    list.add(user);
                }
                setTaggedUsers(list);
            }
        }
        // Shared groups are parsed last, so a missing "shared_to" still throws only after all
        // fields above are set on this half-built object.
        JSONObject sharedToJson = json.getJSONObject("shared_to");
        final JSONObject groups = sharedToJson.getJSONObject("groups");
        final JSONArray sharedGroupsJson = groups.getJSONArray("results");
        setSharedGroupCount(groups.getInt("count"));
        if (sharedGroupsJson != null) {
            final int length = sharedGroupsJson.length();
            final ArrayList<SharedItem> list = new ArrayList<>(length);
            for (int i = 0; i < length; ++i) {
                final JSONObject json2 = sharedGroupsJson.getJSONObject(i);
                final SharedItem user = SharedItem.fromJson(json2);
                list.add(user);
            }
            setSharedGroups(list);
        }
    }

    @Override
    public String getId() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @NonNull
    public DateTime getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(@NonNull DateTime startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    @NonNull
    public DateTime getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(@NonNull DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    @NonNull
    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(@NonNull Date updated) {
        this.updated = updated;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Returns the primitive field boxed, so it is never null.
     */
    public Integer getLikerCount() {
        return likerCount;
    }

    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setLikerCount(Integer likerCount) {
        this.likerCount = likerCount;
    }

    @NonNull
    public List getLikers() {
        return likers;
    }

    /**
     * Copies elements into the owned list instead of keeping the argument, so later changes to the
     * caller's list do not reach this entry; null just empties it.
     */
    public void setLikers(@Nullable List value) {
        likers.clear();
        if (value != null) {
            likers.addAll(value);
        }
    }

    public void setLikers(@Nullable User[] array) {
        setLikers(null == array ? null : Arrays.asList(array));
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public DateTime getFavoritedTime() {
        return favoritedTime;
    }

    public void setFavoritedTime(DateTime favoritedTime) {
        this.favoritedTime = favoritedTime;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getOwnerUuid() {
        return ownerUuid;
    }

    public void setOwnerUuid(String ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public String getOwnerCountry() {
        return ownerCountry;
    }

    public void setOwnerCountry(String ownerCountry) {
        this.ownerCountry = ownerCountry;
    }

    public Integer getTaggedCount() {
        return taggedCount;
    }

    public void setTaggedCount(Integer taggedCount) {
        this.taggedCount = taggedCount;
    }

    public Integer getSharedGroupCount() {
        return sharedGroupCount;
    }

    public void setSharedGroupCount(Integer sharedGroupCount) {
        this.sharedGroupCount = sharedGroupCount;
    }

    public Moment getMomentEntry() {
        return momentEntry;
    }

    public void setMomentEntry(Moment momentEntry) {
        this.momentEntry = momentEntry;
    }

    public Video getVideoEntry() {
        return videoEntry;
    }

    public void setVideoEntry(Video videoEntry) {
        this.videoEntry = videoEntry;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public User asUser() {
        User user = new User();
        user.setAvatarUrl(getAvatarUrl());
        user.setFullName(getOwnerName());
        user.setUuid(getOwnerUuid());
        user.setFullCountry(getOwnerCountry());
        return user;
    }

    /**
     * The field is a primitive, so this equals the field itself and never fails on null.
     */
    public boolean isFavorite() {
        return Boolean.TRUE.equals(favorite);
    }

    @Deprecated
    public TimelineEntry prepare() {
        getEntry();
        return this;
    }

    @Override
    public ItemVisitor convert(@NonNull ItemVisitor visitor) {
        final Object entry = getEntry();
        if (entry instanceof Converter) {
            ((Converter) entry).convert(visitor);
        }
        return visitor;
    }

    public List getRenderedItems() {
        // The cast holds because convert returns the same visitor it was given, here a new
        // ItemListCapture that has collected what the attached entry emitted.
        return ((ItemListCapture) convert(new ItemListCapture())).getItems();
    }

    @NonNull
    public List getLatestComments() {
        return latestComments;
    }

    /**
     * Keeps at most the first three comments: a list of five keeps items 0 to 2. The subList view
     * from limit is copied by addAll, so no view of the caller's list is kept.
     */
    public void setLatestComments(@Nullable List latestComments) {
        this.latestComments.clear();
        if (latestComments != null) {
            this.latestComments.addAll(limit(latestComments, 3));
        }
    }

    public void setLatestComments(@Nullable Comment[] latestComments) {
        setLatestComments(null == latestComments ? null : Arrays.asList(latestComments));
    }

    @NonNull
    private static List limit(@NonNull List list, int limit) {
        return list.size() > limit ? list.subList(0, limit) : list;
    }

    @NonNull
    public List getTaggedUsers() {
        return taggedUsers;
    }

    public void setTaggedUsers(@Nullable List taggedUsers) {
        this.taggedUsers.clear();
        if (taggedUsers != null) {
            this.taggedUsers.addAll(taggedUsers);
        }
    }

    public void setTaggedUsers(@Nullable User[] taggedUsers) {
        setTaggedUsers(null == taggedUsers ? null : Arrays.asList(taggedUsers));
    }

    @NonNull
    public List getSharedGroups() {
        return sharedGroups;
    }

    public void setSharedGroups(@Nullable List sharedGroups) {
        this.sharedGroups.clear();
        if (sharedGroups != null) {
            this.sharedGroups.addAll(sharedGroups);
        }
    }

    public void setSharedGroups(@Nullable SharedItem[] sharedGroups) {
        setSharedGroups(null == sharedGroups ? null : Arrays.asList(sharedGroups));
    }

    @Nullable
    public SharedItem findSharedGroup(@NonNull String groupId) {
        for (SharedItem sharedItem : (List<SharedItem>) getSharedGroups()) {
            if (groupId.equals(sharedItem.getName())) {
                return sharedItem;
            }
        }
        return null;
    }

    @NonNull
    public DateTime copyStartTimestamp() {
        // Returns a new DateTime at the same instant. If the start was never set, Joda treats the
        // null argument as the current time.
        return new DateTime(getStartTimestamp());
    }

    public DateTime copyEndTimestamp() {
        return new DateTime(getEndTimestamp());
    }

    /**
     * Skips users whose uuid is already tagged, so taggedCount is raised only for a new user, and
     * the new user goes to the front.
     */
    public void addTaggedUser(User user) {
        if (!hasTaggedUser(user.getUuid())) {
            taggedUsers.add(0, user);
            taggedCount++;
        }
    }

    /**
     * Removes every tagged user with this uuid, not just the first. Each removal lowers
     * taggedCount but never below zero: from 1 with two matches it goes 1 → 0 → 0.
     */
    public void removeTaggedUser(String userUuid) {
        Iterator<User> iterator = taggedUsers.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getUuid().equals(userUuid)) {
                iterator.remove();
                taggedCount = --taggedCount < 0 ? 0 : taggedCount;
            }
        }
    }

    /**
     * Linear scan by uuid; each tagged user must have a non-null uuid, since equals is called on
     * it.
     */
    public boolean hasTaggedUser(String userUuid) {
        if (!taggedUsers.isEmpty()) {
            for (int i = 0, size = taggedUsers.size(); i < size; i++) {
                User u = (User) taggedUsers.get(i);
                if (u.getUuid().equals(userUuid))
                    return true;
            }
            return false;
        }
        return false;
    }

    public boolean isPublic() {
        // True when any shared group's name is "public", ignoring case.
        for (SharedItem groupId : (List<SharedItem>) getSharedGroups()) {
            if (groupId.getName().equalsIgnoreCase("public")) {
                return true;
            }
        }
        return false;
    }

    public boolean isOwnedByCurrentUser() {
        // Throws NullPointerException if ownerUuid was never set.
        return getOwnerUuid().equals(PreferenceStore.getUuid());
    }

    public boolean isLikedByCurrentUser() {
        // Checks only the first liker, which is where addLiker puts a new liker.
        return !likers.isEmpty() && ((User) likers.get(0)).getUuid().equals(PreferenceStore.getUuid());
    }

    public boolean isMoment() {
        // Both type checks throw NullPointerException when type is null.
        return type.equals("moment");
    }

    public boolean isVideo() {
        return type.equals("video");
    }

    public void addLiker(User liker) {
        likers.add(0, liker);
        likerCount++;
    }

    /**
     * Removes only the first liker with this uuid and lowers likerCount once.
     */
    public void removeLiker(@NonNull String likerUuid) {
        Iterator<User> likerIterator = likers.iterator();
        while (likerIterator.hasNext()) {
            final User liker = likerIterator.next();
            if (likerUuid.equals(liker.getUuid())) {
                likerIterator.remove();
                likerCount--;
                break;
            }
        }
    }

    /**
     * Prepends the comment and trims the list to three: with three stored, adding a fourth makes
     * size 4 and subList(3, 4).clear() drops the oldest. commentCount still goes up, so it tracks
     * the total and not the list size.
     */
    public void addLatestComment(Comment comment) {
        latestComments.add(0, comment);
        commentCount++;
        if (getLatestComments().size() > 3) {
            latestComments.subList(3, latestComments.size()).clear();
        }
    }

    /**
     * Matches on Comment.getId, removes the first match only, and lowers commentCount once; a uuid
     * not in the latest three leaves the count unchanged.
     */
    public void removeLatestComment(@NonNull String commentUuid) {
        Iterator<Comment> iterator = latestComments.iterator();
        while (iterator.hasNext()) {
            final Comment comment = iterator.next();
            if (commentUuid.equals(comment.getId())) {
                iterator.remove();
                commentCount--;
                break;
            }
        }
    }

    /**
     * Adds only when no shared group's name equals the given id. The new SharedItem is stamped
     * with the current time and placed first.
     */
    public void addSharedGroup(String sharedGroupUuid) {
        if (findSharedGroup(sharedGroupUuid) == null) {
            sharedGroups.add(0, new SharedItem(sharedGroupUuid, new Date()));
            sharedGroupCount++;
        }
    }

    public void removeSharedGroup(String sharedGroupUuid) {
        SharedItem foundItem = findSharedGroup(sharedGroupUuid);
        if (foundItem != null) {
            sharedGroups.remove(foundItem);
            sharedGroupCount--;
        }
    }

    /**
     * Joda's Interval throws IllegalArgumentException when the end is before the start.
     */
    @NonNull
    public Interval getInterval() {
        return new Interval(startTimestamp, endTimestamp);
    }

    /**
     * Length of getInterval in milliseconds, with the same failure when the end is before the
     * start.
     */
    public org.joda.time.Duration getDuration() {
        return getInterval().toDuration();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TimelineEntry that = (TimelineEntry) o;

        if (commentCount != that.commentCount)
            return false;
        if (likerCount != that.likerCount)
            return false;
        if (favorite != that.favorite)
            return false;
        if (taggedCount != that.taggedCount)
            return false;
        if (sharedGroupCount != that.sharedGroupCount)
            return false;
        if (highlighted != that.highlighted)
            return false;
        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null)
            return false;
        if (startTimestamp != null ? !startTimestamp.equals(that.startTimestamp)
            : that.startTimestamp != null)
            return false;
        if (endTimestamp != null ? !endTimestamp.equals(that.endTimestamp)
            : that.endTimestamp != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (created != null ? !created.equals(that.created) : that.created != null)
            return false;
        if (updated != null ? !updated.equals(that.updated) : that.updated != null)
            return false;
        if (caption != null ? !caption.equals(that.caption) : that.caption != null)
            return false;
        if (visibility != null ? !visibility.equals(that.visibility) : that.visibility != null)
            return false;
        if (city != null ? !city.equals(that.city) : that.city != null)
            return false;
        if (country != null ? !country.equals(that.country) : that.country != null)
            return false;
        if (street != null ? !street.equals(that.street) : that.street != null)
            return false;
        if (shortUrl != null ? !shortUrl.equals(that.shortUrl) : that.shortUrl != null)
            return false;
        if (ownerName != null ? !ownerName.equals(that.ownerName) : that.ownerName != null)
            return false;
        if (avatarUrl != null ? !avatarUrl.equals(that.avatarUrl) : that.avatarUrl != null)
            return false;
        if (ownerUuid != null ? !ownerUuid.equals(that.ownerUuid) : that.ownerUuid != null)
            return false;
        if (ownerCountry != null ? !ownerCountry.equals(that.ownerCountry)
            : that.ownerCountry != null)
            return false;
        if (!likers.equals(that.likers))
            return false;
        if (!latestComments.equals(that.latestComments))
            return false;
        if (!taggedUsers.equals(that.taggedUsers))
            return false;
        return sharedGroups.equals(that.sharedGroups);
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }

    @Nullable
    public Converter getEntry() {
        if (TextUtils.isEmpty(type))
            throw new IllegalStateException("Missing type identifier");
        Converter entry = null;
        switch (type) {
        case "moment":
            entry = momentEntry;
            break;
        case "video":
            entry = videoEntry;
            break;
        default:
            Timber.d("Unknown type: %s", type);
            break;
        }
        return entry;
    }

    @Override
    public java.lang.String toString() {
        return "TimelineEntry{" + "uuid='" + uuid + '\'' + ", startTimestamp=" + startTimestamp + ", endTimestamp=" + endTimestamp + ", type='" + type + '\''
            + ", created=" + created + ", caption='" + caption + '\'' + ", commentCount=" + commentCount + ", likerCount=" + likerCount + ", favorite=" + favorite
            + ", favoritedTime=" + favoritedTime + ", ownerName='" + ownerName + '\'' + ", ownerUuid='" + ownerUuid + '\'' + '}';
    }

    /**
     * Case-insensitive; a null stored visibility gives false, since equalsIgnoreCase(null) is
     * false.
     */
    public boolean hasVisibility(@NonNull String visibility) {
        return visibility.equalsIgnoreCase(getVisibility());
    }

    /**
     * Passing null as expectedType leaves type to come from the JSON. The same object is then
     * parsed again as a Moment or Video and attached; for any other type nothing is attached and
     * getEntry later returns null.
     */
    public static TimelineEntry fromJson(JSONObject object) throws JSONException {
        TimelineEntry entry = new TimelineEntry(object, null);
        final String type = entry.getType();
        if ("moment".equals(type)) {
            entry.setMomentEntry(new Moment(object, entry));
        }
        if ("video".equals(type)) {
            entry.setVideoEntry(new Video(object, entry));
        }
        return entry;
    }
}
