/*
 * Holds the current look's id, name, category and source in static fields shared by every caller,
 * so the event classes in this package read back whatever was set last. Setting the id also
 * forwards it to EffectUtility as the pending effect. applyOriginalLook sets all four fields to
 * fixed values for the untouched look.
 */
package com.torletro.youcammakeup.clflurry;

import android.text.TextUtils;

import com.torletro.youcammakeup.selfie.EffectUtility;

public class EventHelper {
    public enum LookSource {
        MAKEUP_CAM,
        EDIT
    }

    private static String lookId = "", lookName = "", lookCategory = "";
    private static LookSource lookSource = LookSource.EDIT;

    public static void applyOriginalLook(boolean isEditLook) {
        // setLookName turns this marker into "original", so the stored name matches the id set
        // below.
        EventHelper.setLookName("default_original_looks");
        EventHelper.setLookCategory("Original");
        EventHelper.setLookSource(isEditLook ? EventHelper.LookSource.EDIT : EventHelper.LookSource.MAKEUP_CAM);
        EventHelper.setLookId("original");
    }

    public static void setLookId(String lookId) {
        EventHelper.lookId = lookId;
        EffectUtility.setPendingEffect(EventHelper.lookId);
    }

    static String getLookId() {
        return EventHelper.lookId;
    }

    public static void setLookName(String lookName) {
        // TextUtils.isEmpty treats null as empty, so null, "" and the marker name all collapse to
        // "original"; any other string is kept as given.
        if (TextUtils.isEmpty(lookName) || "default_original_looks".equals(lookName)) {
            EventHelper.lookName = "original";
        } else {
            EventHelper.lookName = lookName;
        }
    }

    public static String getLookName() {
        return EventHelper.lookName;
    }

    public static void setLookCategory(String lookCategory) {
        EventHelper.lookCategory = lookCategory;
    }

    static String getLookCategory() {
        return EventHelper.lookCategory;
    }

    public static void setLookSource(LookSource lookSource) {
        EventHelper.lookSource = lookSource;
    }

    static LookSource getLookSource() {
        return EventHelper.lookSource;
    }
}
