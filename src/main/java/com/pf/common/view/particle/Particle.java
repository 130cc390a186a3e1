package com.pf.common.view.particle;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;

/**
 * One particle of a {@link ParticleSystem}: its animator drives onAnimationUpdate on the compute
 * thread, and draw paints the current frame on the main thread.
 */
public interface Particle extends ValueAnimator.AnimatorUpdateListener {
    void setSize(int width, int height);

    /**
     * Called once, by the system, when the particle is added; the animator must not be started.
     */
    ValueAnimator createAnimator();

    void onEnd();

    void draw(Canvas canvas, @Nullable Paint paint);
}
