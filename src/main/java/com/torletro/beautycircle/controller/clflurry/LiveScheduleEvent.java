package com.torletro.beautycircle.controller.clflurry;

/**
 * Where the next opening of the live schedule comes from.
 */
public class LiveScheduleEvent {
    public static String source;

    public static void setSource(String source) {
        LiveScheduleEvent.source = source;
    }
}
