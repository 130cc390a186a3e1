/*
 * Draws outlined text by running the TextView drawing twice per frame: first with a stroked paint
 * in the outline color, then with a filled paint in the normal text colors. The invalidate
 * override ignores redraw requests while drawingOutline is true. This keeps the color swaps inside
 * onDraw from scheduling another frame.
 */
package w;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pf.common.res.R;

public class OutlineTextView extends AppCompatTextView {
    /**
     * True only while onDraw is swapping paint styles and colors.
     */
    private boolean drawingOutline;
    private int outlineColor;
    private ColorStateList originalTextColors;

    public OutlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Captured again before each outline pass, so the fill pass can restore the real text
        // colors each time.
        originalTextColors = getTextColors();

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);

        outlineColor = attributes.getColor(R.styleable.OutlineTextView_outlineColor, Color.TRANSPARENT);
        setOutlineStrokeWidth(attributes.getDimensionPixelSize(R.styleable.OutlineTextView_outlineWidth, 0));

        attributes.recycle();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        invalidate();
    }

    public void setOutlineWidth(float width) {
        setOutlineStrokeWidth(width);
        invalidate();
    }

    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }

    private void setOutlineStrokeWidth(float width) {
        // The stroke is centred on the glyph edges, so a width w reaches about w plus half a pixel
        // beyond them. For example, 3 px gives a 7 px stroke, and the fill pass that follows
        // covers its inner half.
        getPaint().setStrokeWidth(width * 2.f + 1.f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawingOutline = true;

        originalTextColors = getTextColors();
        getPaint().setStyle(Paint.Style.STROKE);
        // setTextColor can request a redraw; the invalidate override ignores it while
        // drawingOutline is set.
        setTextColor(outlineColor);
        super.onDraw(canvas);

        //draw the inner text
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(originalTextColors);
        super.onDraw(canvas);

        // Cleared after both passes, so later invalidate calls go through again.
        drawingOutline = false;
    }
}
