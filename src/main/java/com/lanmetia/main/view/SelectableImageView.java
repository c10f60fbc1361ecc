/*
 * Image view that draws a selection badge in its top-left corner on top of the image. When
 * selected, it covers the whole view with translucent white, then draws a solid circle and a
 * checkmark sized to it. When unselected, it draws a translucent dark circle with a 2 px white
 * outline. With selectable off, only the image is drawn. Sizes come from onSizeChanged and
 * dimension resources, so the full-view overlay has no area before the first size change.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanmetia.main.R;

public class SelectableImageView extends ImageView {
    private Paint strokePaint;
    private Paint unselectedFillPaint;
    private Paint selectedPaint;
    private Paint overlayPaint;

    private boolean selectable;
    private boolean selected;

    private int viewWidth;
    private int viewHeight;
    private int selectionMargin;
    private int selectionRadius;

    private Drawable checkmarkDrawable;

    public SelectableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SelectableImageView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        unselectedFillPaint = new Paint();
        unselectedFillPaint.setAntiAlias(true);
        unselectedFillPaint.setColor(getResources().getColor(R.color.black_translucent));
        // setAlpha after setColor replaces the color's own alpha, here with 100 of 255.
        unselectedFillPaint.setAlpha(100);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(getResources().getColor(R.color.white));

        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(getResources().getColor(R.color.story_red_one));
        selectedPaint.setAlpha(255);

        overlayPaint = new Paint();
        overlayPaint.setColor(getResources().getColor(R.color.white));
        overlayPaint.setAlpha(100);

        checkmarkDrawable = getResources().getDrawable(R.drawable.white_checkmark);

        selectionMargin = getResources().getDimensionPixelSize(R.dimen.selection_margin);
        selectionRadius = getResources().getDimensionPixelSize(R.dimen.selection_radius);

        // Views start selectable and unselected.
        selectable = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!selectable) {
            return;
        }
        if (selected) {
            canvas.drawRect(0, 0, viewWidth, viewHeight, overlayPaint);
            // The circle center is margin + radius on both axes; with margin 8 and radius 12 it
            // sits at (20, 20), and the checkmark bounds from 8 to 32 cover the same square.
            canvas.drawCircle(selectionMargin + selectionRadius, selectionMargin + selectionRadius,
                    selectionRadius, selectedPaint);
            checkmarkDrawable.setBounds(selectionMargin, selectionMargin,
                    selectionMargin + 2 * selectionRadius,
                    selectionMargin + 2 * selectionRadius);
            checkmarkDrawable.draw(canvas);
        } else {
            canvas.drawCircle(selectionMargin + selectionRadius, selectionMargin + selectionRadius,
                    selectionRadius, unselectedFillPaint);
            // The outline is drawn after the fill so it stays on top.
            canvas.drawCircle(selectionMargin + selectionRadius, selectionMargin + selectionRadius,
                    selectionRadius, strokePaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the flag changes: super is not called, so View's own selected state stays as it
        // was, and the badge follows on the next onDraw.
        this.selected = selected;
    }

    public void setSelectable(boolean selectable) {
        // Takes effect at the next onDraw.
        this.selectable = selectable;
    }
}
