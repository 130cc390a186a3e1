/*
 * Reports when a one-shot AnimationDrawable finishes by installing itself as the drawable's
 * callback. It forwards invalidate and scheduling requests to whatever callback was there before.
 * On each invalidation it checks whether the last frame is showing. The first time it is after
 * start, it posts the listener to the main thread, delayed by the last frame's duration.
 */
package com.pf.common.android.animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * A helper that reports the end of a one-shot AnimationDrawable.
 * Sample code:
 * <code>
 *   AnimationDrawable drawable;
 *   AnimationDrawableCallbackDriver driver = new AnimationDrawableCallbackDriver(drawable);
 *   driver.start(new AnimationDrawableCallbackDriver.OnAnimationEndListener() {
 *      public void onAnimationEnd(AnimationDrawable drawable) {
 *          // Do something
 *      }
 *   });
 * </code>
 */
public class AnimationDrawableCallbackDriver implements Drawable.Callback {
    /**
     * One main-looper handler shared by all instances, so end notifications run on the main
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final AnimationDrawable drawable;
    /**
     * Set by start when the drawable already sits on its last frame, so invalidations of that
     * frame are ignored until a different frame is shown, which clears it.
     */
    private boolean lastFrameShown;
    private Drawable.Callback delegate;
    private OnAnimationEndListener listener;

    public AnimationDrawableCallbackDriver(AnimationDrawable drawable) {
        this.drawable = drawable;
        // The previous callback is kept as delegate so drawing and frame scheduling still reach
        // it.
        delegate = this.drawable.getCallback();
        this.drawable.setCallback(this);
    }

    public void start(OnAnimationEndListener listener) {
        if (!drawable.isOneShot()) {
            throw new IllegalStateException("The AnimationDrawable is not single shot.");
        }
        if (drawable.isRunning()) {
            throw new IllegalStateException("The AnimationDrawable has been started.");
        }
        // Another callback may have been set since construction; rehooking puts this driver back
        // as the callback and keeps the newer one as delegate.
        rehookCallback();

        drawable.start();
        this.listener = listener;
        lastFrameShown = isOnLastFrame();
    }

    private void rehookCallback() {
        Drawable.Callback currentCallback = drawable.getCallback();
        if (currentCallback != this) {
            if (currentCallback instanceof AnimationDrawableCallbackDriver) {
                throw new IllegalStateException("You cannot hook multiple AnimationDrawableCallback.Driver to same AnimationDrawable.");
            }
            delegate = currentCallback;
            drawable.setCallback(this);
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (delegate != null) {
            delegate.invalidateDrawable(who);
        }
        if (isOnLastFrame()) {
            if (!lastFrameShown && listener != null) {
                // Notify once the last frame's duration has elapsed
                final OnAnimationEndListener endListener = listener;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endListener.onAnimationEnd(drawable);
                    }
                }, drawable.getDuration(drawable.getNumberOfFrames() - 1));
                // Notify only once per start
                listener = null;
            }
        } else {
            lastFrameShown = false;
        }
    }

    private boolean isOnLastFrame() {
        return drawable.getCurrent() == drawable.getFrame(drawable.getNumberOfFrames() - 1);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Frame advancing depends on these scheduling requests; with no delegate they are dropped.
        if (delegate != null) {
            delegate.scheduleDrawable(who, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (delegate != null) {
            delegate.unscheduleDrawable(who, what);
        }
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(AnimationDrawable drawable);
    }
}
