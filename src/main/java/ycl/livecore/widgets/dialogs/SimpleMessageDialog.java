package ycl.livecore.widgets.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.daltarex.R;

/**
 * A dialog with a message and up to two buttons, stacked as its layout type says. A button that
 * dismisses closes the dialog after its listener runs.
 */
public class SimpleMessageDialog extends Dialog {

    public enum LayoutType {
        LAYOUT_TYPE_VERTICAL_BUTTON
    }

    /**
     * A button's text, its listener (may be null), whether it closes the dialog and its style.
     */
    public static class ButtonData {
        public static final int STYLE_NEGATIVE = 0;
        public static final int STYLE_POSITIVE = 1;
        public static final int STYLE_MESSAGE = 2;

        final String text;
        final View.OnClickListener listener;
        final boolean dismiss;
        final int style;

        public ButtonData(String text, View.OnClickListener listener, boolean dismiss, int style) {
            this.text = text;
            this.listener = listener;
            this.dismiss = dismiss;
            this.style = style;
        }
    }

    private SimpleMessageDialog(Builder builder) {
        super(builder.activity);
        setCancelable(builder.cancelable);
        LinearLayout content = (LinearLayout) builder.activity.getLayoutInflater().inflate(R.layout.daltarex_dialog_simple_message, null);
        TextView message = (TextView) content.findViewById(R.id.dialog_message);
        message.setText(builder.message);
        message.setTextColor(colorOf(builder.messageStyle));
        LinearLayout buttons = (LinearLayout) content.findViewById(R.id.dialog_buttons);
        buttons.setOrientation(builder.layoutType == LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        addButton(buttons, builder.positive);
        addButton(buttons, builder.negative);
        setContentView(content);
    }

    private void addButton(LinearLayout buttons, final ButtonData data) {
        if (data == null) {
            return;
        }
        TextView button = (TextView) getLayoutInflater().inflate(R.layout.daltarex_dialog_button, buttons, false);
        button.setText(data.text);
        button.setTextColor(colorOf(data.style));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.listener != null) {
                    data.listener.onClick(v);
                }
                if (data.dismiss) {
                    dismiss();
                }
            }
        });
        buttons.addView(button);
    }

    private int colorOf(int style) {
        return getContext().getResources().getColor(style == ButtonData.STYLE_POSITIVE ? R.color.daltarex_button
                : style == ButtonData.STYLE_NEGATIVE ? R.color.daltarex_button_background : R.color.daltarex_text_style_l);
    }

    public static class Builder {
        private final Activity activity;
        private final boolean cancelable;
        private LayoutType layoutType = LayoutType.LAYOUT_TYPE_VERTICAL_BUTTON;
        private ButtonData negative;
        private ButtonData positive;
        private String message;
        private int messageStyle = ButtonData.STYLE_MESSAGE;

        public Builder(Activity activity, boolean cancelable) {
            this.activity = activity;
            this.cancelable = cancelable;
        }

        public Builder setLayoutType(LayoutType layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public Builder setNegativeButton(ButtonData negative) {
            this.negative = negative;
            return this;
        }

        public Builder setPositiveButton(ButtonData positive) {
            this.positive = positive;
            return this;
        }

        public Builder setMessage(String message, int style) {
            this.message = message;
            this.messageStyle = style;
            return this;
        }

        public SimpleMessageDialog build() {
            return new SimpleMessageDialog(this);
        }
    }
}
