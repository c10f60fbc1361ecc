package com.lanmetia.main.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/***************************************************************************************************
 * Simple image transformation to rotate an image.
 **************************************************************************************************/
public class RotateTransformation extends BitmapTransformation {

    private float degrees = 0f;

    /**
     * Create a new transformation.
     *
     * @param context The application context
     * @param dx      The horizontal delta in pixels.
     * @param dy      The vertical delta in pixels.
     */
    public RotateTransformation(Context context, int dx, int dy) {
        super(context);
        this.degrees = computeDegrees(dx, dy);
    }

    /**
     * Compute the rotation in degrees for the direction given by (dx, dy).
     *
     * @param dx The horizontal delta in pixels.
     * @param dy The vertical delta in pixels.
     * @return The degrees to rotate an image by.
     */
    private float computeDegrees(int dx, int dy) {
        // Adds a quarter turn so a straight-up delta (dx 0, dy -1) gives 0 degrees; dx 1, dy 0
        // gives -90.
        double radians = Math.PI / 2f + Math.atan2(dy, dx); // compute the basic rotation
        radians = radians % (2 * Math.PI); // keep within one full turn
        radians = -radians; // rotate counter-clockwise (origin is top-left)
        // The result lies in [-270, 90). A zero delta yields -90, the same as pointing right.
        return (float) Math.toDegrees(radians); // convert to degrees
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees); // rotate the image
        // Rotates the whole source bitmap, so the output takes the rotated bounds; 100x50 at -90
        // becomes 50x100.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),
                toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // Includes the angle so transformations with different rotations give different strings.
        return "rotate" + degrees;
    }

}
