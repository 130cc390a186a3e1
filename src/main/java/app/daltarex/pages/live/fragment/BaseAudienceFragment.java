/*
 * Binds audienceListener to the host Context when the host implements
 * AudienceFragment.LiveEventListener, or else to AudienceFragment.defaultLiveEventListener, so
 * subclasses see a non-null listener while attached. onDetach clears it again.
 */
package app.daltarex.pages.live.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseAudienceFragment extends Fragment {
    protected AudienceFragment.LiveEventListener audienceListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AudienceFragment.LiveEventListener) {
            audienceListener = (AudienceFragment.LiveEventListener) context;
        } else {
            audienceListener = AudienceFragment.defaultLiveEventListener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        audienceListener = null;
    }
}
