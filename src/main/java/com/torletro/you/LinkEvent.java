package com.torletro.you;

import android.net.Uri;

/**
 * A user's action on a link: its type, the action (such as "click") and the link.
 */
public final class LinkEvent {
    public final UModuleEventManager.EventType type;
    public final String action;
    public final Uri uri;

    public LinkEvent(UModuleEventManager.EventType type, String action, Uri uri) {
        this.type = type;
        this.action = action;
        this.uri = uri;
    }
}
