/*
 * Records an action on the live-camera preview page. The chosen Operation writes its string under
 * "operation", and the constructor adds version "1" before handing the map to setParams.
 */
package com.torletro.youcammakeup.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKLiveCamPreviewpage extends BaseEvent {
    public enum Operation {
        SHOW("show"),
        RETAKE("retake"),
        MAKEUP("makeup"),
        SAVE("save"),
        SHARE("share");

        final String name;

        Operation(String name) {
            this.name = name;
        }

        public void addParams(Map<String, String> finalParams) {
            finalParams.put("operation", name);
        }
    }

    ;

    public YMKLiveCamPreviewpage(YMKLiveCamPreviewpage.Operation operation) {
        super("YCS_LiveCam_Previewpage");
        Map<String, String> params = new HashMap<>();
        operation.addParams(params);
        params.put("ver", "1");
        setParams(params);
    }
}
