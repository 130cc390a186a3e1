/*
 * A grid item for the camera effect "more" list that picks one of two layouts when built,
 * depending on whether the consultation quick-launch preference is enabled, and shows or hides a
 * red icon inside it. Its checked state is kept as the view's selected state, so checking,
 * unchecking or toggling it changes what selector-based styling in the layout shows.
 */
package w;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.renvivel.beautycircle.R;

public final class CameraEffectMoreItemView extends FrameLayout implements Checkable {

    private final View redIconView;

    public CameraEffectMoreItemView(final Context context) {
        super(context);
        // The layout is chosen once here; a later change to the preference does not affect an
        // already built view.
        final int layoutId = QuickLaunchPreferenceHelper.Consultation.isEnabled() ? R.layout.camera_effect_more_grid_item_consultation : R.layout.camera_effect_more_grid_item;
        LayoutInflater.from(context).inflate(layoutId, this);
        redIconView = findViewById(R.id.liveLookMoreBtnRedIcon);
    }

    public void setRedIconVisible(final boolean visible) {
        final int finalVisibility = visible ? VISIBLE : GONE;
        redIconView.setVisibility(finalVisibility);
    }

    @Override
    public void setChecked(final boolean checked) {
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
        setSelected(!isSelected());
    }
}
