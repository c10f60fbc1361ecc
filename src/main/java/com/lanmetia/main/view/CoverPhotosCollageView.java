/*
 * Shows photos as a collage at a 3:2 width-to-height ratio: one cover image when fewer than three
 * are given, otherwise a cover spanning about two thirds of the width beside two stacked side
 * photos. setCollagePictures compares the new list's size and first three URLs with the previous
 * list to decide whether to reload images through Glide and whether to request layout. onLayout
 * picks the normal or mirrored arrangement from reversedLayout. clearImages cancels loads and
 * forgets the list so the next list always reloads.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.R;

import java.util.List;

public class CoverPhotosCollageView extends ViewGroup {

  private ImageView sideTopPhoto;
  private ImageView sideBottomPhoto;
  private ImageView coverPhoto;
  private View transparentOverlay;

  /**
   * Last list passed in, compared by reference and by URL; null before the first call and after
   * clearImages.
   */
  private List<? extends PhotoSource> photos;
  /**
   * When true the cover sits on the right and the side photos on the left.
   */
  private boolean reversedLayout;

  public CoverPhotosCollageView(Context context) {
    super(context);
    initViews();
  }

  public CoverPhotosCollageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public CoverPhotosCollageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  private static ImageView createPhotoView(Context context) {
    ViewGroup.LayoutParams cover = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    // FastImageView so each finished image load does not trigger a layout pass; CENTER_CROP fills
    // each cell.
    ImageView coverPhoto = new FastImageView(context);
    coverPhoto.setBackgroundResource(R.color.moment_cover_photo_bg);
    coverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
    coverPhoto.setLayoutParams(cover);

    return coverPhoto;
  }

  private static String photoUrl(PhotoSource source) {
    return source.getUrl();
  }

  /**
   * Child order sets drawing order: the overlay is added last so it draws above all photos.
   */
  private void initViews() {
    coverPhoto = createPhotoView(getContext());
    sideTopPhoto = createPhotoView(getContext());
    sideBottomPhoto = createPhotoView(getContext());
    transparentOverlay = new View(getContext());
    transparentOverlay.setBackgroundResource(R.drawable.dyn_transparent_bg);

    addView(coverPhoto);
    addView(sideTopPhoto);
    addView(sideBottomPhoto);
    addView(transparentOverlay);
  }

  public void setCollagePictures(List<? extends PhotoSource> photos) {
    // Passing the same list instance again returns early, so a list changed in place is not
    // reloaded.
    if (photos == null || this.photos == photos) {
      return;
    }

    // No previous list or a different size counts as a structural change, which also forces a
    // reload.
    boolean changedStructure = (this.photos == null
        || this.photos.size() != photos.size());
    boolean changedSources = changedStructure;

    // Only the first three URLs are compared, stopping at the first difference: old [a,b,c,d] and
    // new [a,b,c,e] count as unchanged.
    for (int i = 0; !changedSources && i  < photos.size() && i < 3; i++) {
      String currentSrc = photoUrl(photos.get(i));
      String previousSrc = photoUrl(this.photos.get(i));

      // A null previous URL always counts as changed.
      changedSources = previousSrc == null || !previousSrc.equals(currentSrc);
    }

    this.photos = photos;

    // first try deletion, if necessary
    if (photos.isEmpty()) {
      // The cover loses its image while the side views are only hidden.
      coverPhoto.setImageDrawable(null);
      sideTopPhoto.setVisibility(GONE);
      sideBottomPhoto.setVisibility(GONE);
    }
    else if (changedSources) {
      // With one or two photos only the first is shown, as the cover.
      if (photos.size() < 3) {
        Glide.with(getContext())
            .load(photoUrl(photos.get(0)))
            .into(coverPhoto);

        sideTopPhoto.setVisibility(GONE);
        sideBottomPhoto.setVisibility(GONE);
      }
      else {
        Glide.with(getContext())
            .load(photoUrl(photos.get(0)))
            .into(coverPhoto);

        Glide.with(getContext())
            .load(photoUrl(photos.get(1)))
            .into(sideTopPhoto);

        Glide.with(getContext())
            .load(photoUrl(photos.get(2)))
            .into(sideBottomPhoto);

        sideTopPhoto.setVisibility(VISIBLE);
        sideBottomPhoto.setVisibility(VISIBLE);
      }
    }

    // Geometry depends only on the list size, so a same-size change with new URLs reloads images
    // without a layout request.
    if (changedStructure) {
      super.requestLayout();
    }
  }

  public boolean isReversedLayout() {
    return reversedLayout;
  }

  /**
   * Layout is requested only when the flag actually changes.
   */
  public void setReversedLayout(boolean reversedLayout) {
    if (reversedLayout != this.reversedLayout) {
      this.reversedLayout = reversedLayout;
      super.requestLayout();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Height ignores its spec and is two thirds of the width: 300 wide gives 200 high.
    int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int height = width*2/3;

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Nothing is laid out until a list has been set.
    if (photos != null) {
      transparentOverlay.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

      // A quarter of the average padding, used as half the gap on each side of a seam; paddings of
      // 8 each give 32 / 8 = 4, an 8 px gap.
      int span = (getPaddingLeft() + getPaddingTop()
          + getPaddingRight() + getPaddingBottom())/8;

      // Also covers an empty list.
      if (photos.size() < 3) {
        layoutSinglePhoto();
      }
      else if (!reversedLayout) {
        layoutNormal(span);
      }
      else {
        layoutReversed(span);
      }
    }
  }

  private void layoutSinglePhoto() {
    // Cover photo uses all available space.
    coverPhoto.layout(0, 0,
        getMeasuredWidth(), getMeasuredHeight());
  }

  /**
   * Example at 300 x 200 with span 4: cover spans x 0 to 196; side photos span x 204 to 300, top y
   * 0 to 96, bottom y 104 to 200.
   */
  private void layoutNormal(int span) {
    // Cover photo takes first 2 thirds.
    int coverWidth = getMeasuredWidth()*2/3;

    // Side photos take up last thirds, top and bottom.
    int sideWidth = getMeasuredWidth();
    int sideHeight = getMeasuredHeight()/2;

    coverPhoto.layout(0, 0,
        coverWidth - span, getMeasuredHeight());

    sideTopPhoto.layout(coverWidth + span, 0,
        sideWidth, sideHeight - span);

    sideBottomPhoto.layout(coverWidth + span, sideHeight + span,
        sideWidth, getMeasuredHeight());
  }

  /**
   * Example at 300 x 200 with span 4: side photos span x 0 to 96, top y 0 to 96, bottom y 104 to
   * 200; cover spans x 104 to 300.
   */
  private void layoutReversed(int span) {
    // Cover photo takes last two thirds.
    int coverWidth = getMeasuredWidth();
    int coverHeight = getMeasuredHeight();

    // Side photos take up first third, top and bottom.
    int sideWidth = getMeasuredWidth()/3;
    int sideHeight = getMeasuredHeight()/2;

    coverPhoto.layout(sideWidth + span, 0,
        coverWidth, coverHeight);

    sideTopPhoto.layout(0, 0,
        sideWidth - span, sideHeight - span);

    sideBottomPhoto.layout(0, sideHeight + span,
        sideWidth - span, coverHeight);
  }

  /**
   * Only a URL is needed per photo; photoUrl reads it.
   */
  public interface PhotoSource {
    String getUrl();
  }

  /**
   * Resetting photos to null makes the next setCollagePictures see a structural change and reload.
   */
  public void clearImages() {
    Glide.clear(sideBottomPhoto);
    Glide.clear(sideTopPhoto);
    Glide.clear(coverPhoto);
    photos = null;
  }
}
