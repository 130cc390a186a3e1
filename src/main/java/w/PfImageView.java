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
 * An image view that also shows images from the network: an http(s) URI is loaded by Glide, any
 * other goes to ImageView; loadImage loads any URI through Glide. The loading listener hears how
 * each Glide load ends.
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

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            loadImage(uri, null, 0);
        } else {
            super.setImageURI(uri);
        }
    }

    /**
     * Shows the placeholder until the image is loaded; a size above 0 loads the image to fit
     * within that many pixels on each side.
     */
    public void loadImage(Uri uri, @Nullable Drawable placeholder, int size) {
        RequestOptions options = new RequestOptions().placeholder(placeholder);
        if (size > 0) {
            options = options.override(size);
        }
        Glide.with(getContext()).asBitmap().load(uri).apply(options).listener(imageLoadingListener).into(this);
    }
}
