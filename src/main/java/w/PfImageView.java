package w;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An image view that also shows images from the network: an http(s) URI is loaded by Glide, any
 * other goes to ImageView.
 */
public class PfImageView extends ImageView {

    public PfImageView(Context context) {
        super(context);
    }

    public PfImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            Glide.with(getContext()).load(uri).into(this);
        } else {
            super.setImageURI(uri);
        }
    }
}
