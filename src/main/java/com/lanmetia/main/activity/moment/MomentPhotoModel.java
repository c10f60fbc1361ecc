/*
 * Holds a moment's photos as one full list plus two filtered lists, and a photo mode that picks
 * which list getCurrentPhotos returns. Changing the mode to a new value, or removing a photo,
 * notifies every registered ModeChangeListener. setPhotos rebuilds the filtered lists from the
 * photos' flags, so refreshPhotos has to be called after a flag changes for the lists to follow.
 */
package com.lanmetia.main.activity.moment;

import android.support.annotation.NonNull;

import com.lanmetia.main.model.Photo;

import java.util.ArrayList;
import java.util.List;

public class MomentPhotoModel
{
	// 1: all photos, 2: tagged photos, 3: favorite photos
	private int photoMode = 1;

	private List<Photo> allPhotos;
	private List<Photo> taggedPhotos;
	private List<Photo> favoritePhotos;

	private List<ModeChangeListener> modeListeners = new ArrayList<>();

	public MomentPhotoModel(List<Photo> photos)
	{
		setPhotos(photos);
	}

	/**
	 * Setting the mode it already has notifies no one.
	 */
	public void setPhotoMode(int mode)
	{
		if (mode != photoMode)
		{
			photoMode = mode;
			notifyModeListeners();
		}
	}

	private void notifyModeListeners()
	{
		for (ModeChangeListener listener : modeListeners)
			listener.onModeChanged();
	}

	public int getPhotoMode()
	{
		return photoMode;
	}

	@NonNull
	public List<Photo> getCurrentPhotos()
	{
		switch (getPhotoMode())
		{
		case 1:
			return getAllPhotos();
		case 2:
			return getTaggedPhotos();
		case 3:
			return getFavoritePhotos();
		default:
			// Any mode other than 1, 2 or 3 makes getCurrentPhotos throw.
			throw new IllegalStateException("PhotoMode not implemented");
		}
	}

	/**
	 * The photo is dropped from all three lists, and listeners are told even though the mode did
	 * not change, so they can redraw the shrunken list.
	 */
	public void removePhoto(Photo photo)
	{
		allPhotos.remove(photo);
		taggedPhotos.remove(photo);
		favoritePhotos.remove(photo);

		notifyModeListeners();
	}

	@NonNull
	public List<Photo> getAllPhotos()
	{
		return allPhotos;
	}

	@NonNull
	public List<Photo> getTaggedPhotos()
	{
		return taggedPhotos;
	}

	@NonNull
	public List<Photo> getFavoritePhotos()
	{
		return favoritePhotos;
	}

	public void setPhotos(List<Photo> items)
	{
		// The full list is copied, so later changes to the caller's list do not reach the model.
		this.allPhotos = new ArrayList<>(items);

		this.taggedPhotos = new ArrayList<>();
		this.favoritePhotos = new ArrayList<>();
		for (Photo p : items)
		{
			if (p.isTrimmed())
				this.favoritePhotos.add(p);
			if (p.isFavorite())
				this.taggedPhotos.add(p);
		}
	}

	public void refreshPhotos()
	{
		setPhotos(getAllPhotos());
	}

	public void addModeListener(ModeChangeListener listener)
	{
		modeListeners.add(listener);
	}

	public void clearModeListeners()
	{
		this.modeListeners.clear();
	}

	public interface ModeChangeListener
	{
		void onModeChanged();
	}
}
