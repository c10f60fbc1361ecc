/*
 * Holds one activity feed event parsed from JSON: id, time, seen flag, type, optional sender and
 * target Banners, action, text and user-tag Highlights. Only fromJson sets sender, target, action,
 * text and userTags; getText and getUserTags return empty values for instances built any other
 * way.
 */
package com.lanmetia.main.model;

import com.lanmetia.main.api.model.Banner;
import com.lanmetia.main.api.model.Highlight;
import com.lanmetia.main.session.DateFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class ActivityEvent implements Serializable
{
	private String uuid;
	private Date createdAt;
	private boolean seen;
	private String type;
	private Banner sender;
    private Banner target;
	private String action;
    private String text;
	private List userTags;

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public boolean isSeen()
	{
		return seen;
	}

	public void setSeen(boolean seen)
	{
		this.seen = seen;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Banner getSender()
	{
		return sender;
	}

    public Banner getTarget()
    {
        return target;
    }

	public String getAction()
	{
		return action;
	}

    public String getText()
    {
        return text != null ? text : "";
    }

	public List getUserTags()
	{
		return userTags != null ? userTags : Collections.emptyList();
	}

    public static ActivityEvent fromJson(JSONObject json) throws JSONException
    {
        ActivityEvent activityEvent = new ActivityEvent();
        // getString and getBoolean throw JSONException when uuid, timestamp, seen, type or text is
        // missing, so those keys are required.
        activityEvent.setUuid(json.getString("uuid"));
        activityEvent.setCreatedAt(DateFormatter.parseDate(json.getString("timestamp")));
        activityEvent.setSeen(json.getBoolean("seen"));
        activityEvent.setType(json.getString("type"));

        // isNull is true for both a missing key and an explicit JSON null, so either case leaves
        // sender null.
        if(!json.isNull("sender"))
            activityEvent.sender = Banner.fromJson(json.getJSONObject("sender"));

        // A missing or null action is stored as an empty string rather than null.
        activityEvent.action = json.isNull("action") ? "" : json.optString("action");
        activityEvent.text = json.getString("text");

        if(!json.isNull("target"))
            activityEvent.target = Banner.fromJson(json.getJSONObject("target"));

        // Extract entities
        activityEvent.userTags = new ArrayList();
        // Both entities and its user_tags array are optional; userTags is a list either way, empty
        // when either is absent.
        JSONObject entities = json.optJSONObject("entities");

        if(entities != null)
        {
            JSONArray userTagsArray = entities.optJSONArray("user_tags");
            if(userTagsArray != null)
            {
                for(int i = 0; i < userTagsArray.length(); i++)
                {
                    // Each array element must be a JSON object, or getJSONObject throws
                    // JSONException and the whole parse fails.
                    Highlight highlight = Highlight.fromJson(userTagsArray.getJSONObject(i));
                    activityEvent.userTags.add(highlight);
                }
            }
        }

        return activityEvent;
    }
}
