package w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line label drawn centred in a fill colour over an outline in a stroke colour, so it reads
 * on any background. A height ratio sizes the text to that part of the view's height.
 */
public class StrokeTextView extends TextView {
    private int fillColor;
    private int strokeColor;
    private float textHeightRatio;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillColor = getCurrentTextColor();
        strokeColor = fillColor;
    }

    public void setTextFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setTextStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setTextHeightRatio(float ratio) {
        textHeightRatio = ratio;
        applyTextHeight(getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTextHeight(h);
    }

    private void applyTextHeight(int height) {
        if (textHeightRatio > 0 && height > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textHeightRatio);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        String text = getText().toString();
        paint.setTextAlign(Paint.Align.CENTER);
        float x = getWidth() / 2f;
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 8);
        paint.setColor(strokeColor);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawText(text, x, y, paint);
    }
}
