package com.pf.common.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.weakref.collect.map.WeakHashMap;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Helper class to throttle user inputs
 */
public final class Throttler {

    private static final long DEFAULT_TIMEOUT_MS = 400;

    /**
     * Weak keys, so tracked views can be collected while they are still in these sets.
     */
    private final Set<View> mThrottledViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    /**
     * Holds only the views this class disabled itself. resetViews re-enables exactly these and
     * leaves views disabled elsewhere untouched.
     */
    private final Set<View> mDisabledViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * Shared by all listeners. It is set by the event that opens a throttle window and kept until
     * the reset.
     */
    private long mTimeoutMs = DEFAULT_TIMEOUT_MS;
    private boolean mIsPending;
    /**
     * Number of open nested throttles, such as seek bar drags. While it is above zero, no reset is
     * scheduled.
     */
    private int mActiveCount;
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is the only message used; it ends the throttle window.
                case 1:
                    resetViews();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * @see {@link #throttleClick(long, TimeUnit, OnClickListener)}, passes in {@link #DEFAULT_TIMEOUT_MS} as timeout
     */
    public OnClickListener throttleClick(OnClickListener listener) {
        return throttleClick(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS, listener);
    }
    /**
     * Wraps a {@link OnClickListener} with a throttle click behavior.
     * <p>
     * Internally, this method registers a click listener for every click events, once the events
     * have been dispatched to listener, all other view that supports click will be disabled to prevent
     * triggered the listener again. The control will be returned in <code>timeout</code> millis.
     * </p>
     */
    public OnClickListener throttleClick(long timeout, TimeUnit unit, OnClickListener listener) {
        return new ThrottledClickListener(listener, unit.toMillis(timeout));
    }

    /**
     * @see {@link #throttleLongClick(long, TimeUnit, OnLongClickListener)}, pass in {@link #DEFAULT_TIMEOUT_MS} as timeout
     */
    public OnLongClickListener throttleLongClick(OnLongClickListener listener) {
        return throttleLongClick(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS, listener);
    }

    /**
     * Wraps a {@link OnLongClickListener} with a throttle click behavior.
     * <p>
     * Internally, this method registers a click listener for every click events, once the events
     * have been dispatched to listener, all other view that supports click will be disabled to prevent
     * triggered the listener again. The control will be returned in <code>timeout</code> millis.
     * </p>
     */
    public OnLongClickListener throttleLongClick(long timeout, TimeUnit unit, OnLongClickListener listener) {
        return new ThrottledLongClickListener(listener, unit.toMillis(timeout));
    }

    /**
     * @see {@link #throttleItemClick(long, TimeUnit, OnItemClickListener)}, passes in {@link #DEFAULT_TIMEOUT_MS} as timeout
     */
    public OnItemClickListener throttleItemClick(OnItemClickListener listener) {
        return throttleItemClick(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS, listener);
    }

    /**
     * Wraps a {@link OnItemClickListener} with a throttle click behavior.
     * <p>
     * Internally, this method registers a click listener for every click events, once the events
     * have been dispatched to listener, all other view that supports click will be disabled to prevent
     * triggered the listener again. The control will be returned in <code>timeout</code> millis.
     * </p>
     */
    public OnItemClickListener throttleItemClick(long timeout, TimeUnit unit, OnItemClickListener listener) {
        return new ThrottledItemClickListener(listener, unit.toMillis(timeout));
    }

    public Widgets.AdapterView.OnItemClickListener throttleWrappedItemClick(Widgets.AdapterView.OnItemClickListener listener) {
        return throttleWrappedItemClick(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS, listener);
    }

    /**
     * Similar to {@link #throttleItemClick(long, TimeUnit, OnItemClickListener)}, but for <code>Widgets.AdapterView.OnItemClickListener</code>
     */
    public Widgets.AdapterView.OnItemClickListener throttleWrappedItemClick(long timeout, TimeUnit unit, Widgets.AdapterView.OnItemClickListener listener) {
        return new ThrottledWrappedItemClickListener(listener, unit.toMillis(timeout));
    }


    /**
     * @see {@link #throttleSeekBar(SeekBar, long, TimeUnit, OnSeekBarChangeListener)}, passes in {@link #DEFAULT_TIMEOUT_MS} as timeout
     */
    public void throttleSeekBar(SeekBar target, OnSeekBarChangeListener listener) {
        throttleSeekBar(target, DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS, listener);
    }

    /**
     * Wraps a {@link OnSeekBarChangeListener} with a throttle click behavior.
     * <p>
     * Internally, this method registers a click listener for every click events, once the events
     * have been dispatched to listener, all other view that supports click will be disabled to prevent
     * triggered the listener again. The control will be returned in <code>timeout</code> millis.
     * </p>
     */
    public void throttleSeekBar(SeekBar target, long timeout, TimeUnit unit, OnSeekBarChangeListener listener) {
        target.setOnSeekBarChangeListener(new ThrottledSeekBarListener(listener, unit.toMillis(timeout)));
        // Tracking the seek bar lets events from other throttled listeners disable it.
        track(target);
    }

    public boolean isPending() {
        return mIsPending;
    }

    /**
     * Start a throttle use the last timeout
     */
    @UiThread
    public void startThrottle() {
        // The source is null, so every tracked view is disabled and none is exempted.
        scheduleReset(null);
    }

    /**
     * Try to enter throttle state. If you called this on an main state, timeout will <b>be reset</b> to <code>timeout</code>
     *
     * @return true if already in throttle state, false otherwise
     */
    @UiThread
    public boolean tryThrottle(long timeout, TimeUnit unit, @Nullable View source) {
        return tryEnter(unit.toMillis(timeout), source);
    }

    /**
     * Tells the throttle about a target. If you throttle is already in throttle state, calling this will disable the target
     */
    public void track(View target) {
        if (target == null) {
            return;
        }

        // Throttled listeners disable only views passed here. Other views stay clickable during a
        // window.
        mThrottledViews.add(target);

        if (mIsPending) {
            disableView(target);
        }
    }

    private void beginThrottle(@Nullable View source) {
        // Other views are disabled only when the window opens. The source stays enabled so its
        // listener still receives events.
        if (!mIsPending) {
            disableOthers(source);
        }

        mIsPending = true; // enable pending mode
        // Cancels any pending reset so the window restarts from now instead of ending early.
        mHandler.removeMessages(1); // no need to reset when in pending state
    }

    private void scheduleReset(@Nullable View source) {
        beginThrottle(source);

        // While a nested throttle is open, the reset waits for endNested.
        if (mActiveCount == 0) {
            mHandler.sendEmptyMessageDelayed(1, mTimeoutMs);
        }
    }

    private void beginNested(@Nullable View source) {
        mActiveCount++;
        beginThrottle(source);
    }

    private void endNested() {
        // Ignores an end that has no matching begin.
        if (mActiveCount <= 0) { // this shouldn't happen
            return;
        }

        mActiveCount--;

        if (mActiveCount == 0) {
            // Once the last nested throttle closes, the reset comes a full timeout later.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1, mTimeoutMs);
        }
    }

    private boolean tryEnter(long timeout, @Nullable View source) {
        // Read before scheduleReset sets the flag, so the first event of a window returns false.
        boolean isPending = mIsPending;

        if (!isPending) {
            // The timeout is taken only from the event that opens the window. Events inside the
            // window keep that timeout.
            mTimeoutMs = timeout; // reset to new timeout
        }

        // Every event, even a dropped one, restarts the timer, so repeated taps keep the window
        // open. Example: with a 400 ms timeout and taps at 0, 300 and 600 ms, only the first tap
        // goes through, and the views are re-enabled at 1000 ms.
        scheduleReset(source); // always reset timeout

        return isPending;
    }

    private void disableOthers(View source) {
        for (View v : mThrottledViews) {
            if (v != source) {
                disableView(v);
            }
        }
    }

    private void disableView(View v) {
        // Views that are already disabled are not recorded, so the reset never enables a view this
        // class did not disable.
        if (v == null || !v.isEnabled()) {
            return;
        }

        v.setEnabled(false);

        mDisabledViews.add(v);
    }

    private void resetViews() {
        for (View v : mDisabledViews) {
            v.setEnabled(true);
        }

        mDisabledViews.clear();
        // Cleared after re-enabling the views, so the next event opens a new window.
        mIsPending = false;
    }

    private class ThrottledListener<T> {
        final T mListener;
        /**
         * Per-listener timeout. It becomes the shared timeout only when this listener opens a
         * window.
         */
        final long mTimeoutMs;

        ThrottledListener(T listener, long timeoutMs) {
            mListener = listener;
            mTimeoutMs = timeoutMs;
        }

        boolean shouldSkip(View source) {
            // Also opens or extends the window. True means a window was already open and the event
            // must be dropped.
            return tryEnter(mTimeoutMs, source);// throttle for the given timeout
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ThrottledListener [mListener=");
            builder.append(mListener);
            builder.append(", mTimeoutMs=");
            builder.append(mTimeoutMs);
            builder.append("]");
            return builder.toString();
        }

    }

    private class ThrottledClickListener extends ThrottledListener<OnClickListener> implements
    OnClickListener {

        ThrottledClickListener(OnClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onClick(View v) {
            if (shouldSkip(v)) {
                return;
            }

            mListener.onClick(v);
            // Restarts the timer after the listener returns, so time spent in the listener does
            // not shorten the window.
            scheduleReset(v);
        }
    }

    private class ThrottledLongClickListener extends ThrottledListener<OnLongClickListener>
    implements OnLongClickListener {

        ThrottledLongClickListener(OnLongClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public boolean onLongClick(View v) {
            if (shouldSkip(v)) {
                // A dropped long click returns false, so it is not reported as consumed.
                return false;
            }

            boolean result = mListener.onLongClick(v);
            scheduleReset(v);
            return result;
        }
    }

    private class ThrottledItemClickListener extends ThrottledListener<OnItemClickListener> implements
    OnItemClickListener {

        ThrottledItemClickListener(OnItemClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (shouldSkip(view)) {
                return;
            }

            mListener.onItemClick(parent, view, position, id);
            scheduleReset(view);
        }

    }

    private class ThrottledWrappedItemClickListener extends ThrottledListener<Widgets.AdapterView.OnItemClickListener>
    implements Widgets.AdapterView.OnItemClickListener {

        ThrottledWrappedItemClickListener(Widgets.AdapterView.OnItemClickListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onItemClick(Widgets.AdapterView<?> parent, View view, int position, long id) {
            if (shouldSkip(view)) {
                return;
            }

            mListener.onItemClick(parent, view, position, id);
            scheduleReset(view);
        }
    }

    private class ThrottledSeekBarListener extends ThrottledListener<OnSeekBarChangeListener> implements
    OnSeekBarChangeListener {

        private boolean mSkipTouch;

        ThrottledSeekBarListener(OnSeekBarChangeListener listener, long timeoutMs) {
            super(listener, timeoutMs);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // If the start of a drag was dropped, its progress updates are dropped for the whole
            // drag.
            if (!mSkipTouch) {
                mListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mSkipTouch = shouldSkip(seekBar);

            if (!mSkipTouch) {
                // Keeps the window open for the whole drag; no reset is scheduled until endNested.
                beginNested(seekBar);
                mListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!mSkipTouch) {
                mListener.onStopTrackingTouch(seekBar);
            } else {
                mSkipTouch = false;
            }

            endNested();

            // The seek bar was exempt as the source. Disabling it now blocks it until the reset,
            // like the other tracked views.
            disableView(seekBar);
        }
    }

    /**
     * Interface for object who carries a throttler
     */
    public interface ThrottlerProvider {
        /**
         * Gets the internal throttle
         */
        Throttler getThrottler();
    }
}
