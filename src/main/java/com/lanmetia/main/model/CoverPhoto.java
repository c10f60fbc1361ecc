/*
 * A serializable pair of photo uuid and image URL that serves as a PhotoSource for
 * CoverPhotosCollageView; it can be built empty, from values, from a Photo or from JSON.
 */
package com.lanmetia.main.model;

import com.lanmetia.main.view.CoverPhotosCollageView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CoverPhoto implements CoverPhotosCollageView.PhotoSource, Serializable
{
	private String uuid;
	private String url;
	
	public CoverPhoto()
	{
	}
	
	public CoverPhoto(String uuid, String url)
	{
		this.uuid = uuid;
		this.url = url;
	}
	
	public CoverPhoto(Photo photo)
	{
		this(photo.getId(), photo.getUrl());
	}
	
	public String getUuid()
	{
		return uuid;
	}
	
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	
	public String getUrl2()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	@Override
	public String getUrl()
	{
		// The interface accessor delegates to getUrl2, so both return the same field.
		return getUrl2();
	}

    public static CoverPhoto fromJson(JSONObject json) throws JSONException
    {
        CoverPhoto photo = new CoverPhoto();
        photo.setUuid(json.getString("uuid"));
        // Only the g1_smartphone render URL is read; a missing renders object, render or url
        // throws JSONException.
        photo.setUrl(json.getJSONObject("renders").getJSONObject("g1_smartphone").getString("url"));

        return photo;
    }
}
