package daltarex.pages.live;

import android.content.Intent;

//Simple listener interface to handle an intent
public interface IntentListener {
    /**
     * The implementer decides what the intent means; no result is returned.
     */
    void handleIntent(Intent intent);
}
