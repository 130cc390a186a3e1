/*
 * Adds flags to a window, or to a dialog's window, that keep the screen on, turn it on, show the
 * window over the lock screen and dismiss the keyguard; a null window is ignored.
 */
package app.utility;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

public final class WindowFlags {

    public static void addDialogWindowFlags(@NonNull Dialog dialog) {
        Window window = dialog.getWindow();
        addWindowFlags(window);
    }

    public static void addWindowFlags(@Nullable Window window) {
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }
}
