package com.torletro.beautycircle.controller.clflurry;

/**
 * What a sign-in that is about to be asked for comes from: the source and the live.
 */
public class LoginSourceEvent {
    public static String source;
    public static Long liveId;
}
