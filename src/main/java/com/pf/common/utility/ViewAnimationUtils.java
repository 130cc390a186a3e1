package com.pf.common.utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Ready-made animations of views: fades in and out, and a hint that pops in.
 */
public final class ViewAnimationUtils {
    private static final long FADE_MILLIS = 300L;

    private ViewAnimationUtils() {
    }

    public static Animation createDefaultFadeIn() {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_MILLIS);
        return animation;
    }

    public static Animation createFadeOut() {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_MILLIS);
        return animation;
    }

    /**
     * Grows the view from half size to full size while it fades in, over the duration.
     */
    public static Animator createScaleFadeAnimator(View view, long durationMillis) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        set.setDuration(durationMillis);
        return set;
    }
}
