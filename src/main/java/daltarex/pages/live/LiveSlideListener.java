package daltarex.pages.live;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.daltarex.DaltaRexResources;

/**
 * The chat of a live page: each line in the chat window, newest last and at most MAX_LINES, in the
 * brand's font once it is loaded. A tap on a line goes to the click listener with the line's
 * ChatItem as the view's tag. While a slide is shown the chat makes room for it.
 */
public class LiveSlideListener {
    private static final int MAX_LINES = 50;

    private final Activity activity;
    private final ViewGroup chatWindow;
    private final View.OnClickListener clickListener;
    private Typeface typeface;
    private boolean chatEnabled = true;

    public LiveSlideListener(Activity activity, View chatWindow, View.OnClickListener clickListener) {
        this.activity = activity;
        this.chatWindow = (ViewGroup) chatWindow;
        this.clickListener = clickListener;
    }

    /**
     * A line of chat; msgtype "giftmsg" marks a line that tells of a gift.
     */
    public static class ChatItem {
        public final String userId;
        public final String displayName;
        public final String text;
        public final String msgtype;
        public final String avatarUrl;

        public ChatItem(String userId, String displayName, String text, String msgtype, String avatarUrl) {
            this.userId = userId;
            this.displayName = displayName;
            this.text = text;
            this.msgtype = msgtype;
            this.avatarUrl = avatarUrl;
        }
    }

    /**
     * Lines that arrive while the chat is off are dropped.
     */
    public void onChatMessage(ChatItem item) {
        if (!chatEnabled) {
            return;
        }
        TextView line = addLine(item.displayName + ": " + item.text);
        line.setTag(item);
        line.setOnClickListener(clickListener);
        if ("giftmsg".equals(item.msgtype)) {
            line.setTextColor(ContextCompat.getColor(activity, DaltaRexResources.color.daltarex_gift_message));
        }
    }

    /**
     * Turning the chat off empties it. Unless silent, a line in the chat tells of the change.
     */
    public void setChatEnabled(boolean enabled, boolean silent) {
        chatEnabled = enabled;
        if (!enabled) {
            clear();
        }
        if (!silent) {
            addLine(activity.getString(enabled ? DaltaRexResources.string.daltarex_turn_on_comment
                    : DaltaRexResources.string.daltarex_turn_off_comment));
        }
    }

    public void onTypefaceLoaded(Typeface typeface) {
        this.typeface = typeface;
        for (int i = 0; i < chatWindow.getChildCount(); i++) {
            ((TextView) chatWindow.getChildAt(i)).setTypeface(typeface);
        }
    }

    /**
     * A shown slide covers the chat, so the chat is hidden until the slide goes.
     */
    public void onSlide(boolean shown) {
        chatWindow.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
    }

    public void clear() {
        chatWindow.removeAllViews();
    }

    private TextView addLine(String text) {
        if (chatWindow.getChildCount() >= MAX_LINES) {
            chatWindow.removeViewAt(0);
        }
        TextView line = (TextView) activity.getLayoutInflater().inflate(DaltaRexResources.layout.daltarex_view_item_chat, chatWindow, false);
        line.setText(text);
        line.setTypeface(typeface);
        chatWindow.addView(line);
        return line;
    }
}
