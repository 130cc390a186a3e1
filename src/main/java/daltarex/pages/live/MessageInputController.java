/*
 * Drives the input bar. On send, it posts the typed text as either a danmaku or a chat message
 * through the shared MessageDispatcher, then hides the keyboard and clears the field. It also
 * shows the bar when the keyboard appears and hides it when the keyboard goes away, telling the
 * visibility listener each time.
 */
package daltarex.pages.live;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * This class manages the input view: it sends the typed message, hides the keyboard
 * and shows or hides the input bar as the keyboard appears or disappears.
 */
public class MessageInputController extends MessageInputView {
    /**
     * Static, so each new controller replaces the context that every instance uses to find its
     * activity.
     */
    private static WeakReference<Context> contextRef;

    private final OnVisibilityListener visibilityListener;
    private final LiveRoomInfo liveRoomInfo;
    private OnStateListener buttonListener = OnStateListener.NO_OP;
    private OnInputListener inputListener = OnInputListener.NO_OP;

    public MessageInputController(Context context, View root, LiveRoomInfo liveRoomInfo, OnVisibilityListener listener) {
        super(root);
        contextRef = new WeakReference<>(context);
        this.liveRoomInfo = liveRoomInfo;
        this.visibilityListener = listener;
    }

    @Override
    protected void onSend() {
        String text = getText();
        // An empty field sends nothing and leaves the keyboard open.
        if (!text.isEmpty()) {
            send(text);
            hideKeyboard();
            clearText();
        }
    }

    @Override
    protected void onKeyboardShown() {
        // The focused flag absorbs the repeated layout callbacks that arrive while the keyboard
        // stays up, so onVisible runs once each time the keyboard appears.
        if (!focused) {
            focused = true;
            if (!isVisible()) {
                setVisibility(View.VISIBLE);
                requestInputFocus();
                visibilityListener.onVisible();
            }
        }
    }

    @Override
    protected void onKeyboardHidden() {
        if (focused) {
            focused = false;
            // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
            setVisibility(View.INVISIBLE);
            visibilityListener.onHidden();
        }
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }

    private void send(String text) {
        // A selected type button means danmaku; an unselected one means plain chat.
        if (isMessageMode()) {
            sendAsMessage(text);
        } else {
            MessageDispatcher.getInstance().sendMessage(text);
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The window token comes from the activity's content view, so the keyboard is hidden for
        // the whole window.
        manager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    private void sendAsMessage(String text) {
        MessageDispatcher.getInstance().sendDanmaku(text);
    }

    private Activity getActivity() {
        return (Activity) contextRef.get();
    }

    public interface OnVisibilityListener {
        void onVisible();

        void onHidden();

        OnVisibilityListener NO_OP = new OnVisibilityListener() {
            @Override
            public void onVisible() {
                //NO-OP
            }

            @Override
            public void onHidden() {
                //NO-OP
            }
        };
    }

    public interface OnStateListener {
        OnStateListener NO_OP = new OnStateListener() {
        };

    }

    public interface OnInputListener {
        OnInputListener NO_OP = new OnInputListener() {
        };
    }
}
