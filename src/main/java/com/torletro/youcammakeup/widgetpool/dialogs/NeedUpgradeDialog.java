/*
 * A dialog offering Cancel and Upgrade Now that reports the choice to an UpgradeListener. Each
 * button sets answered before calling the listener and dismissing, so the dismiss listener
 * installed in onCreate reports a cancel only for dismissals that no button caused. setListener
 * has to be called before the dialog can be answered or dismissed, since every path calls listener
 * directly.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivel.beautycircle.R;

import w.dialogs.BaseDialog;

public class NeedUpgradeDialog extends BaseDialog {
    private UpgradeListener listener;
    /**
     * Starts false and is never reset, so once a button is pressed later dismissals report
     * nothing.
     */
    private boolean answered;
    /**
     * A dismiss that no button answered, such as a back press, counts as a cancel; each button
     * calls its own listener method once.
     */
    private final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!answered) {
                listener.onCancel();
            }
        }
    };

    public interface UpgradeListener {

        void onCancel();

        void onUpgrade();
    }

    public NeedUpgradeDialog(final Activity activity) {
        super(activity, R.layout.need_upgrade_dialog);
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView messageDialogText = (TextView)findViewById(R.id.MessageDialogText);
        View messageDialogBtn2 = findViewById(R.id.MessageDialogButton2);
        View messageDialogBtn1 = findViewById(R.id.MessageDialogButton1);

        messageDialogText.setText(getContext().getString(R.string.Need_Upgrade_To_Try_This_Look));
        ((TextView)messageDialogBtn2).setText(getContext().getString(R.string.dialog_Cancel));
        ((TextView)messageDialogBtn1).setText(getContext().getString(R.string.dialog_Upgrade_Now));
        messageDialogBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismiss so the dismiss listener does not call onCancel a second time.
                answered = true;
                listener.onCancel();
                NeedUpgradeDialog.this.dismiss();
            }
        });
        messageDialogBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this flag the dismiss that follows would also report onCancel after
                // onUpgrade.
                answered = true;
                listener.onUpgrade();
                NeedUpgradeDialog.this.dismiss();
            }
        });
        // Goes through the superclass method because this class's own override throws.
        super.setOnDismissListener(dismissListener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Blocks replacing the listener so that a dismiss without an answer still cancels.
        throw new UnsupportedOperationException("Cannot override the listener.");
    }
}
