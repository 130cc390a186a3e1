/*
 * Sends face-selection events through a Builder that holds the operation and a map of extras. send
 * creates the event, whose constructor starts from createParams with version "1" and the operation
 * string, then copies the builder's params over it.
 */
package com.torletro.youcammakeup.clflurry;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class YMKSelectFaceEvent extends BaseEvent {
    public static enum Operation {
        SHOW("show"), CONFIRM("confirm"), CANCEL("cancel"),
        ADD_FACE_ICON("add_face_icon"),
        CLICK_TO_ADD_FACE("click_to_add_face");
        private Operation(@NonNull String operationName){
            name = operationName;
        }

        private final String name;
        public String getValue(){
            return name;
        }
    }

    public static final class Builder {
        private final Operation operation;
        /**
         * The map is package-private and the Builder has no setter for it, so only code in this
         * package can add extras before send.
         */
        Map<String,String> params = new HashMap<>();

        public Builder(Operation evtOperation) {
            operation = evtOperation;
        }

        public void send(){
            new YMKSelectFaceEvent(this).send();
        }
    }

    public YMKSelectFaceEvent(YMKSelectFaceEvent.Builder builder) {
        super("YCS_Select_Face");
        Map<String, String> finalParams = createParams("1", builder.operation.getValue());
        finalParams.putAll(builder.params);
        setParams(finalParams);
    }
}
