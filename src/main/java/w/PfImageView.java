package w;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * An image view that loads its image from a uri, on the network or on the device, through Glide;
 * the loading listener hears how each load ends.
 */
public class PfImageView extends ImageView {
    /** Told when a load fails or its image is ready; returning true keeps it from the view. */
    public interface ImageLoadingListener extends RequestListener<Bitmap> {
    }

    @Nullable
    private ImageLoadingListener imageLoadingListener;

    public PfImageView(Context context) {
        super(context);
    }

    public PfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoadingListener(@Nullable ImageLoadingListener listener) {
        imageLoadingListener = listener;
    }

    /** A null uri clears the image. */
    @Override
    public void setImageURI(@Nullable Uri uri) {
        loadImage(uri, null, 0);
    }

    /**
     * Shows the placeholder until the image is loaded; a size above 0 loads the image to fit
     * within that many pixels on each side.
     */
    public void loadImage(@Nullable Uri uri, @Nullable Drawable placeholder, int size) {
        if (uri == null) {
            Glide.with(this).clear(this);
            setImageDrawable(null);
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholder);
        if (size > 0) {
            options = options.override(size);
        }
        Glide.with(this).asBitmap().load(uri).apply(options).listener(imageLoadingListener).into(this);
    }
}
