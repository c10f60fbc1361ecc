/*
 * Holds one timeline entry with 27 columns besides ID: identity, timing, caption and place,
 * comment, liker, tag and share-group data, owner details, and favorite and unseen flags. Static
 * initialization runs in text order, so PROPERTIES reaches TABLE while every slot is null. It is
 * filled only by the final static block, with ID at slot 0 and the rest in declaration order. Each
 * getter casts the value from a(...) to String, Integer or Boolean, and each column setter stores
 * through b(...) and returns this. No accessor converts, validates or cross-checks values, so
 * keeping counts, JSON lists and timestamps consistent is up to callers.
 */
package com.lanmetia.main.database.squidb.models;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.a.o;
import com.yahoo.squidb.a.w;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;

public class TimelineEntryModel extends TableModel {
    /**
     * Sized 28 for ID plus 27 columns. Adding a column means adding its field, adding an
     * assignment below and raising this size; otherwise class initialization throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final o[] PROPERTIES
            = new o[28];
    /**
     * SQLite constraint text: storing an entry with a uuid already present deletes the existing
     * row and inserts the new one, so a uuid identifies at most one row.
     */
    public static final w TABLE
            = new w(TimelineEntryModel.class,
            PROPERTIES, "timeline_entry", null, "UNIQUE(uuid) ON CONFLICT REPLACE");
    public static final o.d_2 ID
            = new o.d_2(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        // Placed after ID's declaration because static initializers run top to bottom; a read of
        // ID above its declaration would not compile.
        TABLE.a(ID);
    }

    public static final o.g UUID = new o.g(TABLE, "uuid");
    /**
     * Start and end times, like created, updated and favoritedTime, are stored as plain Strings.
     * This class neither parses them nor checks that start precedes end.
     */
    public static final o.g START_TIMESTAMP = new o.g(TABLE, "startTimestamp");
    public static final o.g END_TIMESTAMP = new o.g(TABLE, "endTimestamp");
    public static final o.g TYPE = new o.g(TABLE, "type");
    public static final o.g CREATED = new o.g(TABLE, "created");
    public static final o.g UPDATED = new o.g(TABLE, "updated");
    public static final o.g CAPTION = new o.g(TABLE, "caption");
    public static final o.g VISIBILITY = new o.g(TABLE, "visibility");
    public static final o.g COUNTRY = new o.g(TABLE, "country");
    public static final o.g CITY = new o.g(TABLE, "city");
    public static final o.g STREET = new o.g(TABLE, "street");
    public static final o.g SHORT_URL = new o.g(TABLE, "shortUrl");
    /**
     * Each count column sits beside a JSON column: commentCount with commentsJson, likerCount with
     * likersJson, and likewise for tagged users and share groups. They are set separately, so
     * nothing here keeps a count equal to the length of its JSON list.
     */
    public static final o.c_2 COMMENT_COUNT = new o.c_2(TABLE, "commentCount");
    public static final o.g COMMENTS_JSON = new o.g(TABLE, "commentsJson");
    public static final o.c_2 LIKER_COUNT = new o.c_2(TABLE, "likerCount");
    public static final o.g LIKERS_JSON = new o.g(TABLE, "likersJson");
    public static final o.a_2 FAVORITE = new o.a_2(TABLE, "favorite");
    public static final o.g FAVORITED_TIME = new o.g(TABLE, "favoritedTime");
    /**
     * Owner name, avatar and country are stored per entry, so entries of one owner hold whatever
     * values each was last given.
     */
    public static final o.g OWNER_UUID = new o.g(TABLE, "ownerUuid");
    public static final o.g OWNER_NAME = new o.g(TABLE, "ownerName");
    public static final o.g OWNER_AVATAR = new o.g(TABLE, "ownerAvatar");
    public static final o.g OWNER_COUNTRY_NAME = new o.g(TABLE, "ownerCountryName");
    public static final o.c_2 TAGGED_USER_COUNT = new o.c_2(TABLE, "taggedUserCount");
    public static final o.g TAGGED_USERS_JSON = new o.g(TABLE, "taggedUsersJson");
    public static final o.c_2 SHARE_GROUP_COUNT = new o.c_2(TABLE, "shareGroupCount");
    public static final o.g SHARE_GROUPS_JSON = new o.g(TABLE, "shareGroupsJson");
    public static final o.a_2 UNSEEN = new o.a_2(TABLE, "unseen");

