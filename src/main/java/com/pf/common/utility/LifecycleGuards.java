package com.pf.common.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.collect.Preconditions;
import com.pf.common.guava.CompletionCallback;
import com.pf.common.rx.predicate.Conditions;

import java.lang.ref.WeakReference;

/**
 * Methods to help guard your callbacks.
 */
public class LifecycleGuards {

    /**
     * Create a filter for fragment. During evaluate, if the fragment is not added, the evaluation
     * will return false.
     */
    public static LifecycleCondition forFragment(android.app.Fragment f) {
        // The fragment is held weakly and its activity is not checked. Once the fragment is
        // collected, detached or being removed, the condition evaluates to false.
        return new FragmentGuard(f, false);
    }

    /**
     * Create a filter for support fragment. During evaluate, if the fragment is not add, the
     * evaluation will return false.
     */
    public static LifecycleCondition forSupportFragment(android.support.v4.app.Fragment f) {
        // Works like forFragment, but for support fragments: the fragment is held weakly and its
        // activity is not checked.
        return new SupportFragmentGuard(f, false);
    }

    /**
     * Create a filter for activity. During evaluate, if the activity is finished or activity is
     * destroyed (api 17), the evaluation will return false.
     */
    public static LifecycleCondition forActivity(Activity a) {
        // The activity is held weakly, so the guard never keeps it alive. An activity that has
        // been collected evaluates to false.
        return new ActivityGuard(a);
    }

