/*
 * Turns the application-wide activity lifecycle callbacks into hooks for one activity. The
 * constructor registers the adapter with that activity's Application. Each final callback then
 * compares the reported activity by identity with the weakly held target and calls the matching
 * protected no-op hook, which subclasses override. Events for other activities are ignored. The
 * adapter unregisters itself when the target is destroyed, or on the first event after the target
 * has been garbage collected.
 */
package com.pf.common.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;

import java.lang.ref.WeakReference;

/**
 * Convenience adapter for {@code Application.ActivityLifecycleCallbacks} scoped to a single activity.
 */
public class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly because the Application keeps this adapter registered and outlives the activity;
     * a strong reference would keep the activity reachable until unregister runs.
     */
    private final WeakReference<Activity> activityRef;
    private final Application application;

    public ActivityLifecycleAdapter(@NonNull Activity activity) {
        activityRef = new WeakReference<>(Preconditions.checkNotNull(activity, "Activity == null"));
        application = Preconditions.checkNotNull(activity.getApplication(), "Application == null");
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedStatus) {
        // Same pattern in every callback below: a cleared reference means the target is gone, so
        // an event from any activity unregisters the adapter without calling a hook.
        Activity delegated = activityRef.get();
        if (delegated == null) {
            unregister();
        } else if (activity == delegated) {
            onCreated(savedStatus);
        }
    }

    protected void onCreated(Bundle savedStatus) { }

    @Override
    public final void onActivityStarted(Activity activity) {
        Activity delegated = activityRef.get();
        if (delegated == null) {
            unregister();
        } else if (activity == delegated) {
            onStarted();
        }
    }

    protected void onStarted() { }

    @Override
    public final void onActivityResumed(Activity activity) {
        Activity delegated = activityRef.get();
        if (delegated == null) {
            unregister();
        } else if (activity == delegated) {
            onResumed();
        }
    }

    protected void onResumed() { }

    @Override
    public final void onActivityPaused(Activity activity) {
        Activity delegated = activityRef.get();
        if (delegated == null) {
            unregister();
        } else if (activity == delegated) {
            onPaused();
        }
    }

    protected void onPaused() { }

    @Override
    public final void onActivityStopped(Activity activity) {
        Activity delegated = activityRef.get();
        if (delegated == null) {
            unregister();
        } else if (activity == delegated) {
            onStopped();
        }
    }

    protected void onStopped() { }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle savedStatus) {
        Activity delegated = activityRef.get();
        if (delegated == null) {
            unregister();
        } else if (activity == delegated) {
            onSaveState(savedStatus);
        }
    }

    protected void onSaveState(Bundle savedStatus) { }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Activity delegated = activityRef.get();
        if (delegated == null) {
            unregister();
        } else if (activity == delegated) {
            // Unregistering before onDestroyed keeps the adapter removed even if the hook throws,
            // and no later event reaches it.
            unregister();
            onDestroyed();
        }
    }

    protected void onDestroyed() { }

    public final void unregister() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

}
