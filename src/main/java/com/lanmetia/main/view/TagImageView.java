package com.lanmetia.main.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmetia.main.R;
import com.lanmetia.main.activity.profile.ProfileActivity;
import com.lanmetia.main.api.model.FaceTag;
import com.lanmetia.main.api.model.SupportCategory;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.DisplayUtils;

import java.util.List;

/**
 * A view capable of showing an image that can be zoomed and panned, as well as facial tags with animated transitions.
 */
public class TagImageView extends RelativeLayout {
	private final ImageView imageView;
	private final ViewGroup tagContainer;
	private final SingleTapDetector tapDetector;

	/**
	 * Can be null
	 */
	@Nullable
	private OnDeleteTagClickListener deleteTagListener;
	private final uk.co.senab.photoview.PhotoViewAttacher photoView;
	private GestureDetectorCompat gestureDetector;
	private Photo currentPhoto;
	private Bitmap currentBitmap;
	private Matrix imageMatrix;

	public TagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.tag_image_view, this);

		imageView = (ImageView) findViewById(R.id.imageview);
		tagContainer = (ViewGroup) findViewById(R.id.tags);

		photoView = new uk.co.senab.photoview.PhotoViewAttacher(imageView);
		tapDetector = new SingleTapDetector(photoView);
		photoView.setOnDoubleTapListener(tapDetector);
	}

	@Override
	protected void onDetachedFromWindow() {
		photoView.cleanup();
		super.onDetachedFromWindow();
	}

	public void setOnDeleteTagClickListener(@Nullable OnDeleteTagClickListener listener) {
		deleteTagListener = listener;
	}

	/**
	 * Listener for a tap on the photo.
	 *
	 * @param listener listener, never <code>null</code>
	 * @see uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener
	 * @see uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener
	 */
	public void setPhotoViewTapListener(@NonNull OnPhotoViewTapListener listener) {
		// One adapter is registered under both interfaces so the coordinates stored by its onPhotoTap()
		// call are reported alongside the x and y of its onViewTap() call.
		PhotoTapAdapter adapter = new PhotoTapAdapter(listener);

		photoView.setOnPhotoTapListener((uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener)adapter);
		photoView.setOnViewTapListener((uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener)adapter);
	}

	/**
	 * Convenience method to enable or disable picture zoom.
	 *
	 * @param zoomable whether the picture can be zoomed
	 */
	public void setZoomable(boolean zoomable) {
		photoView.setZoomable(zoomable);
	}

	/**
	 * Notifies the listener whenever the picture becomes zoomed in or returns to its base scale.
	 *
	 * @param listener listener, or <code>null</code> to remove it
	 */
	public void setOnZoomedChangeListener(final OnZoomedChangeListener listener) {
		if (listener == null) {
			photoView.setOnScaleChangeListener((uk.co.senab.photoview.PhotoViewAttacher.OnScaleChangeListener)null);
		}
		else {
			// Reports only transitions, and zoomed starts false. Zoomed means the product exceeds
			// 1: getScale() of 0.8 with scaleFactor 1.5 gives 1.2; exactly 1 is not zoomed.
			photoView.setOnScaleChangeListener(new uk.co.senab.photoview.PhotoViewAttacher.OnScaleChangeListener() {
				boolean zoomed = false;

				@Override
				public void onScaleChange(float scaleFactor, float i, float i2) {
					boolean currentZoomed = photoView.getScale() * scaleFactor > 1;

					if (zoomed != currentZoomed) {
						zoomed = currentZoomed;
						listener.onZoomedChanged(currentZoomed);
					}
				}
			});
		}
	}

	/**
	 * @param photo  current photo
	 * @param bitmap new picture instance
	 *
	 * @return old picture instance
	 */
	public Bitmap replaceImage(Photo photo, Bitmap bitmap) {
		// imageMatrix is read after the new bitmap is set and mapToView uses it, so addTag and
		// updateTag need replaceImage first. Returns the previous bitmap, null on the first call.
		currentPhoto = photo;
		imageView.setImageBitmap(bitmap);
		photoView.update();
		imageMatrix = imageView.getMatrix();

		Bitmap oldBitmap = currentBitmap;
		currentBitmap = bitmap;

		return oldBitmap;
	}

	public Photo getCurrentPhoto() {
		return currentPhoto;
	}

	/**
	 * Replaces existing {@link FaceTag}s with the list provided. Calls {@link #clearTags()} and {@link #addTags(List)}.
	 *
	 * @param faceTags list of FaceTags
	 */
	public void setTags(List faceTags) {
		clearTags();
		addTags(faceTags);
	}

	/**
	 * Removes all tags from the view, meaning no {@link FaceTag}s nor text tags.
	 */
	public void clearTags() {
		tagContainer.removeAllViews();
	}


	/**
	 * Horizontal offset of the drawn image inside the view when it is narrower than the view.
	 */
	private float getImageLeft() {
		// A relatively wider image fills the width, so the offset is 0; otherwise it is centred. A
		// 1000x500 view (2.0) with a square image (1.0) gives (1000 - 1000 * 0.5) / 2 = 250.
		double ratio = (double)imageView.getDrawable().getBounds().right / (double)imageView.getDrawable().getBounds().bottom;
		double expectedRatio = (double)imageView.getWidth() / (double)imageView.getHeight();

		if (ratio > expectedRatio) {
			return 0;
		}
		else {
			return (float)(imageView.getWidth() - imageView.getWidth() * (ratio / expectedRatio)) / 2;
		}
	}

	/**
	 * The Integer id becomes the View tag so moveTag and removeTagById can find it. No click
	 * listeners are bound; alpha stays 0 until placeTagView fades it in.
	 */
	public void addTextTag(String tagText, int faceCenterX, int faceCenterY, int id) {
		FaceTagView faceTagView = new FaceTagView(getContext());

		faceTagView.setText(tagText);
		faceTagView.setTextColor(Color.WHITE);
		faceTagView.setBackgroundResource(R.color.tag_background);
		faceTagView.setTagColor(getResources().getColor(R.color.tag_background));
		faceTagView.setTag(id);
		faceTagView.setAlpha(0);
		tagContainer.addView(faceTagView);

		placeTagView(faceCenterX, faceCenterY, faceTagView);
	}

	/**
	 * The FaceTag itself is the View tag, so removeTag and the progress methods need an equal
	 * FaceTag. The current user is shown as "You".
	 */
	public void addTag(final FaceTag faceTag) {
		FaceTagView faceTagView = new FaceTagView(getContext());
		if (faceTag.getTagged().getUuid().equals(PreferenceStore.getUuid())) {
			faceTagView.setText("You");
		}
		else {
			faceTagView.setText(faceTag.getTagged().getFullName());
		}
		faceTagView.setTextColor(Color.WHITE);
		faceTagView.setBackgroundResource(R.color.tag_background);
		faceTagView.setTagColor(getResources().getColor(R.color.tag_background));
		faceTagView.setTag(faceTag);
		faceTagView.setAlpha(0);
		tagContainer.addView(faceTagView);

		int[] viewfaceCenter = mapToView(faceTag.getFaceCenter());

		bindClickListener(faceTagView, faceTag);
		bindLongClickListener(faceTagView, faceTag);
		placeTagView(viewfaceCenter[0],
			viewfaceCenter[1],
			faceTagView);
	}

	private void bindClickListener(FaceTagView faceTagView, final FaceTag faceTag) {
		faceTagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileActivity.start(getContext(), faceTag.getTagged(), "shared moment");
			}
		});
	}

	private void bindLongClickListener(FaceTagView faceTagView, final FaceTag faceTag) {
		faceTagView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// only run this if the current user is the tagger, the tagged one, or is in the support group
				boolean isTagger = PreferenceStore.getUuid().equals(faceTag.getTagger().getUuid());
				boolean isTagged = PreferenceStore.getUuid().equals(faceTag.getTagged().getUuid());
				boolean isSupport = PreferenceStore.isFeatureGroupEnabled(SupportCategory.SUPPORT);

				// Item 0 is delete; any other index does nothing here. Without a delete listener
				// the choice is ignored.
				if (isTagger || isTagged || isSupport) {
					new AlertDialog.Builder(getContext()).setTitle(faceTag.getTagged().getFullName()).setItems(R.array.tag_menu_alternatives,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index position of the selected item
								switch (which) {
									case 0:
										if (deleteTagListener != null) {
											deleteTagListener.onDeleteTag(TagImageView.this, currentPhoto, faceTag);
										}
										break;
								}
							}
						}).show();
				}


				return isTagger || isTagged || isSupport;
			}
		});
	}

	/**
	 * Finds Facetag view by its associated data object.
	 *
	 * @param data for which the tag is sought
	 *
	 * @return associated tag or null
	 */
	private FaceTagView findTagView(Object data) {
		// Returns the first child whose tag equals data. Integer ids compare by value and never
		// equal a FaceTag.
		for (int i = 0; i < tagContainer.getChildCount(); i++) {
			if (tagContainer.getChildAt(i).getTag() != null && tagContainer.getChildAt(i).getTag().equals(data)) {
				return (FaceTagView)tagContainer.getChildAt(i);
			}
		}

		return null;
	}

	/**
	 * Searches for a tag by supplied tag and places it at faceCenter.
	 *
	 * @param faceCenterX x position of the face in this view's coordinate system
	 * @param faceCenterY y position of the face in this view's coordinate system
	 * @param tag         tag to locate
	 */
	public void moveTag(int faceCenterX, int faceCenterY, int tag) {
		FaceTagView tagView = findTagView(tag);

		if (tagView != null) {
			placeTagView(faceCenterX, faceCenterY, tagView);
		}
	}

	/**
	 * Places a tag view to the new location, and fades it in to opaque.
	 *
	 * @param faceCenterX x position of the face in this view's coordinate system
	 * @param faceCenterY y position of the face in this view's coordinate system
	 * @param tagView     view of the tag
	 */
	private void placeTagView(int faceCenterX, int faceCenterY, FaceTagView tagView) {
		// Padding is 10dp on every side plus the marker height on the marker's side. measure(0, 0)
		// uses UNSPECIFIED specs, giving the natural size including padding.
		int markerHeight = (int)DisplayUtils.toPixels(10, getContext());
		int markerWidth = (int)DisplayUtils.toPixels(10, getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tagView.setPadding((int)DisplayUtils.toPixels(10, getContext()), (int)DisplayUtils.toPixels(10, getContext()) + markerHeight, (int)DisplayUtils.toPixels(10, getContext()), (int)DisplayUtils.toPixels(10, getContext()));
		tagView.measure(0, 0);
		tagView.setMarkerPointHeight(markerHeight);
		tagView.setMarkerPointWidth(markerWidth);
		tagView.setOnTop(true);

		int tagViewX, tagViewY;

		// Clamp horizontally: a 200px tag at faceCenterX 50 would start at -50, so it starts at 0
		// and the marker sits 50px from its left edge.
		if (((faceCenterX + tagView.getMeasuredWidth() / 2) > imageView.getRight())) {
			tagViewX = imageView.getRight() - tagView.getMeasuredWidth();
		}
		else if (((faceCenterX - tagView.getMeasuredWidth() / 2) < 0)) {
			tagViewX = 0;
		}
		else {
			tagViewX = faceCenterX - tagView.getMeasuredWidth() / 2;
		}
		// If the tag does not fit below the face it goes above, marker at the bottom: bottom 1000,
		// height 80, faceCenterY 950 > 920 gives y 870.
		if (faceCenterY > imageView.getBottom() - tagView.getMeasuredHeight()) {
			tagViewY = faceCenterY - tagView.getMeasuredHeight();
			tagView.setOnTop(false);
			tagView.setPadding((int)DisplayUtils.toPixels(10, getContext()), (int)DisplayUtils.toPixels(10, getContext()), (int)DisplayUtils.toPixels(10, getContext()),
				(int)DisplayUtils.toPixels(10, getContext()) + markerHeight);
			tagView.setMarkerVisible(true);
		}
		else {
			tagViewY = faceCenterY;
		}

		tagView.setMarkerPositionX(faceCenterX - tagViewX);
		params.setMargins(tagViewX, tagViewY, 0, 0);
		tagView.setLayoutParams(params);
		tagView.measure(0, 0);
		tagView.animate().alpha(1).setDuration(200).start();
	}

	/**
	 * Removes tag by its tag ID
	 *
	 * @param tagId ID the tag view was created with
	 */
	public void removeTagById(int tagId) {
		// Removes only the first match; the break also avoids walking indexes shifted by the
		// removal.
		for (int i = 0; i < tagContainer.getChildCount(); i++) {
			if (tagContainer.getChildAt(i).getTag() != null && tagContainer.getChildAt(i).getTag().equals(tagId)) {
				tagContainer.removeViewAt(i);

				break;
			}
		}
	}

	/**
	 * Removes tag by {@link FaceTag} instance it was created for.
	 *
	 * @param faceTag instance of face tag the view was created for
	 */
	public void removeTag(FaceTag faceTag) {
		for (int i = 0; i < tagContainer.getChildCount(); i++) {
			if (tagContainer.getChildAt(i).getTag() != null && tagContainer.getChildAt(i).getTag().equals(faceTag)) {
				tagContainer.removeViewAt(i);

				break;
			}
		}
	}

	public void addTags(List<FaceTag> faceTags) {
		for (FaceTag faceTag : faceTags) {
			addTag(faceTag);
		}
	}

	/**
	 * Finds and updates view associated with the data object provided.
	 *
	 * @param faceTag  new tag data
	 * @param objectId tag ID the existing tag view was created with
	 */
	public void updateTag(FaceTag faceTag, int objectId) {
		// A view with objectId must exist, as tagView is used unchecked. Afterwards its tag is the
		// FaceTag, so later lookups by objectId no longer find it.
		FaceTagView tagView = findTagView(objectId);
		if (faceTag.getTagged().getUuid().equals(PreferenceStore.getUuid())) {
			tagView.setText("You");
		}
		else {
			tagView.setText(faceTag.getTagged().getFullName());
		}
		tagView.setTag(faceTag);
		int[] viewfaceCenter = mapToView(faceTag.getFaceCenter());

		placeTagView(viewfaceCenter[0],
			viewfaceCenter[1],
			tagView);
	}

	/**
	 * Finds a tag by supplied tag data and shows its progress bar while dimming its text.
	 *
	 * @param data tag of the tag.
	 */
	public void showTagProgress(Object data) {
		FaceTagView tagView = findTagView(data);
		if (tagView != null) {
			tagView.showProgress();
		}
	}

	/**
	 * Search for a tag by corresponding data object and hides its progress bar.
	 *
	 * @param data tag of the tag.
	 */
	public void hideTagProgress(Object data) {
		FaceTagView tagView = findTagView(data);
		if (tagView != null) {
			tagView.hideProgress();
		}
	}

	/**
	 * Applies a ratio from 0 to 1 to {@link #imageMatrix} to compute position of the face in this view's coordinate system.
	 *
	 * @param faceCenter face center in normalized ratio coordinates
	 */
	private int[] mapToView(float[] faceCenter) {
		// x is scaled by the drawn image width, mapped through imageMatrix, then shifted by the
		// left offset; y uses the full height plus imageView's top. Identity matrix, width 1000,
		// offset 250: 0.5 gives 0.5 * 500 + 250 = 500.
		float[] viewCoordinates = new float[]{faceCenter[0] * (imageView.getWidth() - getImageLeft() * 2), faceCenter[1] * imageView.getHeight()};

		imageMatrix.mapPoints(viewCoordinates);

		return new int[]{Math.round(viewCoordinates[0] + getImageLeft()), Math.round(viewCoordinates[1]) + imageView.getTop()};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While photoView.canZoom() returns true no fallback detector is kept; otherwise one is created
		// once and reused.
		if (photoView.canZoom()) {
			gestureDetector = null;
		}
		else if (gestureDetector == null) {
			// fallback detector that feeds taps to the tap detector
			gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
				// Returning true from onDown lets the detector receive the rest of the gesture,
				// which it needs to confirm single taps for tapDetector.
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}
			});
			gestureDetector.setOnDoubleTapListener(tapDetector);
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return (gestureDetector != null) ? gestureDetector.onTouchEvent(ev) : super.onTouchEvent(ev);
	}


	public interface OnDeleteTagClickListener {

		void onDeleteTag(@NonNull TagImageView view, @NonNull Photo photo, @NonNull FaceTag tag);

	}

	private static class SingleTapDetector extends uk.co.senab.photoview.DefaultOnDoubleTapListener {
		private final uk.co.senab.photoview.PhotoViewAttacher photoView;

		public SingleTapDetector(uk.co.senab.photoview.PhotoViewAttacher photoView) {
			super(photoView);
			this.photoView = photoView;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean handled = super.onSingleTapConfirmed(e);

			// also pass the confirmed tap with its raw coordinates to the view tap listener
			if (photoView.getOnViewTapListener() != null) {
				ImageView v = photoView.getImageView();
				photoView.getOnViewTapListener().onViewTap(v, e.getX(), e.getY());
			}

			return handled;
		}
	}

	/**
	 * Reports each onViewTap() call with the coordinates of the last onPhotoTap() call; before any onPhotoTap() call they
	 * are 0.
	 */
	public static class PhotoTapAdapter implements uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener, uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
		private float lastX, lastY;

		private final OnPhotoViewTapListener listener;

		public PhotoTapAdapter(OnPhotoViewTapListener listener) {
			this.listener = listener;
		}

		@Override
		public void onPhotoTap(View view, float x, float y) {
			lastX = x;
			lastY = y;
		}

		@Override
		public void onViewTap(View view, float x, float y) {
			listener.onPhotoTap(view, x, y, lastX, lastY);
		}
	}

	public interface OnPhotoViewTapListener {

		/**
		 * @param view   view of the tap event
		 * @param x      x position passed to the view tap listener
		 * @param y      y position passed to the view tap listener
		 * @param lastX  last x position passed to the photo tap listener
		 * @param lastY  last y position passed to the photo tap listener
		 */
		void onPhotoTap(View view, float x, float y, float lastX, float lastY);

	}

	public interface OnZoomedChangeListener {

		void onZoomedChanged(boolean zoomed);

	}
}
