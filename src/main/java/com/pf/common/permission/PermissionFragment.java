/*
 * A retained headless fragment that opens the system app details screen and reports back when the
 * user returns. getOrAdd finds the fragment by tag, or adds it and runs the transaction at once.
 * openSettings starts the settings screen for a result and returns a future that onActivityResult
 * completes.
 */
package com.pf.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import java.util.concurrent.Callable;

public final class PermissionFragment extends Fragment {
    private ListenableFutureTask<Boolean> pendingResult;

    static PermissionFragment getOrAdd(final Activity activity) {
        PermissionFragment fragment = findFragment(activity);
        if (fragment == null) {
            fragment = new PermissionFragment();
            final FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, "RuntimePermissionsFragment").commitAllowingStateLoss();
            // Runs the add now, so the fragment is attached and getActivity() is non-null before
            // openSettings is called.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    private static PermissionFragment findFragment(final Activity activity) {
        return (PermissionFragment)activity.getFragmentManager()
            .findFragmentByTag("RuntimePermissionsFragment");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same instance, and with it pendingResult, across configuration changes of the
        // host activity.
        setRetainInstance(true);
    }

    ListenableFuture<Boolean> openSettings() {
        final Activity activity = getActivity();
        if (activity == null) {
            return Futures.immediateFuture(false);
        }
        // The task only returns true and is run from onActivityResult, so the future reports that
        // the user came back, not what they changed. A later call replaces the task, and only the
        // latest one is run.
        pendingResult = ListenableFutureTask.create(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return true;
            }
        });
        final Intent intent =
            new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                Uri.fromParts("package", activity.getApplicationContext()
                    .getPackageName(), null));
        try {
            startActivityForResult(intent, 3061536);
            return pendingResult;
        } catch (Throwable t) {
            // If starting the settings activity throws, the caller gets false at once.
            return Futures.immediateFuture(false);
        }
    }

    @Override
    public void onActivityResult(
        final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked, so backing out of settings also completes the future
        // with true.
        if (requestCode == 3061536 && pendingResult != null) {
            pendingResult.run();
        }
    }
}
