/*
 * Global ad settings; expiryThreshold copies expirySeconds only at class load, so later changes to
 * expirySeconds don't follow.
 */
package com.lanroRel;

public class AdSettings {
    public static boolean enabled = true;
    public static boolean debug = false;
    public static int expirySeconds = 3600;
    public static int expiryThreshold = expirySeconds;
    public static boolean paused = false;
}
