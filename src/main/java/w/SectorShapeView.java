package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows its bitmap, scaled to the view, only inside a sector that starts at the top and sweeps
 * clockwise by the set angle: 0 shows nothing, 360 all of it.
 */
public class SectorShapeView extends View {
    private final Path sector = new Path();
    private final RectF bounds = new RectF();
    private Bitmap bitmap;
    private float angle;

    public SectorShapeView(Context context) {
        super(context);
    }

    public SectorShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectorShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SectorShapeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** The sweep in degrees, kept within 0 to 360. */
    public void setAngle(float angle) {
        this.angle = Math.max(0f, Math.min(360f, angle));
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || angle <= 0f) {
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        sector.reset();
        if (angle >= 360f) {
            sector.addOval(bounds, Path.Direction.CW);
        } else {
            sector.moveTo(bounds.centerX(), bounds.centerY());
            sector.arcTo(bounds, -90f, angle);
            sector.close();
        }
        canvas.save();
        canvas.clipPath(sector);
        canvas.drawBitmap(bitmap, null, bounds, null);
        canvas.restore();
    }
}
