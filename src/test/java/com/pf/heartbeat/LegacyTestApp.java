package com.pf.heartbeat;

import android.os.Build;

import org.robolectric.util.ReflectionHelpers;

/**
 * The Application of the heartbeat tests below Nougat: the device reports API 23.
 */
public class LegacyTestApp extends HeartbeatTestApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        super.onCreate();
    }
}
