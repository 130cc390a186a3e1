package com.torletro.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of a post, which may hold HTML with links.
 */
public class PostContentTextView extends TextView {

    public PostContentTextView(Context context) {
        super(context);
    }

    public PostContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the HTML; its links open their URLs when tapped.
     */
    public void setTextViewHTML(String html) {
        setText(Html.fromHtml(html));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
