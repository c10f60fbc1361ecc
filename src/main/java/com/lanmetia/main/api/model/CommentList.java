/*
 * Parses a paged comment response: fromJson reads the total "count", the "next" and "previous"
 * URLs, and turns each entry of "results" into a Comment tagged with the caller's target uuid. The
 * comments list is non-null after fromJson, even when there is no "results" array.
 */
package com.lanmetia.main.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for a list of comments, with "count", "next", "previous" and "results".
 */
public class CommentList implements Serializable {

    private List comments;
    private int count;
    private String next;
    private String previous;

    public List getComments() {
        return comments;
    }

    public void setComments(List comments) {
        this.comments = comments;
    }

    public int getCount() {
        return count;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    @Override
    public String toString() {
        return "CommentList{" +
               "comments=" + comments +
               ", count=" + count +
               ", next=" + next +
               ", previous=" + previous +
               '}';
    }

    public static CommentList fromJson(JSONObject object, String targetUuid) throws JSONException {
        CommentList answer = new CommentList();
        answer.setCount(object.optInt("count"));
        // The count only sizes the list up front; the list length follows the results array, so a
        // count of 40 with 10 results gives 10 comments.
        answer.setComments(new ArrayList(answer.getCount()));
        answer.setNext(object.optString("next"));
        answer.setPrevious(object.optString("previous"));
        JSONArray array = object.optJSONArray("results");
        // The null check sits in the loop condition, so a missing "results" array leaves the list
        // empty.
        for (int i = 0; array != null && i < array.length(); ++i) {
            JSONObject obj = array.getJSONObject(i);
            answer.getComments().add(Comment.fromJson(obj, targetUuid));
        }
        return answer;
    }
}
