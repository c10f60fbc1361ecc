// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview), a view library no registry serves:
// an ImageView that shows the bitmap it is given with a square crop frame over it (centred, largest that fits,
// moved by dragging), returns the framed square of the bitmap and makes a round copy of a bitmap.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    /** The crop square in bitmap pixels. */
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x88000000);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        Bitmap bm = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bm != bitmap) {
            bitmap = bm;
            if (bm != null) {
                float side = Math.min(bm.getWidth(), bm.getHeight());
                // The frame is always square here, while SimpleCropView's frame shape follows its
                // crop mode.
                frame.set((bm.getWidth() - side) / 2f, (bm.getHeight() - side) / 2f,
                        (bm.getWidth() + side) / 2f, (bm.getHeight() + side) / 2f);
            }
        }
    }

    /** The part of the shown bitmap inside the crop frame (a square), or null when no bitmap is shown. */
    public Bitmap getRectBitmap() {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(1, Math.round(frame.width()));
        int left = Math.max(0, Math.min(Math.round(frame.left), bitmap.getWidth() - side));
        int top = Math.max(0, Math.min(Math.round(frame.top), bitmap.getHeight() - side));
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }

    /** A copy of square with everything outside its inscribed circle transparent. */
    public Bitmap getCircularBitmap(Bitmap square) {
        if (square == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(square.getWidth(), square.getHeight()) / 2f;
        canvas.drawCircle(square.getWidth() / 2f, square.getHeight() / 2f, radius, paint);
        return output;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        RectF box = toView(new RectF(frame));
        canvas.drawRect(shown.left, shown.top, shown.right, box.top, shadePaint);
        canvas.drawRect(shown.left, box.bottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, box.top, box.left, box.bottom, shadePaint);
        canvas.drawRect(box.right, box.top, shown.right, box.bottom, shadePaint);
        canvas.drawRect(box, framePaint);
    }

    /**
     * Dragging only moves the frame inside the bitmap and never resizes it, unlike SimpleCropView,
     * whose frame can also be resized by dragging its edges and corners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = viewScale();
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float viewScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    private RectF toView(RectF rect) {
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
