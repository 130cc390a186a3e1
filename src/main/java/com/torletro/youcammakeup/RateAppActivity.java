/*
 * An Activity that shows a rating dialog: cancelling opens feedback, and upgrading opens the store
 * page and records the rating in preferences when that succeeds.
 */
package com.torletro.youcammakeup;

import android.app.Activity;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.RatingPolicy;
import com.torletro.youcammakeup.widgetpool.dialogs.NeedUpgradeDialog;

class RateAppActivity extends Activity {

    @Deprecated
    public boolean finishIfAllowed() {
        // As written here, canFinishFromTask and shouldFinishOnExit both return false. A task-root
        // activity therefore returns false without finishing, while a non-root activity finishes
        // and returns true.
        boolean allowed = true;
        if (!canFinishFromTask() && isTaskRoot()) {
            allowed = shouldFinishOnExit();
        }
        if (allowed) {
            finish();
        }
        return allowed;
    }

    @Deprecated
    public boolean canFinishFromTask() {
        return false;
    }

    @Deprecated
    public boolean shouldFinishOnExit() {
        return false;
    }

    private NeedUpgradeDialog rateDialog;

    public void showRateDialog() {
        // The dialog is created and shown once per activity instance, and later calls do nothing
        // while the field holds it.
        if (rateDialog == null) {
            rateDialog = createRateDialog(this);
        }
    }

    public static NeedUpgradeDialog createRateDialog(final Activity activity) {
        NeedUpgradeDialog dialog = new NeedUpgradeDialog(activity);
        dialog.setListener(new NeedUpgradeDialog.UpgradeListener() {
            @Override
            public void onCancel() {
                Intents.openFeedback(activity);
            }

            @Override
            public void onUpgrade() {
                boolean hasGoToStore = RatingPolicy.openStorePage(activity);
                if (hasGoToStore) {
                    PreferenceHelper.putBoolean("HAS_RATE_THIS_APP", hasGoToStore);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