    static {
        // Each slot must be assigned exactly once; a skipped index stays null in the array already
        // passed to TABLE.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = UUID;
        PROPERTIES[2] = START_TIMESTAMP;
        PROPERTIES[3] = END_TIMESTAMP;
        PROPERTIES[4] = TYPE;
        PROPERTIES[5] = CREATED;
        PROPERTIES[6] = UPDATED;
        PROPERTIES[7] = CAPTION;
        PROPERTIES[8] = VISIBILITY;
        PROPERTIES[9] = COUNTRY;
        PROPERTIES[10] = CITY;
        PROPERTIES[11] = STREET;
        PROPERTIES[12] = SHORT_URL;
        PROPERTIES[13] = COMMENT_COUNT;
        PROPERTIES[14] = COMMENTS_JSON;
        PROPERTIES[15] = LIKER_COUNT;
        PROPERTIES[16] = LIKERS_JSON;
        PROPERTIES[17] = FAVORITE;
        PROPERTIES[18] = FAVORITED_TIME;
        PROPERTIES[19] = OWNER_UUID;
        PROPERTIES[20] = OWNER_NAME;
        PROPERTIES[21] = OWNER_AVATAR;
        PROPERTIES[22] = OWNER_COUNTRY_NAME;
        PROPERTIES[23] = TAGGED_USER_COUNT;
        PROPERTIES[24] = TAGGED_USERS_JSON;
        PROPERTIES[25] = SHARE_GROUP_COUNT;
        PROPERTIES[26] = SHARE_GROUPS_JSON;
        PROPERTIES[27] = UNSEEN;
    }

    /**
     * A single ContentValues serves the whole class: b() returns this same object to every
     * instance, so writes through it are shared by all entries.
     */
    protected static final ContentValues values = new ContentValues();
    /**
     * Android's Parcel support finds a Parcelable's creator through a public static field named
     * exactly CREATOR, so this name must stay.
     */
    public static final Parcelable.Creator CREATOR
            = new AbstractModel.b_2(TimelineEntryModel.class);

