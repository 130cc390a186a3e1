package com.torletro.beautycircle.controller.clflurry;

/**
 * Where the next live that is opened comes from.
 */
public class LiveSourceEvent {
    public static String source;

    public static void setSource(String source) {
        LiveSourceEvent.source = source;
    }
}
