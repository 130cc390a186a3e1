package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public final class YMKLauncherEvent {
    private static volatile boolean scrolled;

    private YMKLauncherEvent() {
    }

    /** Whether the user has scrolled the launcher's strips. */
    public static void setScrolled(boolean scrolled) {
        YMKLauncherEvent.scrolled = scrolled;
    }

    public static final class Source {
        private Source() {
        }

        /** Launcher events come from the launcher screen. */
        public static void addSourceParams(Map<String, String> params) {
            params.put("source", "launcher");
        }
    }
}