    /**
     * Delegates to setId, which calls super.b(id); calling b(id) there instead would bounce
     * between the two methods until StackOverflowError.
     */
    @Override
    public TableModel b(long id) {
        return setId(id);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public AbstractModel k() {
        return copy();
    }

    @Override
    public o.d_2 a() {
        return ID;
    }

    @Override
    public ContentValues b() {
        return values;
    }

    /**
     * Uses super.k() because k() and clone() both end here, so each of them reaches super.k()
     * exactly once and gets its result cast to TimelineEntryModel.
     */
    public TimelineEntryModel copy() {
        return (TimelineEntryModel) super.k();
    }

    public String getUuid() {
        return (String) a(UUID);
    }

    /**
     * Returns this after calling b(...), so setters chain, as in
     * entry.setUuid(u).setType(t).setCaption(c).
     */
    public TimelineEntryModel setUuid(String uuid) {
        b(UUID, uuid);
        return this;
    }

    public String getStartTimestamp() {
        return (String) a(START_TIMESTAMP);
    }

    public TimelineEntryModel setStartTimestamp(String startTimestamp) {
        b(START_TIMESTAMP, startTimestamp);
        return this;
    }

    public String getEndTimestamp() {
        return (String) a(END_TIMESTAMP);
    }

    public TimelineEntryModel setEndTimestamp(String endTimestamp) {
        b(END_TIMESTAMP, endTimestamp);
        return this;
    }

    public String getType() {
        return (String) a(TYPE);
    }

    public TimelineEntryModel setType(String type) {
        b(TYPE, type);
        return this;
    }

    public String getCreated() {
        return (String) a(CREATED);
    }

    public TimelineEntryModel setCreated(String created) {
        b(CREATED, created);
        return this;
    }

    public String getUpdated() {
        return (String) a(UPDATED);
    }

    public TimelineEntryModel setUpdated(String updated) {
        b(UPDATED, updated);
        return this;
    }

    public String getCaption() {
        return (String) a(CAPTION);
    }

    public TimelineEntryModel setCaption(String caption) {
        b(CAPTION, caption);
        return this;
    }

    public String getVisibility() {
        return (String) a(VISIBILITY);
    }

    public TimelineEntryModel setVisibility(String visibility) {
        b(VISIBILITY, visibility);
        return this;
    }

    public String getCountry() {
        return (String) a(COUNTRY);
    }

    public TimelineEntryModel setCountry(String country) {
        b(COUNTRY, country);
        return this;
    }

    public String getCity() {
        return (String) a(CITY);
    }

    public TimelineEntryModel setCity(String city) {
        b(CITY, city);
        return this;
    }

    public String getStreet() {
        return (String) a(STREET);
    }

    public TimelineEntryModel setStreet(String street) {
        b(STREET, street);
        return this;
    }

    public String getShortUrl() {
        return (String) a(SHORT_URL);
    }

    public TimelineEntryModel setShortUrl(String shortUrl) {
        b(SHORT_URL, shortUrl);
        return this;
    }

    /**
     * Returns an Integer that may be null; assigning it to an int unboxes it and throws
     * NullPointerException when it is null.
     */
    public Integer getCommentCount() {
        return (Integer) a(COMMENT_COUNT);
    }

    /**
     * Any Integer is accepted, null or negative included, since no range check happens before
     * b(...).
     */
    public TimelineEntryModel setCommentCount(Integer commentCount) {
        b(COMMENT_COUNT, commentCount);
        return this;
    }

    public String getCommentsJson() {
        return (String) a(COMMENTS_JSON);
    }

    public TimelineEntryModel setCommentsJson(String commentsJson) {
        b(COMMENTS_JSON, commentsJson);
        return this;
    }

    public Integer getLikerCount() {
        return (Integer) a(LIKER_COUNT);
    }

    public TimelineEntryModel setLikerCount(Integer likerCount) {
        b(LIKER_COUNT, likerCount);
        return this;
    }

    public String getLikersJson() {
        return (String) a(LIKERS_JSON);
    }

    public TimelineEntryModel setLikersJson(String likersJson) {
        b(LIKERS_JSON, likersJson);
        return this;
    }

    public Boolean getFavorite() {
        return (Boolean) a(FAVORITE);
    }

    /**
     * Setting favorite leaves favoritedTime untouched, so callers must update the two together if
     * they need to agree.
     */
    public TimelineEntryModel setFavorite(Boolean favorite) {
        b(FAVORITE, favorite);
        return this;
    }

    public String getFavoritedTime() {
        return (String) a(FAVORITED_TIME);
    }

    public TimelineEntryModel setFavoritedTime(String favoritedTime) {
        b(FAVORITED_TIME, favoritedTime);
        return this;
    }

    public String getOwnerUuid() {
        return (String) a(OWNER_UUID);
    }

    public TimelineEntryModel setOwnerUuid(String ownerUuid) {
        b(OWNER_UUID, ownerUuid);
        return this;
    }

    public String getOwnerName() {
        return (String) a(OWNER_NAME);
    }

    public TimelineEntryModel setOwnerName(String ownerName) {
        b(OWNER_NAME, ownerName);
        return this;
    }

    public String getOwnerAvatar() {
        return (String) a(OWNER_AVATAR);
    }

    public TimelineEntryModel setOwnerAvatar(String ownerAvatar) {
        b(OWNER_AVATAR, ownerAvatar);
        return this;
    }

    public String getOwnerCountryName() {
        return (String) a(OWNER_COUNTRY_NAME);
    }

    public TimelineEntryModel setOwnerCountryName(String ownerCountryName) {
        b(OWNER_COUNTRY_NAME, ownerCountryName);
        return this;
    }

    public Integer getTaggedUserCount() {
        return (Integer) a(TAGGED_USER_COUNT);
    }

    public TimelineEntryModel setTaggedUserCount(Integer taggedUserCount) {
        b(TAGGED_USER_COUNT, taggedUserCount);
        return this;
    }

    public String getTaggedUsersJson() {
        return (String) a(TAGGED_USERS_JSON);
    }

    public TimelineEntryModel setTaggedUsersJson(String taggedUsersJson) {
        b(TAGGED_USERS_JSON, taggedUsersJson);
        return this;
    }

    public Integer getShareGroupCount() {
        return (Integer) a(SHARE_GROUP_COUNT);
    }

    public TimelineEntryModel setShareGroupCount(Integer shareGroupCount) {
        b(SHARE_GROUP_COUNT, shareGroupCount);
        return this;
    }

    public String getShareGroupsJson() {
        return (String) a(SHARE_GROUPS_JSON);
    }

    public TimelineEntryModel setShareGroupsJson(String shareGroupsJson) {
        b(SHARE_GROUPS_JSON, shareGroupsJson);
        return this;
    }

    /**
     * Unseen is a Boolean and may be null, so a plain if on it can throw NullPointerException;
     * Boolean.TRUE.equals(getUnseen()) reads null as false.
     */
    public Boolean getUnseen() {
        return (Boolean) a(UNSEEN);
    }

    public TimelineEntryModel setUnseen(Boolean unseen) {
        b(UNSEEN, unseen);
        return this;
    }

    /**
     * Returns this rather than the superclass result, so an id can be chained with column setters,
     * as in entry.setId(5).setUuid(u).
     */
    public TimelineEntryModel setId(long id) {
        super.b(id);
        return this;
    }
}
