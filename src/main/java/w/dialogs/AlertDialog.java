/*
 * Builds and shows a configurable alert dialog. A Builder, or a ThemedBuilder with its own layout
 * and button styling, collects the title, message, checkbox message, input hint and text, radio
 * items, spinner items, up to three buttons and an optional custom view. create() then picks a
 * theme from whether input or a radio group is enabled. The constructor copies the builder's data
 * objects, and onCreate fills the layout's views by id, showing only those whose text is
 * non-empty. A button click dismisses first (unless turned off) and then calls its listener.
 * Touch-outside cancelling runs through this class's own flag, which onTouchEvent reads.
 */
package w.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pf.common.AppContext;
import com.pf.common.collect.Preconditions;
import com.pf.common.res.R;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.StatusBarUtils;
import com.pf.common.utility.ViewChain;

import java.util.ArrayList;
import java.util.List;

import w.MaterialSpinner;
import app.utility.WindowFlags;

public class AlertDialog extends BaseDialog {
    private final TextData titleData;
    private final TextData textData;
    private final TextData checkboxMessageData;
    private final TextData inputHintData;
    private final TextData inputTextData;
    private final RadioGroupData radioGroupData;
    private final ItemList itemsData;
    private final int inputMaxLength;
    /**
     * Slots are indexed by which + 3, so neutral (-3) is 0, negative (-2) is 1 and positive (-1)
     * is 2, in the same order as buttonAttrs. A null slot means that button was never set.
     */
    private final ButtonData[] buttons = new ButtonData[3];
    private final View customView;
    /**
     * -1 means no layout; any other value is inflated in onCreate and used in place of customView.
     */
    @LayoutRes
    private final int customLayoutRes;
    /**
     * These colors are read from resources once, at class load, so the application context must
     * already be set up before AlertDialog is first used.
     */
    public static final int defaultTextColor = AppContext.getContext().getResources().getColor(R.color.alert_dialog_text_default_color);
    public static final int highlightTextColor = AppContext.getContext().getResources().getColor(R.color.alert_dialog_text_highlight_color);
    public static final TextStyle defaultTextStyle = TextStyle.NORMAL;
    /**
     * View ids for the three button slots, in the same order as buttons.
     */
    private static final int[] buttonAttrs = new int[]{
            R.id.alertDialog_buttonNeutral,
            R.id.alertDialog_buttonNegative,
            R.id.alertDialog_buttonPositive
    };
    private boolean canceledOnTouchOutside;
    private final boolean dismissOnButtonClick;
    public static final int messageTextColor = AppContext.getContext().getResources().getColor(R.color.alert_dialog_message_text_color_android_style);

