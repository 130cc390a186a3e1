package com.torletro.you.utility;

import android.text.Spannable;
import android.text.style.URLSpan;
import android.text.util.Linkify;

/**
 * Turns the web addresses in a text into links whose taps go to UModuleEventManager as LINK
 * events instead of opening a browser. This class has no inner classes: its link span is the
 * separate class CLLinkify$3.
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
            text.setSpan(new CLLinkify$3(text.subSequence(start, end).toString(), span.getURL()), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return true;
    }
}
