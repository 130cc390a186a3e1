/*
 * An ImageView that tells a single listener after a bitmap or a background is set, and clears its
 * image drawable when it is removed from a window. setImageDrawable and setImageResource are not
 * overridden here, so changes made through them do not reach the listener.
 */
package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ListenImageView extends ImageView {
    public interface ImageChangeListener {
        void onImageChanged(ImageView imageView);
    }

    /**
     * At most one listener is held; a later set replaces it, and null turns notification off.
     */
    private ImageChangeListener imageChangeListener;

    public ListenImageView(Context context) {
        super(context);
    }

    public ListenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the drawable on detach; this goes through setImageDrawable, so the listener is not
        // told.
        setImageDrawable(null);
    }

    public void setImageChangeListener(ImageChangeListener listener) {
        imageChangeListener = listener;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(this);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The superclass applies the bitmap first, so the listener sees the new image.
        super.setImageBitmap(bm);
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(this);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        if (imageChangeListener != null) {
            imageChangeListener.onImageChanged(this);
        }
    }
}
