// Stand-in for the app's sign-in service (its account server and sign-in screens), which can't be
// had: a dialog under the given title whose "Sign in" makes a local user and its token, which ends
// with the user's id (the server replacement's user is the one that id names), and whose "Cancel"
// signs nobody in.
package signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.renvivel.model.network.account.UserInfo;

public final class SignInStandIn {
    private static long lastUserId;

    public interface Listener {
        void onSignedIn(String token, UserInfo user);

        void onCancelled();
    }

    private SignInStandIn() {
    }

    public static void prompt(Activity activity, String title, final Listener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfo user = new UserInfo();
                        user.id = ++lastUserId;
                        user.displayName = "User " + user.id;
                        listener.onSignedIn("local-" + System.currentTimeMillis() + "-" + user.id, user);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelled();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
