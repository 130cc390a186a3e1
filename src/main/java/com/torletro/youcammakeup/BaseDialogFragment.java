/*
 * A DialogFragment base whose dialog forwards key, touch, trackball and generic motion input to
 * the host activity's onUserInteraction when InteractionChecker reports the user is interacting,
 * and which tints the status bar. onCreate applies a full-screen, title-less style before the
 * dialog is built, and subclasses may override applyDialogStyle. The dismiss listener runs only
 * while the fragment is resumed, a view-destroy callback fires after the view is torn down, and
 * onDestroy reports the fragment to a global destroy tracker.
 */
package com.torletro.youcammakeup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renvivel.beautycircle.R;
import com.pf.common.utility.InteractionChecker;
import com.pf.common.utility.StatusBarUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    // Callback invoked when the view is destroyed
    public interface ViewDestroyListener {
        public void onViewDestroy();
    }

    private ViewDestroyListener callback;

    private DialogInterface.OnDismissListener dismissListener;

    protected BaseDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The anonymous Dialog subclass overrides each input dispatch entry point, so every kind
        // of input passes through notifyUserInteraction before normal handling.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                notifyUserInteraction();
                return super.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                notifyUserInteraction();
                return super.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                notifyUserInteraction();
                return super.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                notifyUserInteraction();
                return super.dispatchTrackballEvent(event);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                notifyUserInteraction();
                return super.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                notifyUserInteraction();
                return super.onKeyDown(keyCode, event);
            }

            private void notifyUserInteraction() {
                // getActivity() is read at dispatch time, and onUserInteraction is called only
                // while the checker says the user is interacting.
                if (InteractionChecker.of(getActivity()).isUserInteracting()) {
                    getActivity().onUserInteraction();
                }
            }
        };
        StatusBarUtils.setStatusBarColor(dialog.getWindow(), R.color.pfcommon_status_bar);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here in onCreate because setStyle only affects the theme if it is
        // called before onCreateDialog reads getTheme().
        applyDialogStyle();
    }

    /**
     * Apply FullScreenWindow style by default.
     */
    protected void applyDialogStyle() {
        setStyle(STYLE_NO_TITLE, R.style.FullScreenWindow);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When the fragment is not resumed, both the superclass dismiss handling and the external
        // listener are skipped.
        if (isResumed()) {
            super.onDismiss(dialog);

            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (callback != null) {
            callback.onViewDestroy();
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Globals.getDestroyTracker().onDestroyed(this);
    }
}
