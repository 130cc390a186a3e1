package com.torletro.beautycircle.model;

/**
 * A tab of a user's profile.
 */
public class MeTabItem {

    /** The list that a profile opens on. */
    public enum MeListMode {
        Post,
        Unknown
    }
}