    /**
     * Create And filter. During evaluate, if all of the provided filters are true, the evaluation will return
     * true.
     */
    public static LifecycleCondition allOf(LifecycleCondition...filters) {
        // The filters are copied once here, so later changes to the passed array have no effect.
        // With no filters the condition is always true.
        final ImmutableList<LifecycleCondition> filterList = ImmutableList.copyOf(filters);
        return new LifecycleCondition() {
            @Override
            public boolean evaluate() {
                for (LifecycleCondition filter : filterList) {
                    // Stops at the first false filter, so later filters are not evaluated.
                    if (!filter.evaluate()) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Wraps the given callback with a filter. And return the wrapped version of the callback
     */
    public static <V> FutureCallback<V> wrapFuture(final LifecycleCondition filter, final FutureCallback<V> callback) {
        // A CompletionCallback needs the terminal wrapper so that onComplete is guarded too and
        // the result still implements CompletionCallback.
        if (callback instanceof CompletionCallback) {
            return wrapCallback(filter, (CompletionCallback)callback);
        } else {
            return new GuardedFutureCallback<>(filter, callback);
        }
    }

    /**
     * Wraps the given callback with a filter. And return the wrapped version of the callback
     */
    public static <V> FutureCallback<V> wrapCallback(final LifecycleCondition filter, final CompletionCallback<V> callback) {
        return new GuardedTerminalCallback<>(filter, callback);
    }

    /**
     * Wraps the given runnable with a filter. And return the wrapper version of the runnable.
     */
    public static Runnable wrapRunnable(final LifecycleCondition filter, final Runnable runnable) {
        return new GuardedRunnable(filter, runnable);
    }

    /**
     * Wraps the given OnClickListener with a filter. And return the wrapper version of the OnClickListener.
     */
    public static OnClickListener wrapOnClickListener(final LifecycleCondition filter, final OnClickListener callback) {
        return new GuardedOnClickListener(filter, callback);
    }

    /**
     * Return the provided view chain if the condition is true, otherwise return an empty chain.
     */
    public static ViewChain selectIf(Conditions.Condition2 condition, ViewChain chain) {
        // The condition is evaluated once, at call time, not each time the chain is used.
        return !condition.evaluate()? ViewChain.EMPTY : chain;
    }

    /**
     * Interface represents a filter/predicated
     */
    public static interface LifecycleCondition extends Conditions.Condition2{

        /**
         * A no-op filter for callers that need a condition but no lifecycle check.
         */
        final LifecycleCondition ALWAYS_TRUE = new LifecycleCondition() {

            @Override
            public boolean evaluate() {
                return true;
            }
        };
    }

    /**
     * Guarded callback for FutureCallback
     */
    private static class GuardedFutureCallback<V> extends GuardedCallback<FutureCallback<V>> implements FutureCallback<V> {

        GuardedFutureCallback(LifecycleCondition filter, FutureCallback<V> callback) {
            super(filter, callback);
        }

        @Override
        public void onSuccess(V result) {
            // The filter is checked when the result arrives, not when the callback was wrapped. A
            // false filter drops the result silently.
            if (filter.evaluate()) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            // Failures are dropped the same way, so nothing reports them once the filter is false.
            if (filter.evaluate()) {
                callback.onFailure(t);
            }
        }
    }

    /**
     * Guarded callback for Callback
     */
    private static class GuardedTerminalCallback<V> extends GuardedFutureCallback<V> implements CompletionCallback<V> {

        GuardedTerminalCallback(LifecycleCondition filter, CompletionCallback<V> callback) {
            super(filter, callback);
        }

        @Override
        public void onComplete() {
            // The cast holds because this class is only constructed with a CompletionCallback.
            if (filter.evaluate()) {
                ((CompletionCallback)callback).onComplete();
            }
        }
    }

    /**
     * Guarded callback for Runnable
     */
    private static final class GuardedRunnable extends GuardedCallback<Runnable> implements Runnable {

        GuardedRunnable(LifecycleCondition filter, Runnable callback) {
            super(filter, callback);
        }

        @Override
        public void run() {
            if (filter.evaluate()) {
                callback.run();
            }
        }
    }

    private static final class GuardedOnClickListener
            extends GuardedCallback<OnClickListener>
            implements OnClickListener {

        GuardedOnClickListener(LifecycleCondition filter, OnClickListener callback) {
            super(filter, callback);
        }

        @Override
        public void onClick(View view) {
            if (filter.evaluate()) {
                callback.onClick(view);
            }
        }
    }

    /**
     * Base for all guarded wrappers. The filter is evaluated again on every call, and the wrapped
     * callback runs only when it returns true.
     */
    public static class GuardedCallback<T> {

        protected final LifecycleCondition filter;
        protected final T callback;

        protected GuardedCallback(LifecycleCondition filter, T callback) {
            // Both arguments are checked for null here, so subclasses call filter and callback
            // without further checks.
            this.filter = Preconditions.checkNotNull(filter, "filter can't be null");
            this.callback = Preconditions.checkNotNull(callback, "callback can't be null");
        }
    }

    /**
     * Filter for fragments
     */
    private static final class FragmentGuard implements LifecycleCondition {

        private final WeakReference<Fragment> fragmentRef;
        private final boolean checkActivity;

        FragmentGuard(Fragment fragment, boolean checkActivity) {
            fragmentRef = new WeakReference<>(fragment);
            this.checkActivity = checkActivity;
        }

        @Override
        public final boolean evaluate() {
            Fragment f = fragmentRef.get();
            // Checked first so that f is known to be non-null before getActivity is called.
            if (!isFragmentAdded(f)) {
                return false;
            } else if (checkActivity) {
                // Only reached when checkActivity is true, which the factory methods in this class
                // never pass.
                Activity activity = f.getActivity();
                return ActivityGuard.isAlive(activity);
            } else {
                return true;
            }
        }

        /**
         * Returns true if the fragment is added to its activity, false otherwise
         */
        private static boolean isFragmentAdded(Fragment f) {
            // A fragment that is being removed is excluded as well, so it already evaluates to
            // false during removal.
            return f != null && f.isAdded() && !f.isRemoving();
        }
    }

    /**
     * Filter for support fragments
     */
    private static final class SupportFragmentGuard implements LifecycleCondition {

        private final WeakReference<android.support.v4.app.Fragment> fragmentRef;
        private final boolean checkActivity;

        SupportFragmentGuard(android.support.v4.app.Fragment fragment, boolean checkActivity) {
            fragmentRef = new WeakReference<>(fragment);
            this.checkActivity = checkActivity;
        }

        @Override
        public final boolean evaluate() {
            android.support.v4.app.Fragment f = fragmentRef.get();
            if (!isFragmentAdded(f)) {
                return false;
            } else if (checkActivity) {
                FragmentActivity activity = f.getActivity();
                return ActivityGuard.isAlive(activity);
            } else {
                return true;
            }
        }

        /**
         * Returns true if the fragment is added to its activity, false otherwise
         */
        private static boolean isFragmentAdded(android.support.v4.app.Fragment f) {
            return f != null && f.isAdded() && !f.isRemoving();
        }
    }

    /**
     * Filter for activities
     */
    public static class ActivityGuard implements LifecycleCondition {
        private final WeakReference<Activity> activityRef;

        ActivityGuard(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final boolean evaluate() {
            Activity a = activityRef.get();
            // A finishing activity counts as not alive, so callbacks stop as soon as finish is
            // called, before onDestroy.
            return a != null && !a.isFinishing() && !isActivityDestroyed(a);
        }

        /**
         * Returns true if the activity is destroyed (api 17+), false otherwise
         */
        @Deprecated
        @TargetApi(17)
        boolean isActivityDestroyed(Activity activity) {
            // Below API 17 there is no destroyed state to query, so only isFinishing applies.
            return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
        }

        /**
         * Returns true if the activity is in destroyed, must be api 17+
         */
        @TargetApi(17)
        private static boolean isDestroyed(Activity activity) {
            return activity.isDestroyed();
        }

        /**
         * Returns true if the activity is alive (not finished, not destroyed), false otherwise
         */
        private static boolean isAlive(Activity activity) {
            // A null activity, as returned for a detached fragment, counts as not alive.
            return activity != null && !activity.isFinishing() && !isDestroyed(activity);
        }
    }
}
