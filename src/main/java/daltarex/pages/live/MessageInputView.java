/*
 * Wires up the message input bar's views. A type toggle switches the hint and the length limit,
 * the text field's content enables or disables send, and a send button triggers sending. It also
 * watches every global layout pass to judge whether the soft keyboard is up. Subclasses react
 * through the empty protected hooks that these listeners call.
 */
package daltarex.pages.live;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pf.common.utility.ResourceUtils;

import app.daltarex.DaltaRexResources;

/**
 * This view manages the message input bar: message type toggle, text input, length warning
 * and send button, and reports when the keyboard is shown or hidden.
 */
public class MessageInputView {
    private final View inputRoot;
    private final TextView typeButton;
    private final TextView sendButton;
    private final TextView warningText;
    private final EditText editText;

    /**
     * Length limits in characters: 90 for chat, 30 while the type button is selected.
     */
    private final int defaultMaxLength = 90;
    private final int selectedMaxLength = 30;

    private int maxLength = defaultMaxLength;
    /**
     * Not changed in this class; subclasses keep it in their keyboard hooks.
     */
    protected boolean focused;

    protected MessageInputView(View root) {
        this.inputRoot = root;
        typeButton = (TextView) inputRoot.findViewById(DaltaRexResources.DaltaRexIds.message_type_btn);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is toggled first, so every update below sees the new state; the
                // subclass hook runs last.
                view.setSelected(!view.isSelected());
                updateTypeButton(view.isSelected());
                updateHint(view.isSelected());
                updateMaxLength(view.isSelected());
                onTypeChanged(view);

            }
        });

        sendButton = (TextView) inputRoot.findViewById(DaltaRexResources.DaltaRexIds.send_message_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });

        warningText = (TextView) inputRoot.findViewById(DaltaRexResources.DaltaRexIds.message_bar_warning);

        editText = (EditText) inputRoot.findViewById(DaltaRexResources.DaltaRexIds.message_edit_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When send is disabled, the action is still consumed by returning true and
                // nothing is sent.
                return sendButton.isEnabled() ? sendButton.performClick() : true;
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onInputClick();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked again after every edit, including the one made by clearText.
                updateSendState(s.toString());
            }
        });

        inputRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the visible display frame of the window.
                inputRoot.getWindowVisibleDisplayFrame(r);

                // The keyboard counts as shown when the strip hidden below the visible frame is
                // more than 15% of the root height. For example, a 2000 px root with a visible
                // bottom of 1200 gives 800 > 300, so it is shown; a visible bottom of 1950 gives
                // 50, so it is hidden.
                int heightDiff = inputRoot.getRootView().getHeight() - r.bottom;
                if (heightDiff > inputRoot.getRootView().getHeight() * 0.15) {
                    // Runs on every layout pass, not only when something changes, so both hooks
                    // must tolerate repeated calls.
                    onKeyboardShown();
                } else {
                    onKeyboardHidden();
                }
            }
        });
    }

    protected void onTypeChanged(View v) {
    }

    protected void onInputClick() {
    }

    protected void onSend() {
    }

    protected void onKeyboardShown() {
    }

    protected void onKeyboardHidden() {
    }

    /**
     * Moves the label to the opposite side, with padding from the t9dp dimension on that side.
     */
    private void updateTypeButton(boolean select) {
        if (select) {
            typeButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            typeButton.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t9dp), 0);
        } else {
            typeButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            typeButton.setPadding(ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t9dp), 0, 0, 0);
        }
    }

    private void updateHint(boolean select) {
        editText.setHint(select ? DaltaRexResources.DaltaRexStrings.daltarex_edit_danmaku_text_hint
                : DaltaRexResources.DaltaRexStrings.daltarex_edit_message_text_hint);
    }

    /**
     * Runs the send check again at once, so switching modes can enable or disable send without any
     * edit.
     */
    private void updateMaxLength(boolean select) {
        maxLength = select ? selectedMaxLength : defaultMaxLength;
        updateSendState(editText.getText().toString());
    }

    /**
     * Whitespace-only text disables send and hides the warning. Otherwise the untrimmed length is
     * compared with the limit. For example, 45 characters with the type button selected exceeds
     * 30, so the warning shows and send is disabled; deselecting raises the limit to 90 and
     * enables send again.
     */
    private void updateSendState(String text) {
        if (text.trim().isEmpty()) {
            warningText.setVisibility(View.INVISIBLE);
            sendButton.setEnabled(false);
        } else {
            boolean over = text.length() > maxLength;
            warningText.setVisibility(over ? View.VISIBLE : View.INVISIBLE);
            sendButton.setEnabled(!over);
        }
    }

    public boolean isMessageMode() {
        return typeButton.isSelected();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void clearText() {
        editText.setText("");
    }

    public void requestInputFocus() {
        editText.requestFocus();
    }

    public View getEditView() {
        return editText;
    }

    /**
     * Mode 0 is chat; any other mode is message mode (the type button selected).
     */
    public void setInputMode(int mode) {
        // Clicks the type button only when the mode differs, so the full toggle path runs. For
        // example, mode 2 in chat mode selects the button, and mode 0 while selected deselects it.
        if (isMessageMode() != (mode != 0)) {
            typeButton.performClick();
        }
    }

    /**
     * Shows the bar with the keyboard, ready to type.
     */
    public void showInput() {
        setVisibility(View.VISIBLE);
        // Focus is requested before showSoftInput so the keyboard attaches to editText.
        requestInputFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public int getInputHeight() {
        return inputRoot.getHeight();
    }

    public final void setVisibility(int visibility) {
        this.inputRoot.setVisibility(visibility);
    }

    public final boolean isVisible() {
        return this.inputRoot.getVisibility() == View.VISIBLE;
    }

    public final boolean isFocused() {
        return focused;
    }


}
