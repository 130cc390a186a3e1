// Stand-in for the app's sign-in screen, which can't be had: a screen of its own over the current
// one that shows the sign-in stand-in's prompt under the title that it is given, and finishes on
// either button, so that the screen under it pauses and resumes as it does with the app's sign-in.
package signin;

import android.app.Activity;
import android.os.Bundle;

import com.torletro.beautycircle.utility.AccountManager;

public class SignInScreen extends Activity {
    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager.promptSignIn(this, getIntent().getStringExtra(EXTRA_TITLE), new AccountManager.AccountCallback() {
            @Override
            public void onAccountReady(String userId) {
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onError() {
                finish();
            }
        });
    }
}
