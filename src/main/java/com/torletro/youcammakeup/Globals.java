package com.torletro.youcammakeup;

import android.app.Application;

import com.pf.common.AppContext;
import com.pf.common.push.PushManager;
import com.pf.heartbeat.PfWorkManager;
import com.renvivel.model.network.account.Account;

import app.daltarex.DaltaRex;

/** The Application: it sets the context that every area reads through AppContext. */
public class Globals extends Application {
    private static Globals instance;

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
}
