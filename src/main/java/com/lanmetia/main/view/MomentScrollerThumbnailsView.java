/*
 * Shows a horizontal strip of square thumbnails, each as wide as the strip is tall, with a
 * position indicator above it and a shade that slides to show progress. Scrolling is turned into a
 * fraction from 0 to 1 over the real scroll range, which includes trailing padding after the last
 * item. That fraction places the indicator, picks the current item, and is the value saved and
 * restored. Each scroll callback recomputes the position and requests layout, and onLayout then
 * moves the indicator. All touches on this view go straight to the recycler view.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmetia.main.R;
import com.lanmetia.main.thumbnails.ThumbnailsAdapter;

import timber.log.Timber;

public class MomentScrollerThumbnailsView extends FrameLayout {

    public static final String TAG = MomentScrollerThumbnailsView.class.getSimpleName();

    private RecyclerView recyclerView;
    private View downloadProgressShade;
    private View scrollPositionIndicator;

    private LinearLayoutManager layoutManager;
    @Nullable
    private ScrollPositionListener scrollPositionListener;
    /**
     * One scroller instance, reused by every scrollToEnd call.
     */
    private RecyclerView.SmoothScroller smoothScroller;

    /**
     * Last item index reported to the listener; isAtEnd compares against it.
     */
    private int currentPosition;
    /**
     * Becomes true on the first onScrolled callback and stays true; the indicator is shown only
     * after that.
     */
    private boolean userScrolled;
    /**
     * True whenever the recycler view is dragging or settling.
     */
    private boolean scrolling;

    public MomentScrollerThumbnailsView(Context context) {
        this(context, null);
    }

    public MomentScrollerThumbnailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentScrollerThumbnailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.moment_scroller_thumbnails_view, this);
        findViews();
        setupLayoutManager();
        setupScrollListener();
        setupItemDecoration();
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.thumbnails_recycler_view);
        downloadProgressShade = findViewById(R.id.download_progress_shade);
        scrollPositionIndicator = findViewById(R.id.scroll_position_indicator);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void setupScrollListener() {
        userScrolled = false;

        smoothScroller = new CenteringSmoothScroller(getContext());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                userScrolled = true;
                updateScrollPosition(false);
                // requestLayout makes onLayout run again so the indicator follows the scroll.
                requestLayout();
            }
        });

    }

    private void updateScrollPosition(boolean forceUpdate) {
        final int scrollPosition = getPositionForFraction(getCurrentScrollFraction());
        setScrollPosition(scrollPosition, forceUpdate);
    }

    private void setScrollPosition(int newPosition, boolean forceUpdate) {
        // Only a changed position, or a forced update, reaches the listener; currentPosition is
        // set first so that isAtEnd inside the callback already sees the new value.
        boolean updated = newPosition != currentPosition;
        if (forceUpdate || updated) {
            currentPosition = newPosition;
            if (scrollPositionListener != null) { scrollPositionListener.onScrollPositionChanged(newPosition, isAtEnd()); }
        }
    }

    private void setupItemDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                int position = (parent).getChildViewHolder(view).getAdapterPosition();
                // With an empty adapter, a view with no position gives -1, which equals itemCount
                // - 1; the NO_POSITION check keeps it from getting the padding.
                boolean lastItem = position == parent.getAdapter().getItemCount() - 1 && position != RecyclerView.NO_POSITION;
                outRect.left = 0;
                outRect.top = 0;
                // Only the last thumbnail gets right spacing, and it is the same trailing padding
                // that getMaxFraction adds to the scrollable width.
                outRect.right = lastItem ? getTrailingPadding() : 0;
                outRect.bottom = 0;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        double scrollFraction = getCurrentScrollFraction();
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams)scrollPositionIndicator.getLayoutParams());
        int offset = getIndicatorOffset(scrollFraction);
        // The margin is set before super.onLayout so that this same pass places the indicator
        // there.
        layoutParams.leftMargin = offset;
        if (shouldShowIndicator()) { showIndicator(); }
        setScrollPosition(getPositionForFraction(scrollFraction), false);
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * With a 600 px wide recycler view and 100 px trailing padding, fraction 0.5 gives 250 px,
     * minus half the indicator width so its center sits on that point. Returns 0 while no adapter
     * is set.
     */
    private int getIndicatorOffset(double scrollFraction) {

        int offset = 0;
        if (recyclerView.getAdapter() != null) {
            int interactiveLayerWidth = recyclerView.getMeasuredWidth() - getTrailingPadding();
            // Determine where the user is on the spectrum from first to last
            // item and apply that ratio to the width of the scrollable portion of the
            // recycler view
            double offsetLeft = interactiveLayerWidth * scrollFraction;

            // Center the icon on the mark
            offset = (int) offsetLeft - scrollPositionIndicator.getMeasuredWidth() / 2;
        }

        return offset;
    }

    /**
     * With 10 thumbnails of 100 px (1000 px) in a 600 px view, half the content is 500, which is
     * below 600, so the padding is 500 + (600 - 1000) = 100. The branch always yields the view
     * width minus half the content, which makes the greatest scroll equal half the content width.
     * When half the content is at least the view width, there is no padding.
     */
    private int getTrailingPadding() {
        int availableLayoutSpace = getThumbnailsCount() * getThumbnailPixelSize();
        int scrollViewWidth = recyclerView.getMeasuredWidth();

        // Extra right padding after the last item, used only when half of the thumbnails'
        // total width is narrower than the recycler view.
        int paddingToTrim  = 0;
        if (availableLayoutSpace / 2 < recyclerView.getMeasuredWidth()) {
            int extraSpace = scrollViewWidth - availableLayoutSpace;
            paddingToTrim = availableLayoutSpace / 2 + extraSpace;
        }

        return paddingToTrim;
    }

    /**
     * Thumbnails are square, so their size is the recycler view's measured height; it is 0 before
     * the first measure.
     */
    public int getThumbnailPixelSize() {
        return recyclerView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Every touch goes to the recycler view instead of through the frame's own dispatch, so
        // the shade and the indicator never receive touches.
        return recyclerView.dispatchTouchEvent(motionEvent);
    }

    private void scrollToPosition(final int position, final int offset) {
        Timber.d("scrollToPositionWithOffset(%d, %d)", position, offset);
        // Posted so the scroll runs after any pending layout, once measured sizes are known.
        this.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPositionWithOffset(position, offset);
            }
        });
    }

    public void setOnScrollPositionChangeListener(@Nullable ScrollPositionListener scrollPositionListener) {
        this.scrollPositionListener = scrollPositionListener;
    }

    public void setThumbnailsAdapter(@NonNull ThumbnailsAdapter thumbnailsAdapter) {
        Timber.d("setThumbnailsAdapter(); itemCount=%d", thumbnailsAdapter.getItemCount());
        recyclerView.setAdapter(thumbnailsAdapter);
        thumbnailsAdapter.registerAdapterDataObserver(new ThumbnailsDataObserver());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        // Only the fraction is saved, not an item index, so restoring maps it onto whatever sizes
        // the view has at that time.
        ss.scrollPercentage = getCurrentScrollFraction();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state != null && state instanceof SavedState) {

            final SavedState savedState = (SavedState)state;
            Parcelable superState = savedState.getSuperState();

            // Posted because turning a fraction back into a position needs measured sizes and an
            // adapter, which may not be in place yet when state is restored.
            post(new Runnable() {
                @Override
                public void run() {
                    final Pair<Integer, Integer> restorePosition =
                            getVisiblePositionRange(savedState.scrollPercentage);
                    scrollToPosition(restorePosition.first, restorePosition.second);
                }
            });

            state = superState;
        }

        super.onRestoreInstanceState(state);
    }

    @NonNull
    private Pair<Integer, Integer> getVisiblePositionRange(double scrollPercentage) {
        int firstVisibleItemIndex = -1;
        int firstVisiblePixel = -1;
        // Both loops are bounded, by the item count and by the thumbnail size, in case the target
        // is never reached.
        while (firstVisibleItemIndex < getThumbnailsCount()) {
            firstVisibleItemIndex++;
            if (!(getFractionForPosition(firstVisibleItemIndex, 0) < scrollPercentage)) {
                break;
            }
        }
        while (firstVisiblePixel < getThumbnailPixelSize()) {
            firstVisiblePixel++;
            if (!(getFractionForPosition(firstVisibleItemIndex, firstVisiblePixel) > scrollPercentage)) {
                break;
            }
        }
        // The pixel found is where item firstVisibleItemIndex ends, which is where the next item
        // starts, hence the increment.
        firstVisibleItemIndex++;

        return Pair.create(firstVisibleItemIndex, firstVisiblePixel);
    }

    private int getThumbnailsCount() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private double toScrollFraction(double fractionIncludingWidthOfShelf) {
        // Rescales so the min fraction maps to 0 and the max to 1; in the 10 × 100 px, 600 px
        // example, min is 0.3, max is 0.8 and the range is 0.5.
        return (fractionIncludingWidthOfShelf - getMinFraction()) / getScrollRange();
    }

    private double getScrollRange() {
        return getMaxFraction() - getMinFraction();
    }

    /**
     * The content point under the view's center when not scrolled, as a share of all thumbnails'
     * width: 300 / 1000 = 0.3 in the example.
     */
    private double getMinFraction() {
        final int pixels = getThumbnailsCount() * getThumbnailPixelSize();
        // Half of the recycler view's width
        final double min = recyclerView.getMeasuredWidth() / 2d;
        return min / (double)pixels;
    }

    /**
     * The content point under the center at the greatest scroll, which is trailing padding plus
     * content minus the view width: (100 + 1000 - 300) / 1000 = 0.8 in the example.
     */
    private double getMaxFraction() {
        int pixels = getThumbnailsCount() * getThumbnailPixelSize();
        final double max = getTrailingPadding() + pixels - recyclerView.getMeasuredWidth() / 2d;
        return max / (double)pixels;
    }

    private double getCurrentScrollFraction() {
        int pos = layoutManager.findFirstVisibleItemPosition();
        int pixelOffset = getFirstThumbnailVisiblePortionPixelWidth();
        return getFractionForPosition(pos, pixelOffset);
    }

    /**
     * Pixels scrolled are position × size + (size - pixelOffset), where pixelOffset is where the
     * first visible item's right edge sits, and adding half the view width gives the content point
     * under the center. For position 2 and offset 50 this is 200 + 50 + 300 = 550, so 550 / 1000 =
     * 0.55, rescaled to (0.55 - 0.3) / 0.5 = 0.5. Returns 0 while no adapter is set.
     */
    private double getFractionForPosition(int position, int pixelOffset) {

            double scrollFraction = 0;
            if (recyclerView.getAdapter() != null) {
                double positionOfFirstItemsLeftEdge = position * (double) getThumbnailPixelSize();

                // Adjust for the number of visible pixels in the first item
                positionOfFirstItemsLeftEdge += getThumbnailPixelSize() - pixelOffset;

                // Adjust for half of the recycler view's width
                positionOfFirstItemsLeftEdge += recyclerView.getMeasuredWidth() / 2;

                // Convert to a fraction of the total width of all thumbnails.
                double uncenteredScrollPercentage =
                        positionOfFirstItemsLeftEdge / (getThumbnailsCount() * getThumbnailPixelSize());

                // Adjust 0-1 range so it accommodates what is considered first and last for the user.
                scrollFraction = toScrollFraction(uncenteredScrollPercentage);

            }

            return scrollFraction;
    }

    private int getFirstThumbnailVisiblePortionPixelWidth() {
        int pixelOffset = 0;
        final View firstVisibleView = recyclerView.getChildAt(0);
        if (firstVisibleView != null) {
            // The right edge of the first laid-out child equals how many of its pixels are still
            // on screen; the result is 0 when nothing is laid out.
            pixelOffset = firstVisibleView.getRight();
        }
        return pixelOffset;
    }

    private int getPositionForFraction(double fraction) {
        // Truncates count × fraction and caps the result at the last index: 10 items at 0.5 give
        // 5, and at 1.0 give 10, which is capped to 9.
        return recyclerView.getAdapter() == null ? 0 : Math.min((int)(getThumbnailsCount() * fraction), getThumbnailsCount() - 1);
    }

    public int getCurrentScrollPosition() {
        return currentPosition;
    }

    public void setProgress(int numerator, int denominator) {
        // Equal values hide the shade, including 0 of 0.
        if (numerator == denominator) {
            downloadProgressShade.setVisibility(GONE);
        } else {
            // Equals numerator / denominator; 3 of 4 on a 200 px shade gives 0.75 and a 150 px
            // shift to the right, animated from wherever the shade is now.
            float progress = numerator * 100f / denominator / 100f;
            float translationX = progress * downloadProgressShade.getMeasuredWidth();
            downloadProgressShade.setVisibility(VISIBLE);
            downloadProgressShade.animate()
                    .translationX(translationX)
                    .start();
        }
    }

    public void scrollToEnd() {
        smoothScroller.setTargetPosition(getThumbnailsCount() - 1);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    public void stopScrolling() {
        recyclerView.stopScroll();
    }

    public boolean isAtEnd() {
        // Compares the last reported position, not the live scroll; with no thumbnails it compares
        // against -1.
        return getCurrentScrollPosition() == getThumbnailsCount() - 1;
    }

    private boolean shouldShowIndicator() {
        // True only on the first layout after an onScrolled callback while the indicator is
        // hidden; after that the indicator stays visible.
        return userScrolled && scrollPositionIndicator.getVisibility() != VISIBLE;
    }

    private void showIndicator() {
        // Starting from alpha 0 makes the indicator fade in rather than appear at once.
        scrollPositionIndicator.setAlpha(0);
        scrollPositionIndicator.setVisibility(VISIBLE);
        scrollPositionIndicator.animate().alpha(1);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Only whole-data onChanged notifications are handled; item-range notifications do not trigger
     * an update.
     */
    private class ThumbnailsDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            Timber.d("Updating scroll position when animation has finished");
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // isRunning with a listener calls back once the running item animations end, or at
            // once if none are running, so the position is read after items settle. The forced
            // update reaches the listener even if the index is unchanged.
            itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    updateScrollPosition(true);
                }
            });
        }

    }

    private class CenteringSmoothScroller extends LinearSmoothScroller {
        public CenteringSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {

            // The base class uses this vector for direction, and a positive x points toward later
            // items; for the last target it is one thumbnail wide.
            int availablePixels = (getThumbnailsCount() - targetPosition) * getThumbnailPixelSize();

            return new PointF(availablePixels, 0);
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // Milliseconds per inch divided by dpi gives milliseconds per pixel. Fewer than 6
            // thumbnails gives 2250 ms per inch, fewer than 20 gives 1950, and otherwise 1500, so
            // short lists scroll more slowly.
            float speedInMillisecondsPerInch = getSpeedFactor(getThumbnailsCount()) * 1500F;
            return speedInMillisecondsPerInch / displayMetrics.densityDpi;
        }

        private float getSpeedFactor(int thumbCount) {
            float speedFactor = 1f;
            if (thumbCount < 6) {
                speedFactor = 1.5f;
            } else if (thumbCount < 20) {
                speedFactor = 1.3f;
            }
            return speedFactor;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
            final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());

            // Distance is the straight-line length of both deltas. The deltas are negated because
            // they describe how the view must move, while the scroll moves the content the other
            // way. The linear interpolator keeps the speed even all the way to the target.
            final int distance = (int) Math.sqrt(dx * dx + dy * dy);
            final int time = calculateTimeForScrolling(distance);
            // A zero time means there is nothing to scroll, so the action is left unchanged.
            if (time > 0) {
                action.update(-dx, -dy, time, mLinearInterpolator);
            }
        }
    }


    /**
     * Keeps the scroll fraction across recreation; writeToParcel and the Parcel constructor must
     * write and read the double in the same order, after the superclass state.
     */
    static class SavedState extends BaseSavedState {
        double scrollPercentage;


        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            scrollPercentage = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeDouble(scrollPercentage);
        }

        @Override
        public String toString() {
            return "SavedState{" +
                    "scrollPercentage=" + scrollPercentage +
                    '}';
        }

        /**
         * The Creator that Parcelable needs to rebuild a SavedState from a parcel.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


    /**
     * Called with the new item index and whether it is the last one, only when the index changes
     * or an update is forced.
     */
    public interface ScrollPositionListener {
        void onScrollPositionChanged(int scrollPosition, boolean atEnd);
    }



}
