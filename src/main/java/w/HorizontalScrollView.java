package w;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The widget package's horizontal scroll view, which its strips extend.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
