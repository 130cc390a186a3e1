/*
 * Builds hair-store events from an operation plus a source kept in a static field, so setSource
 * affects every event built afterwards. The one-argument constructor lets the operation add its
 * own entries first, then sets operation, source and version. The two-argument constructor puts a
 * guid alongside those three.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKHairStoreEvent  extends BaseEvent {
    public static enum Operation {

        /**
         * SHOW is the only constant that overrides addParams; its addCommonParams entries go into
         * the map before operation, source and ver are put, so those three win on a key clash.
         */
        SHOW("show") {
        @Override
        public void addParams(Map<String, String> finalParams) {
            addCommonParams(finalParams);
        }
    },
        DOWNLOAD("download"), INFORMATION("information"),
        USE("use"),;

        final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getValue() {
            return name;
        }

        public void addParams(Map<String, String> finalParams) {

        }
    }

    public static enum Source {
        DEEP_LINK("deep_link"),
        STORE("store"),
        FEATURE_ROOM("featureroom");

        final String name;

        Source(String name) {
            this.name = name;
        }

        public String getValue() {
            return name;
        }
    }

    private static Source source = Source.DEEP_LINK;

    public static void setSource(Source source) {
        YMKHairStoreEvent.source = source;
    }

    public YMKHairStoreEvent(Operation operation) {
        super("YCS_Hair_Store");
        Map<String, String> params = new HashMap<>();
        operation.addParams(params);
        params.put("operation", operation.getValue());
        params.put("source", source.getValue());
        params.put("ver" ,"2");
        setParams(params);
    }

    public YMKHairStoreEvent(Operation operation,String guid) {
        super("YCS_Hair_Store");
        Map<String, String> params = new HashMap<>();
        params.put("operation", operation.getValue());
        params.put("guid", guid);
        params.put("source", source.getValue());
        params.put("ver" ,"2");
        setParams(params);
    }


}
