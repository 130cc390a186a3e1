/*
 * Shared base for live-room fragments. onCreate reads the root id and the room info from the
 * arguments, onAttach binds five listener fields to the host, and onDetach clears them. Each
 * listener comes from the host Context when it implements that interface, or else from a static
 * default that only shows a toast (or, for AudienceListener, has no methods). Between onAttach and
 * onDetach, subclasses can therefore call any listener without a null check. Every lifecycle
 * override logs the subclass name, and onStop and onResume also maintain the stopped flag.
 */
package app.daltarex.pages.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pf.common.utility.Log;
import com.pf.common.utility.ToastUtils;

import app.daltarex.R;
import daltarex.pages.live.LiveRoomInfo;

public abstract class BaseLiveFragment extends Fragment {

    protected int rootId;
    protected LiveRoomInfo liveRoomInfo;

    protected LiveErrorListener errorListener;
    protected CloseListener closeListener;
    protected AudienceListener audienceListener;
    protected ShareListener shareListener;
    protected ProductListIconListener productListIconListener;
    /**
     * Fallbacks used when the host does not implement an interface. They are static and have no
     * fields, so all instances share them.
     */
    private static final LiveErrorListener defaultErrorListener = new LiveErrorListener() {
        @Override
        public void onLiveError(LiveError error) {
            ToastUtils.show("onLiveError: default do nothing");
        }
    };
    private static final CloseListener defaultCloseListener = new CloseListener() {
        @Override
        public void onCloseClicked(View view) {
            ToastUtils.show("onCloseClicked: default do nothing");
        }
    };
    private static final AudienceListener defaultAudienceListener = new AudienceListener() {

    };
    private static final ShareListener defaultShareListener = new ShareListener() {
        @Override
        public void onShareClicked(View view) {
            ToastUtils.show("onShareClickedListener: default do nothing");
        }
    };

    private static final ProductListIconListener defaultProductListListener = new ProductListIconListener() {
        @Override
        public void onProductListIconClicked(View view) {
            ToastUtils.show("onPruductListIconClickedListener: default do nothing");
        }
    };

    private boolean stopped;

    /**
     * Each constant carries the string resource id of the message shown for that error, which
     * getMessageId returns.
     */
    public enum LiveError {
        NO_NETWORK(R.string.daltarex_no_network),
        NOT_LOGGED_IN(R.string.daltarex_error_not_logeed_in),
        UNABLE_TO_PULL_DATA(R.string.daltarex_caster_leave);

        private final int id;

        LiveError(int id) {
            this.id = id;
        }

        /**
         * The string resource of the error's message.
         */
        public int getMessageId() {
            return id;
        }
    }

    public interface LiveErrorListener {
        void onLiveError(LiveError error);
    }

    public interface AudienceListener {

    }

    public interface CloseListener {
        void onCloseClicked(View view);
    }

    public interface ShareListener {
        void onShareClicked(View view);
    }

    public interface ProductListIconListener {
        void onProductListIconClicked(View view);
    }

    /**
     * Hides the keyboard using the window token of the activity's content view, so it works
     * whichever view has focus. The fragment must be attached, because getActivity() is
     * dereferenced directly.
     */
    protected final void hideSoftInput() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * Requests the keyboard for the given view with SHOW_IMPLICIT. It does nothing when the view
     * or the input service is null.
     */
    protected final void showSoftInput(View view) {
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * True from onStop until the next onResume, and false before the first stop. onStart does not
     * reset it, so it stays true through a restart until the fragment resumes.
     */
    protected final boolean isStopped() {
        return stopped;
    }

    /**
     * Runs on every attach, so re-attaching to a different host rebinds all five fields.
     */
    private void bindListeners ( Context context ) {
        if (context instanceof LiveErrorListener) {
            errorListener = (LiveErrorListener) context;
        } else {
            errorListener = defaultErrorListener;
        }

        if (context instanceof CloseListener) {
            closeListener = (CloseListener) context;
        } else {
            closeListener = defaultCloseListener;
        }

        if (context instanceof AudienceListener) {
            audienceListener = (AudienceListener) context;
        } else {
            audienceListener = defaultAudienceListener;
        }

        if (context instanceof ShareListener) {
            shareListener = (ShareListener) context;
        } else {
            shareListener = defaultShareListener;
        }

        if (context instanceof ProductListIconListener) {
            productListIconListener = (ProductListIconListener) context;
        } else {
            productListIconListener = defaultProductListListener;
        }
    }

    /**
     * Drops the references to the host, so a detached fragment no longer points at the activity.
     * The listeners stay null until the next onAttach.
     */
    private void clearListeners ( ) {
        errorListener = null;
        closeListener = null;
        audienceListener = null;
        shareListener = null;
        productListIconListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onCreate");
        super.onCreate(savedInstanceState);
        // Without arguments, rootId stays 0 and liveRoomInfo stays null. The keys match the ones
        // LiveFragmentFactory.FragmentBuilder.build writes.
        if (getArguments() != null) {
            rootId = getArguments().getInt("ARG_ROOT_ID");
            // The room info arrives as the string LiveRoomInfo.toString produced in the builder,
            // and fromJson parses it back here.
            liveRoomInfo = LiveRoomInfo.fromJson(getArguments().getString("ARG_LIVE_ROOM_INFO"));
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onAttach");
        super.onAttach(context);
        bindListeners(context);
    }

    @Override
    public void onDetach() {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onDetach");
        super.onDetach();
        clearListeners();
    }

    @Override
    public void onPause() {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onStop");
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStart() {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onResume");
        super.onResume();
        stopped = false;
    }

    @Override
    public void onDestroyView() {
        Log.debug("BaseLiveFragment", getClass().getName() + " Lifecycle: onDestroyView");
        super.onDestroyView();
    }
}
