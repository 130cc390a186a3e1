// Stand-in for Crashlytics Answers (not served, and an analytics service): logCustom records the
// event in the app's log under the tag "Answers"; nothing is sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", String.valueOf(event));
    }
}
