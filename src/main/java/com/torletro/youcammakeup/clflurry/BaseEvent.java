package com.torletro.youcammakeup.clflurry;

import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An analytics event: a name and string parameters. send() records it in the app's log under the
 * tag "CLFlurry"; no analytics service is linked.
 */
public abstract class BaseEvent {
    private final String name;
    private final String version;
    private Map<String, String> params = new HashMap<>();

    protected BaseEvent(String name) {
        this(name, null);
    }

    protected BaseEvent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    protected final void setParams(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    /** A new map holding the event's version under "ver", when it has one. */
    protected final Map<String, String> getBaseParams() {
        Map<String, String> params = new HashMap<>();
        if (version != null) {
            params.put("ver", version);
        }
        return params;
    }

    protected static Map<String, String> createParams(String version, String operation) {
        Map<String, String> params = new HashMap<>();
        params.put("ver", version);
        params.put("operation", operation);
        return params;
    }

    /** Adds the current look that EventHelper holds. */
    protected static void addCommonParams(Map<String, String> params) {
        params.put("look_guid", EventHelper.getLookId());
        params.put("look_name", EventHelper.getLookName());
        params.put("look_category", EventHelper.getLookCategory());
        params.put("look_source", EventHelper.getLookSource().name().toLowerCase(Locale.US));
    }

    public void send() {
        Log.info("CLFlurry", name + " " + params);
    }
}
