/*
 * Shows a header row with a title and an arrow above a content view, and animates the content
 * between collapsed and expanded heights when the header is tapped. The content view is found by
 * the contentId attribute, which falls back to R.id.container. The header is child 0 and must be a
 * FrameLayout whose first two children are a TextView and an ImageView. onMeasure records
 * headerHeight and contentHeight, which the click handler and collapse pass to HeightAnimation.
 * The expanded flag flips only when an animation ends.
 */
package com.lanmetia.main.activity.myclip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.main.R;

/**
 * A simple expandable cell for My Clip options
 */
public class ExpandableCell extends LinearLayout {
    private String title;
    private int contentId;
    private TextView titleView;
    private ImageView arrowView;
    private FrameLayout headerView;
    private View contentView;

    /**
     * Changed only in animation end callbacks, so during an animation it still reports the state
     * the cell started in.
     */
    private boolean expanded;

    private int headerHeight;
    private int contentHeight;

    /**
     * Lets onMeasure force the collapsed height exactly once, on the first layout pass.
     */
    private boolean firstMeasure = true;

    public ExpandableCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableCell,
                defStyleAttr, 0);
        try {
            title = typedArray.getString(1);
            // Attribute index 0 is the content view id and index 1 is the title, in the order
            // declared by the ExpandableCell styleable.
            contentId = typedArray.getResourceId(0, R.id.container);
        } finally {
            typedArray.recycle();
        }
        
        setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.my_clip_expandable_cell, this);
    }

    public ExpandableCell(Context context) {
        this(context, null);
    }

    public ExpandableCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children are measured before super.onMeasure so that their heights are captured for
        // the animations.
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        // A width spec of 0 is UNSPECIFIED mode, so the header takes its own preferred width
        // regardless of the parent.
        headerView.measure(0, heightMeasureSpec);
        headerHeight = headerView.getMeasuredHeight();
        contentHeight = contentView.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Collapse if first measure occurs
        if(firstMeasure) {
            // Starts the cell collapsed by giving the content the header's height; writing the
            // params directly does not request another layout, so the new height takes effect on
            // the next pass.
            contentView.getLayoutParams().height = headerHeight;
            firstMeasure = false;
        }
        // Width is the wider of header and content plus the content's horizontal padding; height
        // follows the content alone plus its bottom padding, so the header's height is not added
        // again here.
        setMeasuredDimension(Math.max(headerView.getMeasuredWidth(), contentView.getMeasuredWidth()) +
                contentView.getPaddingRight() + contentView.getPaddingLeft(), contentView.getMeasuredHeight() +
                contentView.getPaddingBottom());
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // contentView and headerView are bound here, so onMeasure and the setters rely on
        // inflation having finished first.
        contentView = findViewById(contentId);
        headerView = (FrameLayout) getChildAt(0);
        titleView = (TextView) headerView.getChildAt(0);
        arrowView = (ImageView) headerView.getChildAt(1);
        titleView.setText(title);

        // The arrow drawable is wrapped before tinting so that setTint also works on platform
        // versions without native tint support.
        Drawable arrowDrawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(getResources(),
                R.drawable.bubble_arrow_down, null));
        DrawableCompat.setTint(arrowDrawable,
                ResourcesCompat.getColor(getResources(), R.color.black_translucent, null));
        arrowView.setImageDrawable(arrowDrawable);
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation anim;
                if(expanded) {
                    // Collapsing runs from contentHeight down to headerHeight; with a 48 px header
                    // and 200 px of content, the content shrinks from 200 to 48.
                    anim = new HeightAnimation(contentHeight, headerHeight);
                    arrowView.animate().rotation(0).start();

                } else {
                    invalidate();
                    // Expanding grows the content from the header height to content plus header;
                    // with 48 and 200 that runs from 48 to 248 px.
                    anim = new HeightAnimation(headerHeight, contentHeight + headerHeight);
                    arrowView.animate().rotation(180).start();
                }
                anim.setDuration(200);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Toggled on end instead of on click, so the next tap picks its direction
                        // from the finished state.
                        expanded = !expanded;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                contentView.startAnimation(anim);
            }
        });
    }

    /**
     * Replaces the expand and collapse handler, so after this call a tap on the header runs only
     * the given listener and never animates.
     */
    public void setNotExpandableClickListener(OnClickListener listener) {
        headerView.setOnClickListener(listener);
        headerView.setEnabled(true);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    /**
     * Sets the {@code ExpandableCell} to interactable or not, not interactable sets alpha = 0.4f
     * @param interactable {@code true} for interactable, {@code false} otherwise
     */
    public void setInteractable(boolean interactable) {
        setEnabled(interactable);
        // The header is the click target, so it must be disabled too to block taps; disabling the
        // cell alone would not stop them.
        headerView.setEnabled(interactable);
        if(interactable)
            setAlpha(1f);
        else
            setAlpha(0.4f);
    }

    /**
     * Does nothing while the cell is collapsed, so calling it on a collapsed cell restarts no
     * animation and leaves the arrow as it is.
     */
    public void collapse(int duration) {
        if(expanded) {
            Animation anim = new HeightAnimation(contentHeight, headerHeight);
            arrowView.animate().rotation(0).start();
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set to false directly rather than toggled, since this path only ever
                    // collapses.
                    expanded = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentView.startAnimation(anim);
        }
    }

    /**
     * Drives contentView's layout height frame by frame from the start height toward the end
     * height.
     */
    private class HeightAnimation extends Animation {
        private final int startHeight;
        private final int heightDelta;

        public HeightAnimation(int startHeight, int endHeight) {
            this.startHeight = startHeight;
            // Storing the delta lets each frame compute start + delta * t; for 48 to 248 at t =
            // 0.5 that gives 48 + 200 * 0.5 = 148 px.
            heightDelta = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = (int) (startHeight + heightDelta * interpolatedTime);
            // Setting the params again requests a layout, so every frame's height is measured and
            // drawn.
            contentView.setLayoutParams(layoutParams);
        }

        @Override
        public boolean willChangeBounds() {
            // Returning true tells the framework that the animation changes the view's bounds, not
            // just its drawing.
            return true;
        }
    }
}
