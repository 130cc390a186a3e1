package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.torletro.beautycircle.R;

/**
 * Short messages over a screen, with an icon before the text (none for icon 0).
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    public static void showIconMessage(final Activity activity, final String message, final int iconRes) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView text = (TextView) activity.getLayoutInflater().inflate(R.layout.bc_view_icon_message, null);
                text.setText(message);
                text.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                Toast toast = new Toast(activity);
                toast.setView(text);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
}
