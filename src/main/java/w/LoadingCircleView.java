/*
 * Plays a loading animation in two stages. A first AnimationDrawable runs through a callback
 * driver, and when it ends the view switches to a second AnimationDrawable and starts it. Both
 * come from the inflated layout, as the background and the image. They are removed from the view,
 * so nothing shows until startLoading is called.
 */
package w;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvivel.beautycircle.R;
import com.pf.common.android.animation.AnimationDrawableCallbackDriver;

public class LoadingCircleView extends ImageView {

    /**
     * Reads imageAnimation only when it is called, so it can be declared before the constructor
     * assigns that field.
     */
    private final AnimationDrawableCallbackDriver.OnAnimationEndListener frameListener =
            new AnimationDrawableCallbackDriver.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(AnimationDrawable ignored) {
                    // stop comes first because start does nothing on an AnimationDrawable that is
                    // still running; stopping makes it restart from its first frame.
                    imageAnimation.stop();
                    setImageDrawable(imageAnimation);
                    imageAnimation.start();
                }
            };
    private final AnimationDrawable animation;
    private final AnimationDrawableCallbackDriver animationHelper;
    private final AnimationDrawable imageAnimation;

    public LoadingCircleView(final Context context) {
        this(context, null);
    }

    public LoadingCircleView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCircleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Capture the inflated drawables before clearing them from the view
        this.animation = (AnimationDrawable) getBackground();
        this.animationHelper = new AnimationDrawableCallbackDriver(this.animation);
        this.imageAnimation = (AnimationDrawable) getDrawable();
        setBackground(null);
        setImageDrawable(null);
    }

    public static LoadingCircleView createLoadingView(Context context, @Nullable ViewGroup container) {
        // The layout's root must be a LoadingCircleView for this cast; it is not attached to
        // container, which only supplies layout parameters.
        return (LoadingCircleView)LayoutInflater.from(context).inflate(R.layout.loading_indicator, container, false);
    }

    public void startLoading() {
        setImageDrawable(animation);
        // Both animations are stopped so that a repeated call restarts the sequence from the first
        // stage.
        imageAnimation.stop();
        animation.stop();
        animationHelper.start(frameListener);
    }


}
