package com.torletro.you.utility;

import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.torletro.you.LinkEvent;
import com.torletro.you.UModuleEventManager;

final class CLLinkify$3 extends URLSpan {
    final String url;

    /**
     * getURL() returns str, but clicks report str2.
     */
    CLLinkify$3(String str, String str2) {
        super(str);
        this.url = str2;
    }

    /**
     * No super call, so URLSpan's default view intent never fires; the click becomes a LINK event.
     */
    @Override
    public void onClick(View view) {
        UModuleEventManager.getInstance().postEvent(new LinkEvent(UModuleEventManager.EventType.LINK, "click", Uri.parse(this.url)));
    }
}
