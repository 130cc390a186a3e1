package com.pf.common.view.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class ParticleViewTest {
    /** Rises from the middle of the view, like the app's flying hearts. */
    static class RisingParticle extends MatrixParticle {
        final List<String> drawnAt = new ArrayList<>();
        boolean ended;

        @Override
        public ValueAnimator createAnimator() {
            return ValueAnimator.ofFloat(0, 1).setDuration(1000);
        }

        @Override
        protected void transform(ValueAnimator animator, Matrix dest) {
            dest.setTranslate(width / 2f, height * (1 - (Float) animator.getAnimatedValue()));
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            float[] values = new float[9];
            getMatrix().getValues(values);
            drawnAt.add(values[Matrix.MTRANS_X] + "," + values[Matrix.MTRANS_Y]);
        }

        @Override
        public void onEnd() {
            ended = true;
        }
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(ParticleSystem.createLooper()).idle();
    }

    @Test
    public void drawsStartedParticlesUntilTheViewIsDetached() {
        ShadowChoreographer.setPaused(true); // animation frames wait for the test's clock
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        ParticleView view = new ParticleView(activity);
        root.addView(view);
        activity.setContentView(root);
        view.layout(0, 0, 400, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        RisingParticle particle = new RisingParticle();

        view.addParticle(particle, 50);
        advance(20);
        view.draw(canvas);
        assertEquals(0, particle.drawnAt.size()); // still waiting for its delay

        advance(40);
        view.draw(canvas);
        // The window laid the view out again before the particle started; it uses that size.
        assertEquals("[" + view.getWidth() / 2f + "," + (float) view.getHeight() + "]", particle.drawnAt.toString());

        root.removeView(view);
        advance(10);
        assertTrue(particle.ended);
        view.draw(canvas);
        assertEquals(1, particle.drawnAt.size());
    }
}
