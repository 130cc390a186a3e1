package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.widget.TextView;

import com.renvivel.beautycircle.R;

import w.dialogs.BaseDialog;

/**
 * The dialog that shares the saved look, headed by what its mode shares to.
 */
public class SaveMyLookCollageShareDialog extends BaseDialog {

    public enum Mode {
        BC_CONTEST(R.string.ymk_share_to_contest);

        final int titleRes;

        Mode(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    public SaveMyLookCollageShareDialog(Activity activity, Mode mode) {
        super(activity, R.layout.dialog_save_my_look_collage_share);
        ((TextView) findViewById(R.id.share_dialog_title)).setText(mode.titleRes);
    }
}
