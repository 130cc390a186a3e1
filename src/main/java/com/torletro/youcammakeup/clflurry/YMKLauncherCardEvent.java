/*
 * Builds launcher card events in which each Operation fills the map itself. Both constants first
 * call the shared addParams to set "ver". SHOW then adds a card entry, and CLICK adds an operation
 * entry plus the source entries from YMKLauncherEvent.Source.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKLauncherCardEvent extends BaseEvent {
    public enum Operation {
        SHOW {
            @Override
            protected void addParams(Map<String, String> params) {
                super.addParams(params);
                params.put("card", "broadcast_schedule");
            }
        },
        CLICK {
            @Override
            protected void addParams(Map<String, String> params) {
                super.addParams(params);
                params.put("operation", "broadcast_schedule");
                YMKLauncherEvent.Source.addSourceParams(params);
            }
        };

        protected void addParams(Map<String, String> params) {
            params.put("ver", "2");
        }
    }

    public YMKLauncherCardEvent(Operation operation) {
        super("YCS_Launcher_Card");
        HashMap<String, String> params = new HashMap<>();
        operation.addParams(params);
        setParams(params);
    }
}
