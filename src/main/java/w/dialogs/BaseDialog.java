package w.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog of an Activity whose content is one layout, inflated and set when the dialog is made,
 * so subclasses can look its views up from their constructor on.
 */
public class BaseDialog extends Dialog {
    private final Activity activity;
    private final View rootView;

    public BaseDialog(Activity activity, @LayoutRes int layoutRes) {
        this(activity, layoutRes, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    public BaseDialog(Activity activity, @LayoutRes int layoutRes, @StyleRes int themeId) {
        super(activity, themeId);
        this.activity = activity;
        rootView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        setContentView(rootView);
    }

    public Activity getActivity() {
        return activity;
    }

    /** The root view of the dialog's layout. */
    public View getRootView() {
        return rootView;
    }
}
