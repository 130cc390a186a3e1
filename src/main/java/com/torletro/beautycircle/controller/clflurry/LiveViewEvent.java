package com.torletro.beautycircle.controller.clflurry;

/**
 * Where the next live view comes from.
 */
public class LiveViewEvent {
    public static String source;

    public static void setSource(String source) {
        LiveViewEvent.source = source;
    }
}
