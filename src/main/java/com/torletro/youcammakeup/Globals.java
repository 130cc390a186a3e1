package com.torletro.youcammakeup;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.pf.common.AppContext;
import com.pf.common.push.PushManager;
import com.pf.common.utility.Log;
import com.pf.heartbeat.PfWorkManager;
import com.renvivel.model.network.account.Account;

import app.daltarex.DaltaRex;

/** The Application: it sets the context that every area reads through AppContext. */
public class Globals extends Application {
    private static Globals instance;
    private static final DestroyTracker destroyTracker = new DestroyTracker();
    private String lastPausedActivity;

    public static Globals getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.init(this);
        // The live module's account: nobody is signed in at start.
        DaltaRex.setAccount(new Account(this, null, null));
        PfWorkManager.enqueue(HeartbeatWorks.create(this));
        PushManager.initialize(this, new PushNotifier());
    }

    /** The name of the screen that paused last, or null while one is in front. */
    public void setLastPausedActivity(String name) {
        lastPausedActivity = name;
    }

    /**
     * The largest photo, in pixels, that the editor can hold: the app's heap in bytes over four
     * bytes a pixel and the eight photo buffers an edit keeps.
     */
    public Integer getMaxImageSize() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return am.getMemoryClass() * 1024 * 1024 / 4 / 8;
    }

    public static DestroyTracker getDestroyTracker() {
        return destroyTracker;
    }

    /** Logs each destroyed screen part, so a leak can be traced to where it ended. */
    public static final class DestroyTracker {
        public void onDestroyed(Object object) {
            Log.debug("DestroyTracker", "destroyed " + object);
        }
    }
}
