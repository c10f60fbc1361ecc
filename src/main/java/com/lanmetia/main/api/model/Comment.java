/*
 * Holds one comment with its author and dates, built from JSON by fromJson and handed to an
 * ItemVisitor through convert. The target uuid is not read from the JSON but supplied by the
 * caller, so every comment parsed for one target shares it. getId exposes the comment's uuid for
 * the Converter interface.
 */
package com.lanmetia.main.api.model;

import android.support.annotation.NonNull;

import com.lanmetia.main.base.Converter;
import com.lanmetia.main.session.DateFormatter;
import com.lanmetia.main.sharing.ItemVisitor;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a comment, with its author, text and creation and update dates.
 */
public class Comment implements Converter, Serializable {

    private User user;
    private String uuid;
    private String targetUuid;
    private String url;
    private String text;
    private Date created;
    private Date updated;

    public @Override String getId() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public void setUrl(String url) { this.url = url; }

    public String getTargetUuid() {
        return targetUuid;
    }

    public void setTargetUuid(String targetUuid) {
        this.targetUuid = targetUuid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public User getUser() { return user; }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setUpdated(Date updated) { this.updated = updated; }

    /**
     * Compares the author's uuid to the given one with equals, so the match is exact and
     * case-sensitive.
     */
    public boolean isUserUuid(String userUuid) {
       return user.getUuid().equals(userUuid);
    }

    @Override
    public String toString() {
        return "Comment{" +
               "url='" + url + '\'' +
               ", targetUuid='" + targetUuid + '\'' +
               ", uuid='" + uuid + '\'' +
               ", text='" + text + '\'' +
               ", updated=" + updated +
               ", user=" + user +
               ", created=" + created +
               '}';
    }

    /**
     * Every key here is required: a missing "uuid", "url", "text", "updated", "created" or "user"
     * makes getString or getJSONObject throw JSONException. Both dates go through
     * DateFormatter.parseDate and the author through User.fromJson.
     */
    public static Comment fromJson(JSONObject object, String targetUuid) throws JSONException {
        Comment comment = new Comment();

        comment.setUuid(object.getString("uuid"));
        comment.setTargetUuid(targetUuid);
        comment.setUrl(object.getString("url"));
        comment.setText(object.getString("text"));
        comment.setUpdated(DateFormatter.parseDate(object.getString("updated")));
        comment.setUser(User.fromJson(object.getJSONObject("user")));
        comment.setCreated(DateFormatter.parseDate(object.getString("created")));

        return comment;
    }

    /**
     * Calls the visitor's comment hook with this comment and returns the same visitor, so the
     * caller can read the result from it after dispatch.
     */
    @Override
    public ItemVisitor convert(@NonNull ItemVisitor conversion) {
         conversion.visitComment(this);
         return conversion;
    }
}
