/*
 * A moment groups Photos with a list of CoverPhotos and a TimelineEntry of type "moment" that
 * links back to it. fromJson and create build both sides of that link, and setPhotos points each
 * photo's moment at this one. Covers are matched to photos by uuid, so removing a photo that is a
 * cover puts another photo into that cover slot. coverPhotos is final and never null; photos stays
 * null until set or parsed, and getPhotos hides that.
 */
package com.lanmetia.main.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmetia.main.api.model.User;
import com.lanmetia.main.base.Converter;
import com.lanmetia.main.comparators.PositionComparator;
import com.lanmetia.main.sharing.ItemVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Moment implements Converter, Serializable
{
	private String uuid;
	private TimelineEntry timelineEntry;

    /**
     * Created in every constructor and never reassigned; setters copy into it, so a list returned
     * by getCoverPhotos stays live.
     */
    @NonNull
	private final List coverPhotos;

    @Nullable
	private List photos;
	
	public Moment()
	{
        this.coverPhotos = new ArrayList(3);
	}

	public Moment(String uuid)
	{
        this.coverPhotos = new ArrayList(3);
		this.uuid = uuid;
	}

    public Moment(JSONObject json, TimelineEntry entry) throws JSONException
    {
        this.coverPhotos = new ArrayList(3);
        this.uuid = json.getString("uuid");
        // The entry passed in is changed: its type is forced to "moment" and it becomes this
        // moment's entry, while the link from entry to moment is left to fromJson.
        entry.setType("moment");
        setTimelineEntry(entry);

        JSONArray photosObject = json.optJSONArray("photos");
        int photosLength = photosObject != null ? photosObject.length() : 0;
        // After JSON parsing photos is never null, only empty when the array is absent; photos
        // parsed here do not get setMoment called.
        photos = new ArrayList(photosLength);
        for(int i = 0; i < photosLength; i++)
        {
            Photo photo = Photo.fromJson(photosObject.getJSONObject(i));
            photos.add(photo);
        }

        JSONArray coverPhotosObject = json.optJSONArray("cover_photos");
        if(coverPhotosObject!=null)
        {
	        int coverPhotosLength = coverPhotosObject.length();
	        for (int i = 0; i < coverPhotosLength; i++)
	        {
		        CoverPhoto coverPhoto = CoverPhoto.fromJson(coverPhotosObject.getJSONObject(i));
		        coverPhotos.add(coverPhoto);
	        }
        }
    }

    public static TimelineEntry create(String id)
    {
        TimelineEntry entry = new TimelineEntry(id);
        Moment moment = new Moment(id);
        entry.setMomentEntry(moment);
        entry.setType("moment");
        return entry;
    }

    public static Moment fromJson(JSONObject json) throws JSONException
    {
        TimelineEntry entry = new TimelineEntry(json, "moment");
        Moment moment = new Moment(json, entry);
        // Completes the two-way link that the constructor leaves one-sided.
        moment.getTimelineEntry().setMomentEntry(moment);
        return moment;
    }

    @Override
    public String getId()
	{
		return uuid;
	}

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public TimelineEntry getTimelineEntry()
	{
		return timelineEntry;
	}

	public void setTimelineEntry(TimelineEntry entry)
	{
		this.timelineEntry = entry;
	}

    public void setCoverPhotos(@Nullable List coverPhotos)
    {
        // Clears before copying, so a null argument leaves no cover photos.
        this.coverPhotos.clear();
        if(coverPhotos != null)
            this.coverPhotos.addAll(coverPhotos);
    }

	public void setCoverPhotos(@Nullable CoverPhoto[] coverPhotos)
	{
		setCoverPhotos(coverPhotos != null ? Arrays.asList(coverPhotos) : null);
	}

	@NonNull
	public List<CoverPhoto> getCoverPhotos()
	{
		return this.coverPhotos;
	}

    public boolean hasCoverPhotos()
    {
        return !coverPhotos.isEmpty();
    }

	public void setPhotos(@Nullable List photos)
    {
        if(this.photos == null)
            this.photos = new ArrayList();

        // Photo.equals compares uuids, so an equal list leaves the contents alone; this also keeps
        // a call with the list itself from clearing it before copying it back, which would empty
        // it.
        if(!this.photos.equals(photos))
        {
            this.photos.clear();
            if(photos != null)
                this.photos.addAll(photos);
        }

        if(this.photos != null)
        {
            // Runs even when the list was unchanged, so every photo ends up pointing at this
            // moment.
            for(Object photo : this.photos)
                ((Photo) photo).setMoment(this);
        }
    }

    public void setPhotos(@Nullable Photo[] photos)
    {
        setPhotos(photos != null ? Arrays.asList(photos) : null);
    }

    @NonNull
    public List<Photo> getPhotos()
    {
        // The empty list returned for null is immutable, so callers cannot add to it.
        return photos != null ? photos : Collections.emptyList();
    }

    public void removePhoto(Photo photo)
    {
        if(photos == null || photo == null)
            return;

        // If the removed photo is a cover photo, a new cover photo must be chosen.
        // Cache this result before removing the item from the photo list.
        boolean isCoverPhoto = isCoverPhoto(photo);

        // Removal uses Photo.equals, so whichever Photo has the same uuid is removed.
        boolean wasRemoved = photos.remove(photo);

        if(isCoverPhoto && wasRemoved) {
            // The highest photo by PositionComparator takes the place of each cover that showed the
            // removed photo. If the removed photo was the last one, Collections.max throws
            // NoSuchElementException.
            Photo replacementCoverPhoto = (Photo) Collections.max(photos, new PositionComparator());
            for(int i = 0; i < coverPhotos.size(); i++)
            {
                // Every cover slot holding the removed uuid is replaced, not just the first.
                if(TextUtils.equals(((CoverPhoto) coverPhotos.get(i)).getUuid(), photo.getId()))
                    coverPhotos.set(i, new CoverPhoto(replacementCoverPhoto));
            }
        }
    }

    public boolean isCoverPhoto(Photo photo)
    {
        if(photo == null || coverPhotos.isEmpty())
            return false;

        for(Object coverPhoto : coverPhotos)
        {
            if(TextUtils.equals(((CoverPhoto)coverPhoto).getUuid(), photo.getId()))
                return true;
        }

        return false;
    }

    public boolean containsTag(User user) {
        String uuid = user.getUuid();
        // True when any photo has a face tagged with this user's uuid.
        for (Object photo : getPhotos()) {
            if (((Photo) photo).hasFaceWithTag(uuid)) {
                return true;
            }
        }
        return false;
    }

    public CoverPhoto coverPhotoFrom(@NonNull Photo photo)
    {
	    return setCoverPhoto(new CoverPhoto(photo));
    }

    public CoverPhoto setCoverPhoto(@NonNull CoverPhoto coverPhoto)
    {
        // Overwrites slot 0 and returns the cover it displaced; with no cover photos, set throws
        // IndexOutOfBoundsException.
        return ((CoverPhoto)getCoverPhotos().set(0, coverPhoto));
    }

	@Override
	public ItemVisitor convert(ItemVisitor itemVisitor)
	{
		// Double dispatch: the visitor handles this moment and is returned for chaining.
		itemVisitor.visitMoment(this);
		return itemVisitor;
	}

    @Override
    public String toString()
    {
        return "Moment{" +
                "uuid='" + uuid + '\'' +
                ", timelineEntry=" + timelineEntry +
                ", coverPhotos.size()=" + coverPhotos.size() +
                ", photos.size()=" + (photos != null ? photos.size() : "null") +
                '}';
    }
}
