/*
 * A particle that rises from near the lower right of its parent, swaying sideways and fading out.
 * Its bitmap comes from the static bitmaps list when that list has entries, otherwise from a
 * randomly picked HeartImage decoded from resources through a per-particle cache. setSize fixes
 * the start point and the sway width. createAnimator gives a linear run of 3 to 6 seconds that
 * decrements FlyingHeartUnit.particleCount when it ends. transform sets the matrix and the paint
 * alpha that draw then uses.
 */
package ycl.livecore.pages.live.flyingheart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.animation.Interpolator;

import com.pf.common.cache.BitmapCache;
import com.pf.common.cache.WeakLazy;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.view.Interpolators;
import com.pf.common.view.particle.MatrixParticle;

import java.util.ArrayList;
import java.util.Random;

import app.daltarex.DaltaRex;
import app.daltarex.R;

public class CloudFlyingLikeParticle extends MatrixParticle {

    /**
     * Static and shared by every particle; when it has entries, pickBitmap takes from it instead
     * of HeartImage.
     */
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private static final Random random = new Random();
    private static final Interpolator interpolator = Interpolators.accelerate;

    private enum HeartImage {
        PINK(R.drawable.daltarex_live_like),
        BL(R.drawable.daltarex_btn_ycl_like_bl),
        P(R.drawable.daltarex_btn_ycl_like_p),
        Y(R.drawable.daltarex_btn_ycl_like_y),
        BEAR(R.drawable.daltarex_gift_bear),
        ICECREAM(R.drawable.daltarex_gift_icecrem),
        LIPSTICK(R.drawable.daltarex_gift_lipstick),
        RAINBOW_SHOE(R.drawable.daltarex_gift_rainbow_shoe),
        RAINBOW_UNICORN(R.drawable.daltarex_gift_rainbow_unicorn),
        SHOE(R.drawable.daltarex_gift_shoe),
        STRAWBERRY(R.drawable.daltarex_gift_strawberry);

        // "Brand" mode only picks among the first four heart images
        static HeartImage random() {
            // With brand "Brand" and a non-null list, the index is 0 to 3 (PINK, BL, P, Y);
            // otherwise it is any of the 11 values.
            int index = "Brand".equals(FlyingHeartUnit.deviceBrand) && bitmaps != null ? random.nextInt(4) : random.nextInt(values().length);
            return values()[index];
        }

        final @DrawableRes
        int id;
        /**
         * Decoded on demand by create() from the drawable id, using the app context's resources
         * and Bitmaps.decodeOptions.
         */
        private final WeakLazy<Bitmap> mBitmap = new WeakLazy<Bitmap>() {
            @Override
            protected Bitmap create() throws Throwable {
                return decodeBitmap();
            }

            protected Bitmap decodeBitmap() throws Throwable {
                return BitmapFactory.decodeResource(DaltaRex.getContext().getResources(), id, Bitmaps.decodeOptions);
            }
        };

        HeartImage(int id) {
            this.id = id;
        }

        public Bitmap getBitmap() {
            return mBitmap.get();
        }
    }

    /**
     * An instance field, so each particle builds its own cache of capacity 256; on a miss it asks
     * the enum for its bitmap.
     */
    private final BitmapCache<HeartImage> imageCache = new BitmapCache<HeartImage>(256, "CloudFlyingLikeParticle") {

        @Override
        protected Bitmap create(HeartImage heartImage) {
            return toBitmap(heartImage);
        }

        protected Bitmap toBitmap(HeartImage heartImage) {
            return heartImage.getBitmap();
        }
    };

    private Bitmap bitmap;
    /**
     * Both fall in [0, 1): speedFactor scales the sway width and phase shifts the cosine.
     */
    private final float speedFactor = random.nextFloat();
    private final double phase = random.nextDouble();
    private float startX, startY, driftAmplitude;
    private final Paint paint = new Paint();

    CloudFlyingLikeParticle() {
        pickBitmap();
    }

    public void pickBitmap() {
        if (!CollectionUtils.isNullOrEmpty(bitmaps)) {
            int index = random.nextInt(bitmaps.size());
            bitmap = bitmaps.get(index);
        } else {
            bitmap = imageCache.get(HeartImage.random());
        }
    }

    @Override
    public void setSize(int parentWidth, int parentHeight) {
        super.setSize(parentWidth, parentHeight);

        // Example: a 1000x2000 parent gives a start of (880, 1700), and a speedFactor of 0.5 gives
        // a 25 px sway.
        startX = 0.88F * parentWidth;
        startY = 0.85F * parentHeight;
        driftAmplitude = speedFactor * parentWidth * 0.05F;
    }

    @Override
    public ValueAnimator createAnimator() {
        // nextInt(3001) yields 0 to 3000, so the duration is 3000 to 6000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(3000 + random.nextInt(3001));
        animator.setInterpolator(Interpolators.linear);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // ValueAnimator.cancel also fires onAnimationEnd, so a cancelled particle
                // decrements the count too.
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
        // The cosine argument advances by pi every 2000 ms of play time, giving a 4000 ms sway
        // period; for example, phase 0 at 1000 ms gives cos(pi/2) = 0 and x = startX. y falls
        // linearly from startY to 0.
        matrix.setTranslate(
                startX + driftAmplitude * (float) Math.cos((animator.getCurrentPlayTime() / 2000d + phase) * Math.PI),
                startY * (1 - fraction));

        // Alpha is 255 times one minus the interpolated fraction; draw uses this paint.
        final int alpha = Math.round(255F * (1 - interpolator.getInterpolation(fraction)));
        paint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas, @Nullable Paint paint) {
        // Draws with the particle's own paint and ignores the parameter, so the alpha set in
        // transform applies.
        canvas.drawBitmap(bitmap, getMatrix(), this.paint);
    }
}
