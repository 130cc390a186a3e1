/*
 * Checks runtime permissions and drives a request flow made of dialogs, the app settings screen
 * and callbacks. with(activity) returns a PermissionRequestBuilder that collects the permission
 * lists, dialog texts and exit options. build() picks MarshmallowPermissionHelper on API 23 and
 * above, otherwise LegacyPermissionHelper. observePermissions asks for the denied permissions and
 * emits whether they are held. requestPermissionsFuture and requestPermissions show a dialog that
 * leads to settings through PermissionFragment, to a retry or to an exit. PermissionCallback and
 * its subclasses feed those results back and can request again.
 */
package com.pf.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pf.common.collect.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.guava.FutureUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

import static com.pf.common.collect.Preconditions.checkNotNull;

public abstract class PermissionHelper {
    /**
     * The permissions that must all be granted for hasAllPermissions to be true.
     */
    @NonNull
    public final List<String> permissions;
    /**
     * Requested and checked for denial together with permissions, but not counted by
     * hasAllPermissions.
     */
    @NonNull
    public final List<String> extraPermissions;
    /**
     * The activity's application context, used for the permission checks in place of the activity.
     */
    final Context context;

    @Deprecated
    public static boolean hasPermissionsLegacy(@NonNull final Context context,
        @NonNull final String... permissions) {
        return hasPermissions(context, permissions);
    }

