/*
 * Draws a round swatch showing a solid color, a texture bitmap, or a texture over a color, with a
 * highlighted look while the view is activated, selected or pressed. The setters choose the mode
 * and store the color or bitmap. onSizeChanged lays out five rectangles from insets, and onDraw
 * picks one of three drawing methods by mode. The highlighted look adds pink and white rings and,
 * when one is set, a selection bitmap on top.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.DisplayUtils;
import com.pf.common.utility.Paints;

public class NailColorView extends View {
    /**
     * COLOR draws only fillPaint, TEXTURE only the bitmap, and BOTH the bitmap over fillPaint.
     */
    private enum Mode {COLOR, TEXTURE, BOTH}

    /**
     * The rectangles are inset from the view's edges by gap (borderRect), border (circleRect),
     * textureOffset (colorRect) and selectedOffset (selectedRect); fullRect has no inset.
     */
    private final RectF borderRect;
    private final RectF circleRect;
    private final RectF spareRect;
    private final RectF colorRect;
    private final RectF selectedRect;
    private final RectF fullRect;
    private final Paint fillPaint;
    private final Paint ringPaint;
    private final Paint whitePaint;
    private final Paint pinkPaint;
    /**
     * Checked with Bitmaps.isUsable before drawing, so it may be null.
     */
    private Bitmap textureBitmap;
    private final Paint texturePaint;
    /**
     * Drawn only while the view is highlighted and only when it is not null.
     */
    private Bitmap selectedBitmap;
    private final Paint selectedPaint;
    private Mode mode = Mode.COLOR;
    private final Paint strokeWhitePaint;
    private final Paint strokePinkPaint;


    public NailColorView(final Context context) {
        super(context);

        this.fillPaint = Paints.newPaint();
        this.ringPaint = Paints.newPaint();
        this.whitePaint = Paints.newPaint();
        this.pinkPaint = Paints.newPaint();
        this.circleRect = new RectF();
        this.borderRect = new RectF();
        this.colorRect = new RectF();
        this.selectedRect = new RectF();
        this.fullRect = new RectF();
        this.spareRect = new RectF();
        this.texturePaint = Paints.newPaint();
        this.strokeWhitePaint = Paints.newPaint();
        this.strokePinkPaint = Paints.newPaint();
        this.selectedPaint = Paints.newPaint();
        this.initPaints();
    }

    public NailColorView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        this.fillPaint = Paints.newPaint();
        this.ringPaint = Paints.newPaint();
        this.whitePaint = Paints.newPaint();
        this.pinkPaint = Paints.newPaint();
        this.circleRect = new RectF();
        this.borderRect = new RectF();
        this.colorRect = new RectF();
        this.selectedRect = new RectF();
        this.fullRect = new RectF();
        this.spareRect = new RectF();
        this.texturePaint = Paints.newPaint();
        this.strokeWhitePaint = Paints.newPaint();
        this.strokePinkPaint = Paints.newPaint();
        this.selectedPaint = Paints.newPaint();
        this.initPaints();
    }

    public NailColorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.fillPaint = Paints.newPaint();
        this.ringPaint = Paints.newPaint();
        this.whitePaint = Paints.newPaint();
        this.pinkPaint = Paints.newPaint();
        this.circleRect = new RectF();
        this.borderRect = new RectF();
        this.colorRect = new RectF();
        this.selectedRect = new RectF();
        this.fullRect = new RectF();
        this.spareRect = new RectF();
        this.texturePaint = Paints.newPaint();
        this.strokeWhitePaint = Paints.newPaint();
        this.strokePinkPaint = Paints.newPaint();
        this.selectedPaint = Paints.newPaint();
        this.initPaints();
    }

    private void initPaints() {
        // The ring paint takes the white paint's place around a white fill. Pink fills the whole
        // view and outlines the circle when the view is highlighted.
        this.ringPaint.setColor(0xFF777777);
        this.whitePaint.setColor(Color.WHITE);
        this.pinkPaint.setColor(0xFFE63082);

        this.strokeWhitePaint.setColor(Color.WHITE);
        this.strokeWhitePaint.setStyle(Paint.Style.STROKE);
        // Stroke widths go through DisplayUtils.scaleDimension with the same base of 360 as the
        // insets in onSizeChanged.
        this.strokeWhitePaint.setStrokeWidth(DisplayUtils.scaleDimension(1.f, 360.f));

        this.strokePinkPaint.setColor(0xFFE63082);
        this.strokePinkPaint.setStyle(Paint.Style.STROKE);
        this.strokePinkPaint.setStrokeWidth(DisplayUtils.scaleDimension(2.f, 360.f));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        final float borderRatio = 1.3333334f;
        final float gapRatio = 0.6666667f;
        final float base = 360.f;

        // Each inset is rounded up to whole pixels before it is used.
        final int border = (int) Math.ceil(DisplayUtils.scaleDimension(borderRatio, base));
        final int gap = (int) Math.ceil(DisplayUtils.scaleDimension(gapRatio, base));
        final int textureOffset = (int) Math.ceil(DisplayUtils.scaleDimension(3.3333333f, base));
        final int selectedOffset = (int) Math.ceil(DisplayUtils.scaleDimension(2.6666667f, base));

        this.circleRect.set(border, border, w - border, h - border);
        // sort swaps the edges when the view is smaller than twice the inset. For example, w 4
        // with an inset of 3 gives left 3 and right 1, which sort turns into 1 to 3 instead of an
        // inverted rectangle.
        this.circleRect.sort();

        this.borderRect.set(gap, gap, w - gap, h - gap);
        this.borderRect.sort();

        this.colorRect.set(textureOffset, textureOffset, w - textureOffset, h - textureOffset);
        this.colorRect.sort();

        this.selectedRect.set(selectedOffset, selectedOffset, w - selectedOffset, h - selectedOffset);
        this.selectedRect.sort();

        this.fullRect.set(0, 0, w, h);
        this.fullRect.sort();
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);

        // Drawing depends on isPressed, so the view is redrawn on each change of pressed state.
        this.invalidate();
    }

    public void setColor(final int color) {
        this.mode = Mode.COLOR;

        this.fillPaint.setColor(color);

        this.invalidate();
    }

    /**
     * fillPaint keeps its last color, but TEXTURE mode does not draw with it.
     */
    public void setTexture(final Bitmap bitmap) {
        this.mode = Mode.TEXTURE;

        this.textureBitmap = bitmap;

        this.invalidate();
    }

    public void setTextureWithColor(final Bitmap bitmap, final int color) {
        this.mode = Mode.BOTH;

        this.textureBitmap = bitmap;
        this.fillPaint.setColor(color);

        this.invalidate();
    }

    public void setSelectedBitmap(final Bitmap bitmap) {
        // There is no invalidate here, so a new selection bitmap shows on the next redraw.
        this.selectedBitmap = bitmap;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        switch (this.mode) {
            case COLOR:
                this.drawColorMode(canvas);
                break;
            case TEXTURE:
                this.drawTextureMode(canvas);
                break;
            case BOTH:
                this.drawBothMode(canvas);
                break;
        }
    }

    private void drawColorMode(final Canvas canvas) {
        // In the normal state, a band from borderRect shows around the fill at circleRect. A fill
        // equal to Color.WHITE gets the ring paint for the band instead of white. The test is
        // exact, so any other shade or alpha gets the white band.
        if (!this.isActivated() && !this.isSelected() && !this.isPressed()) {
            if (this.fillPaint.getColor() == Color.WHITE) {
                canvas.drawOval(this.borderRect, this.ringPaint);
            } else {
                canvas.drawOval(this.borderRect, this.whitePaint);
            }
            canvas.drawOval(this.circleRect, this.fillPaint);
        } else {
            // Highlighted: pink over the whole view, then a band at selectedRect and the fill at
            // colorRect, followed by the selection bitmap.
            canvas.drawOval(this.fullRect, this.pinkPaint);
            if (this.fillPaint.getColor() == Color.WHITE) {
                canvas.drawOval(this.selectedRect, this.ringPaint);
            } else {
                canvas.drawOval(this.selectedRect, this.whitePaint);
            }
            canvas.drawOval(this.colorRect, this.fillPaint);

            this.drawSelectionRing(canvas);
        }
    }

    private void drawTextureMode(final Canvas canvas) {
        canvas.drawOval(this.borderRect, this.whitePaint);
        // As in BOTH mode, an unusable texture is skipped.
        if (Bitmaps.isUsable(this.textureBitmap)) {
            // With a null source rectangle the whole bitmap is stretched to circleRect's bounds;
            // it is not clipped to the circle.
            canvas.drawBitmap(this.textureBitmap, null, this.circleRect, this.texturePaint);
        }

        // Uses the same highlight strokes as BOTH mode; unlike COLOR mode, the whole-view pink
        // oval is not drawn.
        if (this.isActivated() || this.isSelected() || this.isPressed()) {
            canvas.drawOval(this.selectedRect, this.strokeWhitePaint);
            canvas.drawOval(this.circleRect, this.strokePinkPaint);
            this.drawSelectionRing(canvas);
        }
    }

    private void drawBothMode(final Canvas canvas) {
        canvas.drawOval(this.borderRect, this.whitePaint);
        // The color is drawn first, so transparent pixels in the texture show it.
        canvas.drawOval(this.circleRect, this.fillPaint);
        if (Bitmaps.isUsable(this.textureBitmap)) {
            canvas.drawBitmap(this.textureBitmap, null, this.circleRect, this.texturePaint);
        }

        if (this.isActivated() || this.isSelected() || this.isPressed()) {
            canvas.drawOval(this.selectedRect, this.strokeWhitePaint);
            canvas.drawOval(this.circleRect, this.strokePinkPaint);
            this.drawSelectionRing(canvas);
        }
    }

    private void drawSelectionRing(final Canvas canvas) {
        if (this.selectedBitmap != null) {
            // Stretched into selectedRect like the texture, and drawn last so it sits on top.
            canvas.drawBitmap(this.selectedBitmap, null, this.selectedRect, this.selectedPaint);
        }
    }

}
