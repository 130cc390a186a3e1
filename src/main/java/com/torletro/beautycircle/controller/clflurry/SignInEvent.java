package com.torletro.beautycircle.controller.clflurry;

/**
 * Where a sign-in was asked from (and in which live), read when the sign-in is logged.
 */
public class SignInEvent {
    public static String source;
    public static Long liveId;
}
