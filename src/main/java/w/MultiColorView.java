/*
 * Fills the view with one color, a diagonal split of two colors, a middle color with two corner
 * triangles, or four quadrants, and can cut the result to an oval. The setters store colors and
 * set colorCount, which drawColors uses to pick what is painted over the base color.
 * setThreeColors rebuilds the triangle paths, and each size change rebuilds them again. On
 * Lollipop and later the oval comes from the view outline; below that it comes from an
 * inverse-filled path painted with DST_OUT after the colors.
 */
package w;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.pf.common.res.R;
import com.pf.common.utility.Paints;

/**
 * A view colored with multiple colors on their defined areas. Optionally this view can be
 * cirularly clipped.
 *
 */
public class MultiColorView extends View {

    /**
     * An oval with an inverse fill, so filling it covers everything outside the oval; it is drawn
     * only below Lollipop.
     */
    private final Path circlePath;
    /**
     * Read once from the RoundedColorView_circular attribute; nothing else changes it.
     */
    private boolean circular;
    private final Paint clipPaint;

    /**
     * Chooses what drawColors paints and which paths onSizeChanged rebuilds.
     */
    private ColorCount colorCount = ColorCount.ONE;

    /**
     * Always painted first over the whole view; in THREE mode it is the middle color left between
     * the two triangles.
     */
    private int oneColor = Color.TRANSPARENT;

    /**
     * Fraction of the width and height, from 0 to 1, that each corner triangle spans along its
     * edges.
     */
    private float splitRatio = 1.f;
    private final Path upperTrianglePath;
    private final Path lowerTrianglePath;
    private final Paint upperTrianglePaint;
    private final Paint lowerTrianglePaint;

    private int topLeftColor = Color.TRANSPARENT;
    private int topRightColor = Color.TRANSPARENT;
    private int bottomLeftColor = Color.TRANSPARENT;
    private int bottomRightColor = Color.TRANSPARENT;

    public MultiColorView(final Context context) {
        super(context);
        this.circlePath = new Path();
        this.clipPaint = Paints.newPaint();
        this.upperTrianglePath = new Path();
        this.lowerTrianglePath = new Path();
        this.upperTrianglePaint = Paints.newPaint();
        this.lowerTrianglePaint = Paints.newPaint();

        this.initFromAttributes(null);
    }

    public MultiColorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.circlePath = new Path();
        this.clipPaint = Paints.newPaint();
        this.upperTrianglePath = new Path();
        this.lowerTrianglePath = new Path();
        this.upperTrianglePaint = Paints.newPaint();
        this.lowerTrianglePaint = Paints.newPaint();

