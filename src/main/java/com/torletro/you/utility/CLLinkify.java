package com.torletro.you.utility;

import android.net.Uri;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import com.torletro.you.LinkEvent;
import com.torletro.you.UModuleEventManager;

/**
 * Turns the web addresses in a text into links whose taps go to UModuleEventManager as LINK
 * events instead of opening a browser. Its link span is the nested class EventLinkSpan.
 */
public final class CLLinkify {
    private CLLinkify() {
    }

    /** Returns whether the text has a link. */
    public static boolean addLinks(Spannable text) {
        if (!Linkify.addLinks(text, Linkify.WEB_URLS)) {
            return false;
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new EventLinkSpan(text.subSequence(start, end).toString(), span.getURL()), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return true;
    }

    private static final class EventLinkSpan extends URLSpan {
        final String url;

        /**
         * getURL() returns shownText, but clicks report url.
         */
        EventLinkSpan(String shownText, String url) {
            super(shownText);
            this.url = url;
        }

        /**
         * No super call, so URLSpan's default view intent never fires; the click becomes a LINK event.
         */
        @Override
        public void onClick(View view) {
            UModuleEventManager.getInstance().postEvent(new LinkEvent(UModuleEventManager.EventType.LINK, "click", Uri.parse(this.url)));
        }
    }
}
