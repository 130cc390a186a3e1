package com.pf.common.view.particle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.View;

import com.pf.common.collect.Preconditions;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The particle system. Particles are animated with computed on the sepatate thread,
 * the {@link #createLooper()}, and drawn on the main thread.
 *
 */
public final class ParticleSystem {
    public static interface UpdateListener {

        /**
         * Called when a particle is updated.
         * This will be called on the looper thread.
         *
         * @param particleSystem particle system
         */
        @WorkerThread
        void onUpdate(ParticleSystem particleSystem);

        static final class ViewInvalidatorFactory {

            public static UpdateListener ofView(final View view) {
                return new UpdateListener() {

                    @Override
                    public void onUpdate(ParticleSystem particleSystem) {
                        view.postInvalidate();
                    }
                };
            }
        }
    }

    private int width;
    private int height;
    private UpdateListener updater;
    /**
     * Coalesces frames: at most one updateRunnable is queued at a time, however many animators
     * tick before it runs.
     */
    private boolean updatePending;

    /** The list of particles */
    private final Collection<ParticleAnimation> particles = new CopyOnWriteArrayList<>();
    private final Handler handler;

    private final Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            // Cleared before notifying, so a frame arriving during or after onUpdate queues a
            // fresh update.
            updatePending = false;
            if (updater != null) {
                updater.onUpdate(ParticleSystem.this);
            }
        }
    };

    /** The thread where the animations are computed within */
    private static class ThreadHolder {
        /**
         * Created and started on the first call to createLooper and never quit. Every system built
         * with the default constructor shares it.
         */
        private static final HandlerThread thread = new HandlerThread("ParticleSystem");
        static {
            thread.start();
        }
    }

    @SuppressLint("HandlerLeak")
    private class ParticleHandler extends Handler {

        public ParticleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // What 1, 2 and 3 do: 1 cancels, 2 ends and 3 resizes. Cancel and end make each
            // started animator fire onAnimationEnd, which removes the particle and calls onEnd.
            // The copy-on-write iteration is not disturbed by those removals.
            switch (msg.what) {
                case 1: {
                    // Cancel
                    for (ParticleAnimation v : particles) {
                        v.animator.cancel();
                    }
                    clearAll();
                    break;
                }
                case 2: {
                    // End
                    for (ParticleAnimation v : particles) {
                        v.animator.end();
                    }
                    clearAll();
                    break;
                }
                case 3: {
                    // The size travels in the message, so the values at send time are applied.
                    int width = msg.arg1;
                    int height = msg.arg2;
                    for (ParticleAnimation v : particles) {
                        v.particle.setSize(width, height);
                    }
                    break;
                }
            }
        }
    }

    private class ParticleAnimation extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener, Runnable {
        final ValueAnimator animator;
        final Particle particle;

        ParticleAnimation(Particle particle) {
            // This runs on the caller's thread, so a null particle, a null animator or an
            // already-started animator fails inside addParticle itself.
            final ValueAnimator valueAnimator = Preconditions.checkNotNull(Preconditions.checkNotNull(particle, "particle == null").createAnimator());
            if (valueAnimator.isStarted()) {
                throw new IllegalArgumentException("valueAnimator is started already.");
            }

            this.animator = valueAnimator;
            this.particle = particle;
            // Uses the size last set, even if the resize message has not been handled yet.
            particle.setSize(width, height);
            valueAnimator.addListener(this);
            valueAnimator.addUpdateListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            particles.remove(this);
            particle.onEnd();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            particle.onAnimationUpdate(animation);
            if (!updatePending) {
                // Animator callbacks run on the compute looper, so updatePending is only read and
                // written there.
                handler.post(updateRunnable);
                updatePending = true;
            }
        }

        @Override
        public void run() {
            // The particle joins the list only once started, so draw never sees one still waiting
            // for its delay.
            particle.setSize(width, height);
            animator.start();
            particles.add(this);
        }
    }

    public ParticleSystem(@NonNull Looper computeLooper) {
        Preconditions.checkNotNull(computeLooper, "computeLooper == null");
        // Allowed; it is only logged.
        if (computeLooper == Looper.getMainLooper()) {
            Log.debug("ParticleSystem", "Computing inside main thread may result in bad performance.");
        }
        handler = new ParticleHandler(computeLooper);
    }

    public ParticleSystem() {
        this(createLooper());
    }

    /**
     * Sets the size of the system.
     * The default size of the system is 0x0.
     */
    public void setSize(int width, int height) {
        // The size is stored at once, and the resize is sent only on a change. It goes to the
        // front of the queue so it is applied before queued particle starts.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            handler.sendMessageAtFrontOfQueue(
                    handler.obtainMessage(3, this.width, this.height));
        }
    }

    /**
     * Sets the update listener, which should decides what to do when particles are updated.
     *
     * @param updater from where we can get called back whenever a particle is updated.
     */
    public void setUpdater(UpdateListener updater) {
        this.updater = updater;
    }

    /**
     * Adds a particle to the system.
     *
     * @param particle particle to add
     */
    public void addParticle(Particle particle, long delayMillis) {
        // Even with a delay of 0, the particle starts later, on the compute thread.
        handler.postDelayed(
                new ParticleAnimation(particle), delayMillis);
    }

    /**
     * Draws this particle system on the given {@code canvas} with {@code paint}.
     *
     * @param canvas canvas to which this system is drawn
     * @param paint paint which will be used in drawing
     */
    public void draw(Canvas canvas, @Nullable Paint paint) {
        // Runs on the main thread while the compute thread adds and removes particles; the
        // copy-on-write list gives this loop a snapshot.
        for (ParticleAnimation v : particles) {
            v.particle.draw(canvas, paint);
        }
    }

    public void cancel() {
        // Asynchronous: particles stop when the compute thread handles the message.
        handler.sendEmptyMessage(1);
    }

    private void clearAll() {
        particles.clear();
        // Drops every queued message and runnable on this handler. That includes particles still
        // waiting for their delay, which never start and get no onEnd.
        handler.removeCallbacksAndMessages(null);
        updatePending = false;
    }

    /**
     * Returns the looper of the shared thread on which this system computes
     * the particles
     */
    public static Looper createLooper() {
        return ThreadHolder.thread.getLooper();
    }
}
