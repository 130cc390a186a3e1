/*
 * A particle for one gift bitmap, built through create, that rises from near the lower right of
 * its parent with a wider sway and a longer life than the like particle, fading as it goes.
 * setSize fixes the start point and sway width. createAnimator runs linearly for 5 to 11 seconds
 * and decrements FlyingHeartUnit.particleCount when it ends. transform positions the particle and
 * sets its alpha, and draw paints the bitmap with the particle's own paint.
 */
package ycl.livecore.pages.live.flyingheart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.pf.common.view.Interpolators;
import com.pf.common.view.particle.MatrixParticle;

import java.util.Random;

class GiftParticle extends MatrixParticle {

    private static final Random RANDOM = new Random();
    private static final Interpolator INTERPOLATOR = Interpolators.accelerate;

    private Bitmap bitmap;
    /**
     * Both fall in [0, 1): speedFactor scales the sway width and phase shifts the cosine.
     */
    private final float speedFactor = RANDOM.nextFloat();
    private final double phase = RANDOM.nextDouble();

    private float startX, startY, driftAmplitude;
    private final Paint paint = new Paint();

    private GiftParticle(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static GiftParticle create(Bitmap bitmap) {
        return new GiftParticle(bitmap);
    }

    @Override
    public void setSize(int parentWidth, int parentHeight) {
        super.setSize(parentWidth, parentHeight);

        // Example: a 1000x2000 parent gives a start of (800, 1700), and a speedFactor of 0.5 gives
        // a 100 px sway.
        startX = .8f * parentWidth;
        startY = .85f * parentHeight;
        driftAmplitude = speedFactor * parentWidth * .2f;
    }

    @Override
    public ValueAnimator createAnimator() {
        // nextInt(6001) yields 0 to 6000, so the duration is 5000 to 11000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(5000 + RANDOM.nextInt(6001));
        animator.setInterpolator(Interpolators.linear);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Also runs on cancel, because ValueAnimator.cancel fires onAnimationEnd.
                FlyingHeartUnit.particleCount--;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animator;
    }

    @Override
    protected void transform(ValueAnimator animator, Matrix matrix) {
        final float fraction = animator.getAnimatedFraction();
        // The sway period is 4000 ms of play time; y falls linearly from startY to 0 as the
        // fraction goes from 0 to 1.
        matrix.setTranslate(
                startX + driftAmplitude * (float) Math.cos((animator.getCurrentPlayTime() / 2000d + phase) * Math.PI),
                startY * (1 - fraction));

        final int alpha = Math.round(255F * (1 - INTERPOLATOR.getInterpolation(fraction)));
        paint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas, @Nullable Paint paint) {
        // Uses the particle's own paint so the alpha from transform applies; the parameter is
        // ignored.
        canvas.drawBitmap(bitmap, getMatrix(), this.paint);
    }

}
