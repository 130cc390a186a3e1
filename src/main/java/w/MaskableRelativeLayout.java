/*
 * Shapes the children's drawing with a mask drawable read from layout attributes. The mask is
 * resized to the view in onSizeChanged and drawn before the children in dispatchDraw. The children
 * are then composited over it, so they show only where the mask has coverage. Without a mask
 * attribute the layout draws like a plain RelativeLayout.
 */
package w;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pf.common.res.R;

/**
 * A relative layout that clips its own drawing using a mask.
 *
 * @attr ref R.styleable#MaskableLayout_mask
 */
@Deprecated
public class MaskableRelativeLayout extends RelativeLayout {
    /**
     * Set only from the MaskableLayout_mask attribute, and null when that attribute is absent.
     */
    private Drawable mask;
    private Paint maskPaint;

    public MaskableRelativeLayout(final Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MaskableRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MaskableRelativeLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(final Context context, final AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskableLayout, defStyleAttr, 0);
            this.mask = a.getDrawable(R.styleable.MaskableLayout_mask);
            a.recycle();

            // Done only when attributes are present; a mask can come only from attributes, so
            // views built without them never need this layer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN keeps the layer's pixels only where the destination already has alpha, and scales
        // them by that alpha.
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.mask != null) {
            this.mask.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        if (this.mask == null) {
            super.dispatchDraw(canvas);
        } else {
            // The mask goes on the canvas first so it is the destination when the layer is merged
            // back on restore. Where the children are transparent the mask is cleared too, so the
            // mask's own colors never show.
            this.mask.draw(canvas);
            canvas.saveLayer(0, 0, getWidth(), getHeight(), this.maskPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }
}