    /**
     * Hands the current text of the dialog's input field to onTextInput. This only works when
     * dialog is an AlertDialog whose layout has alert_dialog_input_edit_text; otherwise the cast
     * or the lookup fails.
     */
    public abstract static class TextInputClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            onTextInput(dialog, which, ((EditText) ((AlertDialog) dialog).findViewById(R.id.alert_dialog_input_edit_text)).getText().toString());
        }

        public abstract void onTextInput(DialogInterface dialog, int which, String text);
    }

    /**
     * Each builder data object is copied, so changing the builder after create() does not reach
     * this dialog. The item list is copied, but the radio items list is shared by reference.
     */
    private AlertDialog(Builder builder, @StyleRes int themeId) {
        super(builder.activity, builder.layoutRes, themeId);
        titleData = new TextData(builder.titleData);
        textData = new TextData(builder.messageData);
        this.checkboxMessageData = new TextData(builder.checkboxMessageData);
        this.inputHintData = new TextData(builder.inputHintData);
        this.inputTextData = new TextData(builder.inputTextData);
        radioGroupData = new RadioGroupData(builder.radioGroupData);
        itemsData = new ItemList(builder.itemsData);
        this.inputMaxLength = builder.maxInputLength;
        customView = builder.customView;
        customLayoutRes = builder.customLayoutRes;
        dismissOnButtonClick = builder.dismissOnButtonClick;
        // Both arrays have length 3, so slot i maps straight across, and a null builder slot stays
        // null.
        for (int i = 0; i < builder.buttons.length; ++i) {
            buttons[i] = builder.buttons[i] != null ? new ButtonData(builder.buttons[i]) : null;
        }
    }

    private AlertDialog(Builder builder) {
        this(builder, getDefaultTheme(builder.activity));
    }

    /** A plain alert floats over the activity, whatever its status bar. */
    @StyleRes
    private static int getDefaultTheme(Activity activity) {
        return R.style.NonFullScreenBaseDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTextView(R.id.alertDialog_title, titleData);
        setupTextView(R.id.alertDialog_text, textData);
        setupTextView(R.id.alertDialog_checkbox_message, this.checkboxMessageData);
        // The input field gets its preset text and then its hint. Each is applied only if
        // non-empty, and the length filter only if inputMaxLength is above 0.
        setupTextView(R.id.alert_dialog_input_edit_text, this.inputTextData);
        setupHintView(R.id.alert_dialog_input_edit_text, this.inputHintData);
        setMaxInputLength(R.id.alert_dialog_input_edit_text, inputMaxLength);
        setupRecyclerView(R.id.radio_group, radioGroupData);
        setupSpinner(itemsData);

        // Becomes true when any slot has a view in this layout; otherwise the container keeps
        // whatever visibility the layout declares. Because setupTextView returns the view even
        // when the text is empty, a button set with empty text still gets a listener and still
        // counts.
        boolean hasButton = false;
        for (int i = 0; i < buttons.length; ++i) {
            final ButtonData button = buttons[i];
            if (button != null) {
                final TextView view = setupTextView(buttonAttrs[i], button);
                if (view != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismiss runs before the listener, so the listener sees a dismissed
                            // dialog. With dismissOnButtonClick false, the listener must close the
                            // dialog itself if needed.
                            if(dismissOnButtonClick){
                                dismiss();
                            }
                            if (button.listener != null) {
                                button.listener.onClick(AlertDialog.this, button.which);
                            }
                        }
                    });
                    hasButton = true;
                }
            }
        }

        if (hasButton) {
            ViewChain.findViews(this, R.id.alertDialog_buttonsContainer).setVisibility(View.VISIBLE);
        }

        View customView = this.customView;
        //use custom layout res if it's specified
        if (customLayoutRes != -1) {
            // The root view is used only to build layout params (attach is false). The inflated
            // view replaces any customView that came from the builder.
            customView = LayoutInflater.from(getContext()).inflate(customLayoutRes, (ViewGroup) getRootView(), false);
        }

        if (customView != null) {
            FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.custom);
            if (frameLayout != null) {
                // Added with full width and wrapped height. If the layout has no
                // android.R.id.custom container, the custom view is not shown.
                frameLayout.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Skips showing when the lifecycle guard fails or the activity is finishing, and the caller
     * gets no signal that nothing was shown.
     */
    @Override
    public void show() {
        // only show while the activity is still alive and not finishing
        if(LifecycleGuards.forActivity(getActivity()).evaluate() && !getActivity().isFinishing()){
            super.show();
        }
    }

    /**
     * Returns the view untouched when the layout has no radio group or data is null. ItemAdapter
     * starts with data.selectedIndex chosen, and a click reports the clicked position to the
     * listener as which.
     */
    private RecyclerView setupRecyclerView(@IdRes int viewId, final RadioGroupData data) {
        RecyclerView recyclerView = (RecyclerView) findViewById(viewId);
        if (recyclerView == null || data == null) {
            return recyclerView;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ItemAdapter itemAdapter = new ItemAdapter(data.items, data.selectedIndex);
        if (data.listener != null) {
            itemAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    data.listener.onClick(AlertDialog.this, position);
                }
            });
        }
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setLayoutManager(layoutManager);

        return recyclerView;
    }

    /**
     * Leaves the view as the layout has it when the text is null or empty, but still returns it.
     * Otherwise it makes the view visible and applies text, color and style, keeping the view's
     * current typeface family.
     */
    @Nullable
    private TextView setupTextView(@IdRes int viewId, TextData textData) {
        final TextView textView = (TextView) findViewById(viewId);
        if (textView == null || TextUtils.isEmpty(textData.text)) {
            return textView;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(textData.text);
        textView.setTextColor(textData.color);
        textView.setTypeface(textView.getTypeface(), textData.style.getStyle());
        return textView;
    }

    /**
     * Works like setupTextView but sets the hint. The TextData color goes to setTextColor, so it
     * colors typed text as well.
     */
    private TextView setupHintView(@IdRes int viewId, TextData textData) {
        final TextView textView = (TextView) findViewById(viewId);
        if (textView == null || TextUtils.isEmpty(textData.text)) {
            return textView;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setHint(textData.text);
        textView.setTextColor(textData.color);
        textView.setTypeface(textView.getTypeface(), textData.style.getStyle());
        return textView;
    }

    /**
     * Runs only while the activity passes the lifecycle guard and the layout has a Spinner at
     * alertDialog_spinner. The selected row uses one item layout and the dropdown rows use
     * another.
     */
    private void setupSpinner(final ItemList itemsData){
        if(!LifecycleGuards.forActivity(getActivity()).evaluate() || !(findViewById(R.id.alertDialog_spinner) instanceof Spinner)){ return; }
        final MaterialSpinner spinner = (MaterialSpinner)findViewById(R.id.alertDialog_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.alert_dialog_spinner_item_selected, itemsData.items);
        adapter.setDropDownViewResource(R.layout.alert_dialog_spinner_item);
        spinner.setAdapter(adapter);

        // On API 21 and up, the spinner's selected state follows whether its dropdown is open.
        if(Build.VERSION.SDK_INT >= 21){
            spinner.setSpinnerEventsListener(new MaterialSpinner.SpinnerEventsListener() {
                @Override
                public void onSpinnerOpened() {
                    spinner.setSelected(true);
                }

                @Override
                public void onSpinnerClosed() {
                    spinner.setSelected(false);
                }
            });
        }
    }

    /**
     * Holds all settings until create(), and each setter returns the builder for chaining.
     * Defaults are: dismiss on button click and cancelable on, touch-outside cancel off, the
     * horizontal-buttons layout, no custom layout (-1) and no input length limit (0).
     */
    @Deprecated
    public static class Builder {
        private boolean dismissOnButtonClick = true;
        private boolean canceledOnTouchOutside;
        private boolean cancelable = true;
        private boolean dismissOnBodyClick;
        private boolean inputEnabled;
        private boolean radioGroupEnabled;
        /**
         * Items for the spinner; the dialog constructor copies them into a new list.
         */
        protected final ItemList itemsData = new ItemList();

        private final Activity activity;

        final ButtonData[] buttons = new ButtonData[3];
        /**
         * Titles default to the highlight color; ThemedBuilder switches this to the default color.
         */
        final TextData titleData = new TextData().setColor(highlightTextColor);
        private final TextData messageData = new TextData();
        private final TextData checkboxMessageData = new TextData();

        private final TextData inputHintData = new TextData();
        private final TextData inputTextData = new TextData();

        private final RadioGroupData radioGroupData = new RadioGroupData();

        private DialogInterface.OnDismissListener dismissListener;
        @LayoutRes
        private int layoutRes = R.layout.pf_alert_dialog_horizontal_buttons;
        @LayoutRes
        private int customLayoutRes = -1;
        private View customView;
        private boolean applyWindowHelper;
        private int maxInputLength;

        /**
         * Orientation code for the dialog body: 1 turns it 90 degrees, 3 turns it 270, and any
         * other value leaves it upright.
         */
        private int rotation;

        public Builder(@NonNull Activity activity) {
            // Fails at once on null, because resource lookups and create() all go through the
            // activity.
            this.activity = Preconditions.checkNotNull(activity, "activity can't be null");
        }

        public Builder setLayoutRes(@LayoutRes int layoutId) {
            layoutRes = layoutId;
            return this;
        }

        /** Back to the layout a new builder has: the message over buttons in a row. */
        public Builder setDefaultLayout() {
            return setLayoutRes(R.layout.pf_alert_dialog_horizontal_buttons);
        }

        private CharSequence getString3(@StringRes int id) {
            return activity.getResources().getString(id);
        }

        /**
         * Lazily creates the slot for a DialogInterface button constant. which + 3 maps -3..-1 to
         * 0..2; for example BUTTON_POSITIVE (-1) lands in slot 2 and gets the highlight color.
         * Values outside -3..-1 throw ArrayIndexOutOfBoundsException.
         */
        ButtonData getOrCreateButton(int which) {
            ButtonData button = buttons[which + 3];
            if (button == null) {
                button = new ButtonData();
                button.which = which;
                buttons[which + 3] = button;

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    button.color = highlightTextColor;
                }
            }
            return button;
        }

        /**
         * Calling again for the same which reuses the slot, so text and listener are replaced
         * while color and style stay. With a null listener the button still dismisses the dialog
         * when dismissOnButtonClick is on.
         */
        public Builder setButton(int which, CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            ButtonData button = getOrCreateButton(which);
            button.text = text;
            button.listener = listener;
            return this;
        }

        public Builder setButton(int which, @StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(which, getString3(text), listener);
        }

        public Builder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNegativeButton(CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        }

        public Builder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        }

        public Builder setPositiveButton(CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
            return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        }

        public Builder setTitle(CharSequence title) {
            titleData.text = title;
            return this;
        }

        public Builder setTitleRes(@StringRes int titleId) {
            titleData.text = getString3(titleId);
            return this;
        }

        public Builder setTitleColor(@ColorInt int color) {
            titleData.color = color;
            return this;
        }

        public Builder setTitleStyle(TextStyle style) {
            titleData.style = style;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            messageData.text = message;
            return this;
        }

        public Builder setMessageRes(@StringRes int messageId) {
            messageData.text = getString3(messageId);
            return this;
        }

        public Builder setMessageColor(@ColorInt int color) {
            messageData.color = color;
            return this;
        }

        public Builder setDismissOnButtonClick(boolean dismiss) {
            dismissOnButtonClick = dismiss;
            return this;
        }

        /**
         * Stored here and handed to the dialog's overridden setCanceledOnTouchOutside in create().
         */
        public Builder setCanceledOnTouchOutside2(boolean canceled) {
            canceledOnTouchOutside = canceled;
            return this;
        }

        /**
         * When set, create() makes a click anywhere on the root view dismiss the dialog.
         */
        public Builder setDismissOnBodyClick(boolean dismiss) {
            dismissOnBodyClick = dismiss;
            return this;
        }

        public Builder setInputText(String text) {
            inputTextData.text = text;
            return this;
        }

        /**
         * Makes create() use the input themes and an always-visible soft keyboard.
         */
        public Builder enableInput() {
            inputEnabled = true;
            return this;
        }

        /**
         * Package-private; ThemedBuilder.withRadioGroup is the public path. The items list is
         * stored by reference.
         */
        Builder setRadioGroupItems(List<String> items, int selectedIndex, final DialogInterface.OnClickListener listener) {
            radioGroupEnabled = true;
            radioGroupData.items = items;
            radioGroupData.selectedIndex = selectedIndex;
            radioGroupData.listener = listener;
            return this;
        }

        /**
         * Themes have a fixed priority: input first, then radio group, then the default theme. In
         * input mode with a translucent status bar, the dialog uses the full-screen input style
         * plus FLAG_FULLSCREEN. Without one, it uses the non-full-screen theme with a black root
         * background. In both cases the keyboard is forced visible and the window resizes for it.
         */
        public AlertDialog create() {
            boolean isStatusBarTransparent = StatusBarUtils.isTranslucent(activity.getWindow());
            final AlertDialog dialog;
            if (inputEnabled) {
                dialog = new AlertDialog(this, isStatusBarTransparent ? R.style.FullScreenInputDialogStyle : R.style.NonFullScreenBaseDialog);
                if (!isStatusBarTransparent) {
                    dialog.getRootView().setBackgroundResource(R.color.alert_dialog_black_background);
                }
                Window window = dialog.getWindow();
                if (window != null) {
                    if (isStatusBarTransparent) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            } else if ((radioGroupEnabled)) {
                dialog = new AlertDialog(this, R.style.FullScreenRadioGroupDialogTheme);
            } else{
                dialog = new AlertDialog(this);
            }
            if (applyWindowHelper) {
                WindowFlags.addDialogWindowFlags(dialog);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            if (dismissOnBodyClick) {
                dialog.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // Rotation applies only if the chosen layout has a pf_dialog_body view.
            if(dialog.getRootView()!= null && dialog.getRootView().findViewById(R.id.pf_dialog_body) != null ){
                View body = dialog.getRootView().findViewById(R.id.pf_dialog_body);
                float rotate = 0;
                // For example, rotation 2 falls to the default branch and gives 0 degrees.
                switch (rotation){
                    case 1:
                        rotate = 90f;
                        break;
                    case 3:
                        rotate = 270f;
                        break;
                    case 0:
                    default:
                        break;
                }
                body.setRotation(rotate);
            }

            return dialog;
        }

        /**
         * show() may skip when the activity is gone, so the returned dialog might not be showing.
         */
        public AlertDialog createAndShow() {
            final AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }

    /**
     * Starts from the Android-style layout with a bold, default-colored title and the message text
     * color. Each button it creates is bold, with the positive one in the highlight color and the
     * others in the message color.
     */
    public static class ThemedBuilder extends Builder {

        public ThemedBuilder(@NonNull Activity activity) {
            super(activity);
            setLayoutRes(R.layout.pf_alert_dialog_android_style);
            setTitleColor(defaultTextColor);
            setTitleStyle(TextStyle.BOLD);
            setMessageColor(messageTextColor);
        }

        @Override
        ButtonData getOrCreateButton(final int which) {
            ButtonData button = buttons[which + 3];
            if (button == null) {
                button = new ButtonData();
                button.which = which;
                button.style = TextStyle.BOLD;
                buttons[which + 3] = button;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    button.color = highlightTextColor;
                } else {
                    button.color = messageTextColor;
                }
            }
            return button;
        }

        /**
         * Both style helpers replace the layout and force a black message. The last layout call
         * wins, so withRadioGroup called after one of them replaces that helper's layout.
         */
        public ThemedBuilder useInputStyle() {
            setLayoutRes(R.layout.pf_alert_dialog_android_style_input_text);
            setMessageColor(Color.BLACK);
            return this;
        }

        public ThemedBuilder useNoTitleStyle() {
            setLayoutRes(R.layout.pf_alert_dialog_android_style_no_title);
            setMessageColor(Color.BLACK);
            return this;
        }

        public ThemedBuilder withRadioGroup(@NonNull List<String> items, int selectedIndex, @Nullable DialogInterface.OnClickListener listener) {
            setLayoutRes(R.layout.pf_alert_dialog_android_style_radio_group);
            setRadioGroupItems(items, selectedIndex, listener);
            return this;
        }
    }

    /**
     * The values line up with the android.graphics.Typeface style constants passed to setTypeface.
     */
    public enum TextStyle {
        NORMAL(0),
        BOLD(1),
        ITALIC(2),
        BOLD_ITALIC(3);
        private final int style;

        TextStyle(int style) {
            this.style = style;
        }

        public final int getStyle() {
            return style;
        }
    }

    /**
     * Text plus color and style for one view; empty text means the view is left as the layout has
     * it.
     */
    private static class TextData {
        CharSequence text;
        @ColorInt
        int color = defaultTextColor;
        TextStyle style = defaultTextStyle;

        TextData() {
            super();
        }

        TextData(TextData data) {
            text = data.text;
            color = data.color;
            style = data.style;
        }

        TextData setColor(int color) {
            this.color = color;
            return this;
        }
    }

    private static final class ButtonData extends TextData {
        DialogInterface.OnClickListener listener;
        int which;

        ButtonData() {
            super();
        }

        ButtonData(ButtonData data) {
            super(data);
            which = data.which;
            listener = data.listener;
        }
    }

    /**
     * Radio settings: selectedIndex is given to ItemAdapter as the initial choice, and the
     * listener receives the clicked position.
     */
    private static final class RadioGroupData {
        int selectedIndex;
        DialogInterface.OnClickListener listener;
        List<String> items;

        RadioGroupData() {
            super();
        }

        RadioGroupData(RadioGroupData data) {
            selectedIndex = data.selectedIndex;
            listener = data.listener;
            items = data.items;
        }
    }

    /**
     * A positive length replaces all existing input filters with one LengthFilter; for example, 20
     * cuts typed or pasted text to 20 characters. Zero or less leaves the filters unchanged.
     */
    public void setMaxInputLength(@IdRes int viewId, int length) {
        EditText editText = (EditText) findViewById(viewId);
        if (length > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(length);
            editText.setFilters(FilterArray);
        }
    }

    /**
     * Only stores the flag that onTouchEvent reads; the base class setter is not called.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Dialog calls onTouchEvent for touches that no view in its window handled. With the flag on,
     * an ACTION_DOWN on such an area while showing cancels the dialog and consumes the event.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (canceledOnTouchOutside && isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private static final class ItemList {
        List<String> items;

        ItemList() {
            items = new ArrayList<>();
        }

        /**
         * Uses a new list, so later changes to the builder's items do not reach the dialog.
         */
        ItemList(ItemList data) {
            items = new ArrayList<>();
            items.addAll(data.items);
        }
    }

}
