/*
 * Sends launcher banner events for a weekly-star banner. A Builder holds the operation and
 * optional extras such as banner_id, and its send builds the event. The constructor starts from
 * createParams with version "3" and the operation string, then copies the builder's extras over
 * it.
 */
package com.torletro.youcammakeup.clflurry;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class YMKLauncherBannerEventWeeklyStar extends BaseEvent {

    public enum Operation {
        SHOW("show"), TRY_LOOKS("try_looks");

        private final String name;

        Operation(@NonNull String operationName){
            name = operationName;
        }

        public String getValue(){
            return name;
        }

    }

    public static final class Builder {
        private final Operation operation;
        Map<String,String> params = new HashMap<>();

        public Builder(Operation evtOperation) {
            operation = evtOperation;
        }

        /**
         * A second call replaces the earlier banner_id; returning this lets calls chain before
         * send.
         */
        public Builder setBannerId(String bannerId) {
            params.put("banner_id", bannerId);
            return this;
        }

        public void send(){
            new YMKLauncherBannerEventWeeklyStar(this).send();
        }
    }

    public YMKLauncherBannerEventWeeklyStar(Builder builder) {
        super("YCS_Launcher_Banner_Event");
        Map<String, String> finalParams = createParams("3", builder.operation.getValue());
        finalParams.putAll(builder.params);
        setParams(finalParams);

        setParams(finalParams);
    }
}