    @Deprecated
    public static boolean hasPermissionsLegacy(@NonNull final Context context,
        @NonNull final Iterable<String> permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean hasPermissions(@NonNull final Context context,
        @NonNull final String... permissions) {
        return hasPermissions(context, Arrays.asList(permissions));
    }

    /**
     * An empty iterable yields true, and the loop stops at the first permission that is not
     * granted.
     */
    public static boolean hasPermissions(@NonNull final Context context,
        @NonNull final Iterable<String> permissions) {
        final Context _context = checkNotNull(context, "context == null");
        checkNotNull(permissions, "permissions == null");
        for (String permission : permissions) {
            if (!hasPermission(_context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A RuntimeException from the check is treated as not granted instead of being propagated.
     */
    private static boolean hasPermission(final Context context, final String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * True if some permission is neither granted nor eligible for a rationale. Android also
     * reports no rationale for a permission that was never requested, so such a permission counts
     * here too. An empty iterable yields false.
     */
    public static boolean anyPermanentlyDenied(
        @NonNull final Activity activity, @NonNull final Iterable<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED && !ActivityCompat
                .shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static PermissionRequestBuilder with(final Activity activity) {
        return new PermissionRequestBuilder(activity);
    }

    /**
     * The lists are immutable and the builder replaces them rather than changing them, so later
     * builder calls do not affect this helper.
     */
    private PermissionHelper(PermissionRequestBuilder builder) {
        context = checkNotNull(builder.activity.getApplicationContext(),
            "applicationContext == null");
        this.permissions = builder.permissions;
        this.extraPermissions = builder.extraPermissions;
    }

    /**
     * Only the main list counts; missing extra permissions do not make this false.
     */
    public final boolean hasAllPermissions() {
        return hasPermissionsLegacy(context, permissions);
    }

    /**
     * Main permissions come first, then extras, and only those not currently granted are kept.
     * Unlike hasPermission, an exception from the check is not caught here.
     */
    final String[] getDeniedPermissions() {
        return FluentIterable.concat(permissions, extraPermissions).filter(
            new Predicate<String>() {
                @Override
                public boolean apply(final String permission) {
                    return ContextCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED;
                }
            }).toArray(String.class);
    }

    public abstract Observable<Boolean> observePermissions();

    public abstract ListenableFuture<Boolean> requestPermissionsFuture();

    public abstract ListenableFuture<Boolean> requestPermissions(
        Action1<Boolean> onPermissionsGranted, Action1<Throwable> onError);

    /**
     * Connects the request flow back to the caller. As an Action1 it receives the result of
     * observePermissions, and as a FutureCallback it receives the result of a dialog future.
     * Subclasses override onGranted and may change how request repeats.
     */
    public static class PermissionCallback implements FutureCallback<Boolean>, Action1<Boolean> {

        protected final PermissionHelper permissionHelper;

        public PermissionCallback(final PermissionHelper permissionHelper) {
            this.permissionHelper = permissionHelper;
        }

        /**
         * A hook for subclasses; it does nothing by default.
         */
        public void onGranted() {
        }

        public void request() {
            // Shows the helper's dialog and sends its future back into onSuccess, and from there
            // into handleResult.
            FutureUtils.addCallback(permissionHelper.requestPermissionsFuture(), this);
        }

        /**
         * A false observation shows the dialog instead of reporting a grant.
         */
        @Override
        public void call(final Boolean result) {
            if (result) {
                onGranted();
            } else {
                request();
            }
        }

        /**
         * A false future means the user chose to leave, so nothing more happens. True only says
         * the user came back from settings, so the grant is checked again, and a permission that
         * is still missing shows the dialog again.
         */
        public final void handleResult(final Boolean result) {
            if (result) {
                if (permissionHelper.hasAllPermissions()) {
                    onGranted();
                } else {
                    request();
                }
            }
        }

        @Override
        public final void onSuccess(final Boolean value) {
            handleResult(value);
        }

        /**
         * Failures of the dialog future are ignored.
         */
        @Override
        public final void onFailure(@NonNull final Throwable throwable) {
        }
    }

    /**
     * Runs the same flow, but request shows the dialog at most maxDeniedTimes times per instance.
     * With a limit of 2 the third request does nothing, and with 0 the dialog is never shown.
     */
    public static class DeniedLimitedCallback extends PermissionCallback {

        private final int maxDeniedTimes;
        private int deniedCount;

        public DeniedLimitedCallback(
            PermissionHelper permissionHelper, @IntRange(from = 0, to = Integer.MAX_VALUE) int deniedCallbackMaxTimes) {
            super(permissionHelper);
            // A negative limit is rejected with IllegalArgumentException.
            com.google.common.base.Preconditions.checkArgument(deniedCallbackMaxTimes >= 0, "deniedCallbackMaxTimes=" + deniedCallbackMaxTimes + " must greater than or equal to 0.");
            maxDeniedTimes = deniedCallbackMaxTimes;
        }

        @Override
        public void request() {
            if (deniedCount < maxDeniedTimes) {
                deniedCount++;
                super.request();
            }
        }
    }

    public static class SettingsCallback extends PermissionCallback {
        /**
         * Errors from the retry path are dropped.
         */
        private final Action1<Throwable> emptyErrorAction = Actions.empty();
        public SettingsCallback(PermissionHelper permissionHelper) {
            super(permissionHelper);
        }

        /**
         * Passes this callback both as the grant action for a retry and as the future callback, so
         * either path ends in call or handleResult.
         */
        public void goToSettings() {
            FutureUtils.addCallback(permissionHelper.requestPermissions(this, emptyErrorAction), this);
        }

        /**
         * Unlike the base class, a false observation goes through requestPermissions, which can
         * offer a retry as well as settings.
         */
        @Override
        public void call(Boolean result) {
            if (result) {
                onGranted();
            } else {
                goToSettings();
            }
        }
    }

    /**
     * Runtime-permission flow for API level 23 and above. The trip to the app settings
     * screen goes through a retained headless fragment.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private static final class MarshmallowPermissionHelper extends PermissionHelper {

        /**
         * retryString may be null, while the constructor requires the other three texts.
         */
        private final String hintString, goToSettingString, leaveString,
            retryString;
        private final Activity activity;
        private final Class<?> activityClass;
        private final PermissionFragment permissionFragment;
        private final boolean finishActivity, retryable;
        private final HintProvider hintProvider;

        private MarshmallowPermissionHelper(PermissionRequestBuilder builder) {
            super(builder);
            activity = checkNotNull(builder.activity, "activity == null");
            hintString = checkNotNull(builder.hintString, "hintString == null");
            goToSettingString = checkNotNull(builder.goToSettingString,
                "goToSettingString == null");
            leaveString = checkNotNull(builder.leaveString, "leaveString == null");
            retryString = builder.retryString;
            activityClass = builder.activityClass;
            finishActivity = builder.finishActivity;
            retryable = builder.retryable;
            hintProvider = builder.hintProvider;
            // Adds the headless fragment to the activity now, so it is ready before any dialog
            // sends the user to settings.
            permissionFragment = PermissionFragment.getOrAdd(activity);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Observable<Boolean> observePermissions() {
            // A single placeholder item drives the transformer, so each subscription starts the
            // request once.
            return Observable.just((Object) null).compose(createTransformer());
        }

        private Observable.Transformer<Object, Boolean> createTransformer() {
            // The denied list is computed when observePermissions is called, not when its result
            // is subscribed to.
            final String[] permissions = getDeniedPermissions();
            return permissions.length > 0 ? new Observable.Transformer<Object, Boolean>() {
                @Override
                public Observable<Boolean> call(Observable<Object> observable) {
                    // RxPermissions emits one Permission per requested name, and buffer collects
                    // exactly that many into one list, so a single value is emitted after all
                    // answers arrive. For example, with two denied permissions both answers are
                    // buffered and one hasAllPermissions value follows.
                    return Observable.just((Object) observable).compose(new com.tbruyelle.rxpermissions.RxPermissions(activity).ensureEach(permissions)).
                        buffer(permissions.length).flatMap(new Func1<List<com.tbruyelle.rxpermissions.Permission>, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(
                                List<com.tbruyelle.rxpermissions.Permission> permissionStates) {
                                return permissionStates.isEmpty() ? Observable.empty() :
                                    Observable.just(hasAllPermissions());
                            }
                        });
                }
            } : new Observable.Transformer<Object, Boolean>() {
                @Override
                public Observable<Boolean> call(Observable<Object> observable) {
                    // Nothing is denied, so true is emitted without asking.
                    return Observable.just(true);
                }
            };
        }

        @Override
        public ListenableFuture<Boolean> requestPermissionsFuture() {
            // When nothing is permanently denied and retry is off, no dialog is shown: the flow
            // ends and the future is false.
            if (!anyPermanentlyDenied(activity, permissions) && !retryable) {
                finishFlow();
                return Futures.immediateFuture(false);
            }
            final SettableFuture future = SettableFuture
                .create();
            // The dialog cannot be cancelled, so only one of its two buttons completes the future;
            // after the settings button, the future follows the fragment's future.
            new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setMessage(hintProvider != null ? hintProvider.getHint() : hintString)
                .setPositiveButton(goToSettingString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        future.setFuture(requestFromFragment());
                    }
                }).setNegativeButton(leaveString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishFlow();
                    future.set(false);
                }
            }).setCancelable(false).show();
            return future;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ListenableFuture<Boolean> requestPermissions(
            final Action1<Boolean> onPermissionsGranted, final Action1<Throwable> onError) {
            // There are three cases. A permanently denied permission leads to a settings offer;
            // otherwise a retryable helper offers another request; otherwise the flow ends.
            if (anyPermanentlyDenied(activity, permissions)) {
                final SettableFuture future = SettableFuture
                    .create();
                new AlertDialog.Builder(activity,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setMessage(hintProvider != null ? hintProvider.getHint() : hintString)
                    .setPositiveButton(goToSettingString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            future.setFuture(requestFromFragment());
                        }
                    }).setNegativeButton(leaveString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishFlow();
                        future.set(false);
                    }
                }).setCancelable(false).show();
                return future;
            } else if (retryable) {
                new AlertDialog.Builder(activity,
                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                    .setMessage(hintProvider != null ? hintProvider.getHint() : hintString)
                    .setPositiveButton(retryString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry runs the permission request again and reports to the given
                            // actions, not to the future, which has already been returned as
                            // false.
                            observePermissions().subscribe(onPermissionsGranted, onError);
                        }
                    }).setNegativeButton(leaveString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishFlow();
                    }
                }).setCancelable(false).show();
                // This is returned while the retry dialog is still open, so the retry outcome
                // arrives only through onPermissionsGranted and onError.
                return Futures.immediateFuture(false);
            } else {
                finishFlow();
                return Futures.immediateFuture(false);
            }
        }

        /**
         * Either closes the activity or, when finishActivity was not set, continues through
         * openAppSettings.
         */
        private void finishFlow() {
            if (finishActivity) {
                activity.finish();
            } else {
                openAppSettings();
            }
        }

        /**
         * Does nothing when no activityClass was given; otherwise it starts that activity and
         * finishes the current one.
         */
        private void openAppSettings() {
            if (activityClass != null) {
                final Intent intent = new Intent(context, activityClass);
                activity.startActivity(intent);
                activity.finish();
            }
        }

        public ListenableFuture<Boolean> requestFromFragment() {
            return permissionFragment.openSettings();
        }
    }

    /**
     * Helper for API levels below 23, where nothing is requested at runtime.
     */
    private static final class LegacyPermissionHelper extends PermissionHelper {

        /**
         * Below API 23 nothing is requested at runtime and no dialog is shown.
         */
        LegacyPermissionHelper(PermissionRequestBuilder builder) {
            super(builder);
        }

        @Override
        public Observable<Boolean> observePermissions() {
            // Emits true only when every main and extra permission is granted, whereas
            // hasAllPermissions ignores the extras.
            return Observable.just(getDeniedPermissions().length == 0);
        }

        @Override
        public ListenableFuture<Boolean> requestPermissionsFuture() {
            // Always false, without showing anything.
            return Futures.immediateFuture(false);
        }

        @Override
        public ListenableFuture<Boolean> requestPermissions(
            final Action1<Boolean> onPermissionsGranted, final Action1<Throwable> onError) {
            return Futures.immediateFuture(false);
        }
    }

    /**
     * By default both lists are empty, finishActivity and retryable are off, and there is no hint
     * provider or activity class.
     */
    public static final class PermissionRequestBuilder {

        private final Activity activity;
        private String hintString, goToSettingString, leaveString,
            retryString;
        private Class<?> activityClass;
        private boolean finishActivity, retryable;
        private HintProvider hintProvider;
        @NonNull
        private List<String> permissions = ImmutableList.of();
        @NonNull
        private List<String> extraPermissions = ImmutableList.of();

        private PermissionRequestBuilder(@NonNull Activity activity) {
            this.activity = checkNotNull(activity, "activity == null");
        }

        public PermissionRequestBuilder setHintString(@NonNull String hintString) {
            this.hintString = checkNotNull(hintString, "hintString == null");
            return this;
        }

        public PermissionRequestBuilder setGoToSettingString(@NonNull String goToSettingString) {
            this.goToSettingString = checkNotNull(goToSettingString, "goToSettingString == null");
            return this;
        }

        public PermissionRequestBuilder setLeaveString(@NonNull String leaveString) {
            this.leaveString = checkNotNull(leaveString, "leaveString == null");
            return this;
        }

        public PermissionRequestBuilder setPermissions(@Nullable Collection<String> permissions) {
            // A null collection becomes an empty list, and ImmutableList.copyOf rejects null
            // elements with a NullPointerException.
            this.permissions = permissions != null ? ImmutableList.copyOf(permissions)
                : ImmutableList.<String>of();
            return this;
        }

        public PermissionRequestBuilder setExtraPermissions(@Nullable Collection<String> permissions) {
            this.extraPermissions = permissions != null ? ImmutableList.copyOf(permissions)
                : ImmutableList.<String>of();
            return this;
        }

        public PermissionRequestBuilder setActivityClass(@Nullable Class<?> clazz) {
            activityClass = clazz;
            return this;
        }

        /**
         * Makes finishFlow finish the activity instead of starting activityClass.
         */
        public PermissionRequestBuilder setFinishActivity() {
            finishActivity = true;
            return this;
        }

        /**
         * Lets requestPermissions offer a retry dialog, and lets requestPermissionsFuture show its
         * dialog even when nothing is permanently denied.
         */
        public PermissionRequestBuilder setRetryable() {
            retryable = true;
            return this;
        }

        public PermissionRequestBuilder setRetryString(String retryString) {
            this.retryString = retryString;
            return this;
        }

        /**
         * The three required texts are checked only on API 23 and above, where build throws
         * NullPointerException if one is missing.
         */
        public PermissionHelper build() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new MarshmallowPermissionHelper(
                this) : new LegacyPermissionHelper(this);
        }
    }

    /**
     * When set, its text replaces hintString and is fetched again each time a dialog is shown.
     */
    public interface HintProvider {

        String getHint();
    }
}