        this.initFromAttributes(attrs);
    }

    public MultiColorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.circlePath = new Path();
        this.clipPaint = Paints.newPaint();
        this.upperTrianglePath = new Path();
        this.lowerTrianglePath = new Path();
        this.upperTrianglePaint = Paints.newPaint();
        this.lowerTrianglePaint = Paints.newPaint();

        this.initFromAttributes(attrs);
    }

    private void initFromAttributes(@Nullable final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.RoundedColorView);
            this.circular = a.getBoolean(R.styleable.RoundedColorView_circular, false);
            a.recycle();
        }

        // Can't change the background, otherwise we'll just call the `setOneColor`,
        // but we do make Android thinking it's having transparent background.
        super.setBackgroundColor(Color.TRANSPARENT);

        this.upperTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.lowerTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // On Lollipop and later, a circular view is clipped by its outline. Below that, onDraw
        // clears the area outside the circle path with DST_OUT after the colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(final View view, final Outline outline) {
                    // When circular is false the outline stays empty, and setClipToOutline(false)
                    // below leaves clipping off anyway.
                    if (MultiColorView.this.circular) {
                        outline.setOval(0, 0, view.getWidth(), view.getHeight());
                    }
                }
            });
            this.setClipToOutline(this.circular);
        } else {
            this.clipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.clipPaint.setColor(Color.BLACK);
            this.clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            if (this.circular) {
                // circular is read only from attributes, so this layer decision is fixed for the
                // view's life. The layer limits DST_OUT to this view's own pixels.
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }
    }

    /**
     * @deprecated Just set the background to transparent and call the other functions.
     */
    @Deprecated
    @Override
    public void setBackgroundColor(final int color) {
        super.setBackgroundColor(Color.TRANSPARENT);
        // Sends the color to setOneColor, which also resets the mode to ONE.
        this.setOneColor(color);
    }

    public void setOneColor(final int oneColor) {
        this.oneColor = oneColor;
        // setThreeColors calls this method and then sets THREE, so the ONE set here only lasts for
        // direct callers.
        this.colorCount = ColorCount.ONE;
        this.invalidate();
    }

    public void setTwoColors(final int color1, final int color2) {
        // colorCount is set after the call because setThreeColors sets THREE. With splitRatio 1
        // the two triangles cover the whole view, so the middle band never shows: color1 fills
        // the upper left half and color2 the lower right.
        this.setThreeColors(color1, color1, color2, 1.f);
        this.colorCount = ColorCount.TWO;
    }

    public void setThreeColors(
            final int color1, final int color2, final int color3,
            @FloatRange(from = 0, to = 1) final float splitRatio) {
        this.upperTrianglePaint.setColor(color1);
        // The middle color is the base color. colorCount has to be set to THREE after this call,
        // because setOneColor sets ONE.
        this.setOneColor(color2);
        this.lowerTrianglePaint.setColor(color3);
        this.splitRatio = splitRatio;
        this.colorCount = ColorCount.THREE;

        // Uses the current size. Before the first layout both triangles collapse to a point at the
        // origin, and onSizeChanged builds them again once the size is known.
        this.buildSplitPaths();
        this.invalidate();
    }

    public void setFourColors(final int color1, final int color2, final int color3, final int color4) {
        // Quadrant bounds are worked out at draw time, so no path needs building.
        this.topLeftColor = color1;
        this.topRightColor = color2;
        this.bottomLeftColor = color3;
        this.bottomRightColor = color4;
        this.colorCount = ColorCount.FOUR;
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // The circle path is built whenever circular is set, even on Lollipop and later, where
        // onDraw never draws it.
        if (this.circular) {
            this.buildCirclePath();
        }

        // ONE needs no path and FOUR measures itself in drawQuadrants; only the triangle modes
        // depend on the stored paths.
        switch (this.colorCount) {
            case ONE:
            case FOUR:
                break;
            case TWO:
            case THREE:
                this.buildSplitPaths();
                break;
            default:
                break;
        }
    }

    private void buildCirclePath() {
        final int w = this.getWidth();
        final int h = this.getHeight();
        this.circlePath.rewind();
        this.circlePath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
        this.circlePath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    /**
     * With w 100, h 80 and ratio 0.5, splitW is 50 and splitH is 40. The upper triangle is then
     * (0,0), (50,0), (0,40) and the lower one is (100,40), (100,80), (50,80). At ratio 1 the two
     * triangles meet on the diagonal from top right to bottom left and cover the whole view.
     */
    private void buildSplitPaths() {
        final int w = this.getWidth();
        final int h = this.getHeight();

        final float splitW = w * this.splitRatio;
        final float splitH = h * this.splitRatio;

        this.upperTrianglePath.rewind();
        this.upperTrianglePath.moveTo(0, 0);
        this.upperTrianglePath.lineTo(splitW, 0);
        this.upperTrianglePath.lineTo(0, splitH);
        this.upperTrianglePath.close();

        this.lowerTrianglePath.rewind();
        this.lowerTrianglePath.moveTo(w, h - splitH);
        this.lowerTrianglePath.lineTo(w, h);
        this.lowerTrianglePath.lineTo(w - splitW, h);
        this.lowerTrianglePath.close();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        this.drawColors(canvas);

        // Painting the inverse-filled circle with the DST_OUT paint clears the pixels outside it.
        if (this.circular && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawPath(this.circlePath, this.clipPaint);
        }
    }

    private void drawColors(final Canvas canvas) {
        // Paints the base color over the whole canvas; TWO, THREE and FOUR then draw over it.
        canvas.drawColor(this.oneColor);

        switch (this.colorCount) {
            case TWO:
            case THREE:
                this.drawSplit(canvas);
                break;

            case FOUR:
                this.drawQuadrants(canvas);
                break;

            default:
                // Do nothing
        }
    }

    private void drawSplit(final Canvas canvas) {
        canvas.drawPath(this.upperTrianglePath, this.upperTrianglePaint);
        canvas.drawPath(this.lowerTrianglePath, this.lowerTrianglePaint);
    }

    private void drawQuadrants(final Canvas canvas) {
        final int w = this.getWidth();
        final int h = this.getHeight();
        // Rounding gives neighbouring quadrants the same edge, so none overlap and none leave a
        // gap. For example, w 101 gives centerX 51, so the left quadrants span 0 to 51 and the
        // right ones 51 to 101.
        final int centerX = Math.round(w * .5f);
        final int centerY = Math.round(h * .5f);

        // top-left
        canvas.save();
        // Each quadrant fills through its own clip, saved and restored so the next clip starts
        // from the full canvas.
        canvas.clipRect(0, 0, centerX, centerY);
        canvas.drawColor(this.topLeftColor);
        canvas.restore();

        // top-right
        canvas.save();
        canvas.clipRect(centerX, 0, w, centerY);
        canvas.drawColor(this.topRightColor);
        canvas.restore();

        // bottom-left
        canvas.save();
        canvas.clipRect(0, centerY, centerX, h);
        canvas.drawColor(this.bottomLeftColor);
        canvas.restore();

        // bottom-right
        canvas.save();
        canvas.clipRect(centerX, centerY, w, h);
        canvas.drawColor(this.bottomRightColor);
        canvas.restore();
    }

    /**
     * Number of color regions that drawColors paints.
     */
    private enum ColorCount {ONE, TWO, THREE, FOUR}
}
