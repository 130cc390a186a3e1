/*
 * Records a live-photo action by putting the operation's string and version "2" into a fresh map
 * passed to setParams.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKLivePhotoEvent extends BaseEvent {
    public enum Operation {
        /**
         * Constant names are mixed case, but getValue returns the string given here; for example,
         * LiveCam yields "liveCam".
         */
        Album("album"),
        Makeup("makeup"),
        Share("share"),
        Delete("delete"),
        LiveCam("liveCam"),
        Show("show"),;

        private final String name;

        Operation(String operationName) {
            name = operationName;
        }

        public String getValue() {
            return name;
        }
    }

    public YMKLivePhotoEvent(Operation operation) {
        super("YCS_LivePhoto");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation.getValue());
        params.put("ver", "2");
        setParams(params);
    }
}
