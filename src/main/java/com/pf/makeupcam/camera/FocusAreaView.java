/*
 * Draws a focus indicator scaled into a square around a tapped point. loadBitmaps must run first:
 * it decodes the plain, error and success bitmaps and reads the half size of the square, which
 * stays 0 until then. showFocus makes the plain indicator visible and cancels a pending hide;
 * showResult swaps in the success or error bitmap and hides the view one second later. After
 * releaseBitmaps, the bitmaps are recycled and onDraw draws nothing.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.pf.makeupcam.res.R;

public class FocusAreaView extends View {
    /**
     * Indices 0, 1 and 2 are read by loadBitmaps as the plain, error and success bitmaps.
     */
    private static final int[] FOCUS_DRAWABLES = {R.drawable.focus, R.drawable.focus_error, R.drawable.focus_ok};
    private final RectF focusRect = new RectF();
    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, and
     * hideRunnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            FocusAreaView.this.visible = false;
            // Calls invalidate directly, since this runnable runs on the handler's thread.
            FocusAreaView.this.invalidate();
        }
    };
    private Bitmap currentBitmap;
    private Bitmap focusBitmap;
    private Bitmap focusErrorBitmap;
    private Bitmap focusOkBitmap;
    private float halfWidthHeight;
    private boolean visible;

    public FocusAreaView(Context context) {
        super(context);
    }

    public FocusAreaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FocusAreaView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void loadBitmaps() {
        // currentBitmap doubles as the loaded flag, so repeated calls decode nothing.
        if (this.currentBitmap == null) {
            Resources resources = getResources();
            this.focusBitmap = BitmapFactory.decodeResource(resources, FOCUS_DRAWABLES[0]);
            this.focusErrorBitmap = BitmapFactory.decodeResource(resources, FOCUS_DRAWABLES[1]);
            this.focusOkBitmap = BitmapFactory.decodeResource(resources, FOCUS_DRAWABLES[2]);
            this.currentBitmap = this.focusBitmap;
            // Example: a dimension of 60 px gives a 120 px square around the focus center.
            this.halfWidthHeight = (float) resources.getDimensionPixelSize(R.dimen.focus_area_extend_half_width_height);
        }
    }

    public void releaseBitmaps() {
        if (this.currentBitmap != null) {
            this.focusBitmap.recycle();
            this.focusErrorBitmap.recycle();
            this.focusOkBitmap.recycle();
            this.currentBitmap = null;
            this.focusBitmap = null;
            this.focusErrorBitmap = null;
            this.focusOkBitmap = null;
        }
    }

    /**
     * Returns the live rectangle, not a copy, so a caller's changes alter what onDraw draws.
     */
    public RectF getFocusRect() {
        return this.focusRect;
    }

    public void setFocusCenter(float x, float y) {
        // Example: half size 60 at (200, 300) gives left 140, top 240, right 260, bottom 360;
        // before loadBitmaps the rectangle is a single point.
        this.focusRect.set(x - this.halfWidthHeight, y - this.halfWidthHeight, x + this.halfWidthHeight, y + this.halfWidthHeight);
    }

    public void showFocus() {
        this.visible = true;
        this.currentBitmap = this.focusBitmap;
        // Stops a hide scheduled by an earlier showResult, so the new indicator is not hidden
        // early.
        this.handler.removeCallbacks(this.hideRunnable);
        // postInvalidate lets these show methods be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void showResult(boolean success) {
        if (success) {
            this.currentBitmap = this.focusOkBitmap;
        } else {
            this.currentBitmap = this.focusErrorBitmap;
        }
        postInvalidate();
        // Does not set visible, so the result shows only if showFocus ran first; each call queues
        // another hide, and only showFocus removes queued ones.
        this.handler.postDelayed(this.hideRunnable, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.visible && this.currentBitmap != null) {
            // A null source rectangle draws the whole bitmap, scaled to fill focusRect.
            canvas.drawBitmap(this.currentBitmap, null, this.focusRect, null);
        }
    }
}
