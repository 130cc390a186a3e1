package com.renvivel.utility;

import android.Manifest;
import android.app.Activity;

import com.pf.common.permission.PermissionHelper;

import java.util.Arrays;
import java.util.List;

/**
 * The app's permission requests: the storage permissions, asked for with a hint and the usual
 * settings and leave buttons.
 */
public final class PermissionHelperEx {
    private PermissionHelperEx() {
    }

    public static List<String> storagePermissions() {
        return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static StorageRequest storagePermissionBuilder(Activity activity, int hintRes) {
        return new StorageRequest(activity, hintRes);
    }

    public static final class StorageRequest {
        private final Activity activity;
        private final int hintRes;

        StorageRequest(Activity activity, int hintRes) {
            this.activity = activity;
            this.hintRes = hintRes;
        }

        /**
         * The request with the hint and the default settings and leave buttons.
         */
        public PermissionHelper.PermissionRequestBuilder withDefaults() {
            return PermissionHelper.with(activity)
                    .setPermissions(storagePermissions())
                    .setHintString(activity.getString(hintRes))
                    .setGoToSettingString(activity.getString(com.renvivel.beautycircle.R.string.bc_permission_go_to_setting))
                    .setLeaveString(activity.getString(com.renvivel.beautycircle.R.string.bc_permission_leave));
        }
    }
}
