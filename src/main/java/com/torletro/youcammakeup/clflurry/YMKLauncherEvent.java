package com.torletro.youcammakeup.clflurry;

import java.util.Map;

public final class YMKLauncherEvent {
    private YMKLauncherEvent() {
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
