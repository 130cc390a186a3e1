/*
 * One sprite of a particle system: a bitmap with position, rotation, scale and alpha, plus speed
 * fields that this class does not apply itself. Each draw rebuilds the transform matrix from the
 * current field values.
 */
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Particle {

    protected Bitmap bitmap;
    private Matrix matrix;
    private Paint paint;
    private int pivotX;
    private int pivotY;

    public float translateX, translateY;
    private float rotation;
    public float scale = 1f;

    public int alpha = 255;

    public float velocityX = 0f;
    public float velocityY = 0f;
    public float alphaSpeed = 0f;
    public float rotationSpeed = 0f;

    protected Particle() {
        matrix = new Matrix();
        paint = new Paint();
    }

    /**
     * Draws the bitmap rotated and scaled around the pivot, then translated, with the current alpha.
     * @param canvas canvas
     */
    public void draw(Canvas canvas) {
        matrix.reset();
        // Rotation and scale both use the pivot in bitmap coordinates; translation comes last so
        // it moves the already transformed bitmap to its place on the canvas.
        matrix.postRotate(rotation, pivotX, pivotY);
        matrix.postScale(scale, scale, pivotX, pivotY);
        matrix.postTranslate(translateX, translateY);
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
