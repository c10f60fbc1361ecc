/*
 * Shows a moment's photos one at a time in a TagImageView, fed by an image loader and by a host
 * activity that must implement PlayerCallbacks. The fragment is retained, so onCreate builds the
 * loader and loads the first photo only once, while onAttach and onCreateView rebind the callbacks
 * and the view after each recreation. Each loaded bitmap replaces the shown image, is reported to
 * the host, and schedules the photo's face tags to appear after a delay. The loader follows the
 * lifecycle: started on resume, stopped on pause and released on destroy.
 */
package com.lanmetia.main.activity.moment.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.tag_photo.TagRemovalListener;
import com.lanmetia.main.image.loader.ImageLoadListener;
import com.lanmetia.main.image.loader.ImageLoader;
import com.lanmetia.main.image.loader.ProgressListener;
import com.lanmetia.main.imageloader.PhotoLoader;
import com.lanmetia.main.image.threaded.ThreadedImageLoader;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.view.TagImageView;

import java.util.List;

public class MomentPlayerFragment extends Fragment
{
	private Moment moment;
	private TagImageView imageView;
	private ImageLoader photoLoader;
	private Photo currentPhoto;
	/**
	 * Set in onAttach and cleared in onDetach; the progress listener checks it for null, the image
	 * listener does not.
	 */
	private PlayerCallbacks callbacks;

	private TagRemovalListener deleteTagListener = new TagRemovalListener();

	public static MomentPlayerFragment newInstance(Moment moment)
	{
		MomentPlayerFragment fragment = new MomentPlayerFragment();

		Bundle args = new Bundle();
		args.putSerializable("moment", moment);
		fragment.setArguments(args);

		return fragment;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Retaining keeps the loader and the current photo across activity recreation, so this
		// setup runs once.
		setRetainInstance(true);

		// The loader class depends on the API level; both get the same arguments and are used only
		// through ImageLoader.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			photoLoader = new PhotoLoader(NarrativeApplication.getInstance(), 3);
		else
			photoLoader = new ThreadedImageLoader(NarrativeApplication.getInstance(), 3);

		moment = (Moment) getArguments().getSerializable("moment");
		// With no photos from the host there is nothing to show, so the activity is closed and the
		// loader is left without items.
		if (callbacks.getPhotos() == null || callbacks.getPhotos().isEmpty())
		{
			getActivity().finish();
			return;
		}

		setCurrentPhoto(callbacks.getPhotos().get(0));
		photoLoader.setItems(callbacks.getPhotos());
		photoLoader.setProgressListener(new ProgressListener()
		{
			@Override
			public void onProgress(int position, int total)
			{
				if (callbacks != null)
					callbacks.onPageChanged(position, total);
			}
		});
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.moment_player_fragment, container, false);
		imageView = (TagImageView) view.findViewById(R.id.image);
		imageView.setOnDeleteTagClickListener(deleteTagListener);
		imageView.setOnZoomedChangeListener(callbacks);

		photoLoader.setImageListener(new ImageLoadListener()
		{
			@Override
			public void onImageLoaded(Photo photo, Bitmap result)
			{
				// replaceImage returns the bitmap it displaced, if any, and that bitmap is handed
				// back to the loader.
				Bitmap scrap = imageView.replaceImage(photo, result);

				callbacks.onPhotoLoaded(photo);

				if (scrap != null)
					photoLoader.onBitmapReady(scrap);

				showTagsDelayed();
			}
		});

		return view;
	}

	private final Runnable showTagsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Photo photo = imageView.getCurrentPhoto();
			if (photo != null)
			{
				imageView.addTags(photo.getFaces());
			}
		}
	};

	/**
	 * hideTags runs first, so at most one show is queued and tags from an earlier photo never stay
	 * up; 700 ms later the tags of whatever photo is then on screen are added.
	 */
	public void showTagsDelayed()
	{
		// Always clear and hide the current tags first
		hideTags();

		// Show them after a delay
		imageView.postDelayed(showTagsRunnable, 700L);
	}

	public void hideTags()
	{
		// The queued show is removed before the tags are cleared, so it cannot add back tags that
		// were just cleared.
		imageView.removeCallbacks(showTagsRunnable);
		imageView.clearTags();
	}

	public void onDestroyView()
	{
		super.onDestroyView();
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// With a retained instance a recreated view starts empty, so the current photo is loaded
		// again once the activity exists.
		if (currentPhoto != null)
			photoLoader.load(currentPhoto);
	}

	public Photo getCurrentPhoto()
	{
		return currentPhoto;
	}

	public void setCurrentPhoto(Photo photo)
	{
		photoLoader.load(photo);
		this.currentPhoto = photo;
	}

	public void onDestroy()
	{
		super.onDestroy();
		photoLoader.release();
	}

	public void onPause()
	{
		super.onPause();
		photoLoader.stop();
	}

	public void onResume()
	{
		super.onResume();
		photoLoader.start();

		hideTags();
		showTagsDelayed();
	}

	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement PlayerCallbacks, otherwise this cast throws.
		callbacks = (PlayerCallbacks)activity;
	}

	public void onDetach()
	{
		super.onDetach();
		callbacks = null;
	}

	public void setPhotos(List<Photo> photos)
	{
		// Only the loader's items are replaced; the current photo stays as it was.
		photoLoader.setItems(photos);
	}

	public interface PlayerCallbacks extends TagImageView.OnZoomedChangeListener
	{
		void onPhotoLoaded(Photo photo);
		void onPageChanged(int position, int total);
		List<Photo> getPhotos();
	}
}
