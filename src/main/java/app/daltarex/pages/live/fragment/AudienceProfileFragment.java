/*
 * Shows one live-stream viewer's profile card. The viewer arrives as a JSON string in the fragment
 * arguments, is parsed in onActivityCreated and drawn into views found on the host activity. Taps
 * on the profile button go to a ProfileClickListener, and the follow buttons are handed to a
 * LiveEventListener; both are taken from the host context on attach and dropped on detach.
 * updateFollowState later flips the follow views, but only when its user id matches the viewer
 * last shown.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pf.common.utility.LifecycleGuards;

import app.daltarex.DaltaRexResources;
import ycl.livecore.model.Live;

public class AudienceProfileFragment extends Fragment {
  public interface ProfileClickListener {
    void onViewerClicked(View v, Live.Viewer viewer);
  }

  /**
   * Each callback is set only if the host context implements its interface, so either can stay
   * null for the fragment's whole life.
   */
  private ProfileClickListener listener;
  private AudienceFragment.LiveEventListener followCallback;
  private Live.Viewer viewer;

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A null parse result makes showViewer skip every view update.
    Live.Viewer viewerInfo = com.renvivel.model.Model.parse(Live.Viewer.class, getArguments().getString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO"));
    showViewer(viewerInfo);

  }

  /**
   * Views are looked up on the activity rather than on this fragment's own view. Nothing is drawn
   * unless the viewer is non-null and the lifecycle guard passes for the activity. The viewer is
   * kept for later follow-state checks.
   */
  public void showViewer(final Live.Viewer viewerInfo) {
    Activity activity = getActivity();
    if (viewerInfo != null && LifecycleGuards.forActivity(activity).evaluate()) {
      this.viewer = viewerInfo;
      // The empty listener makes the bar consume taps so they don't fall through to views behind
      // it.
      activity.findViewById(DaltaRexResources.id.audience_profile_bottom_bar_root).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          //Disable clicking background
        }
      });
      // With no avatar URL the bundled mugshot drawable is shown instead.
      if (!TextUtils.isEmpty(viewerInfo.avatarUrl)) {
        ((ImageView) activity.findViewById(DaltaRexResources.id.audience_profile_image)).setImageURI(Uri.parse(viewerInfo.avatarUrl));
      } else {
        ((ImageView) activity.findViewById(DaltaRexResources.id.audience_profile_image)).setImageResource(DaltaRexResources.DaltaRexDrawables.daltarex_bc_avatar_mugshot);
      }
      ((TextView) activity.findViewById(DaltaRexResources.id.audience_profile_user_name)).setText(viewerInfo.displayName);
      activity.findViewById(DaltaRexResources.id.audience_profile_btn_profile).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onViewerClicked(v, viewerInfo);
        }
      });
      final TextView follow = (TextView) activity.findViewById(DaltaRexResources.id.audience_profile_follow);
      final TextView following = (TextView) activity.findViewById(DaltaRexResources.id.audience_profile_following);
      followCallback.bindFollowView(follow, follow, following, viewerInfo.userId, true);
    }
  }

  /**
   * Example: with viewer 42 shown, updateFollowState(42, true) hides the follow button and shows
   * the following label; any other id leaves both untouched.
   */
  public void updateFollowState(long userId, boolean following) {
    if (LifecycleGuards.forActivity(getActivity()).evaluate()) {
      TextView follow = (TextView) getView().findViewById(DaltaRexResources.id.audience_profile_follow);
      TextView followingText = (TextView) getView().findViewById(DaltaRexResources.id.audience_profile_following);
      if (viewer.userId.equals(userId)) {
        follow.setVisibility(following ? View.GONE : View.VISIBLE);
        followingText.setVisibility(following ? View.VISIBLE : View.GONE);
      }
    }

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(DaltaRexResources.layout.daltarex_fragment_audience_profile, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    attachListeners(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    clearListeners();
  }

  private void attachListeners(Context context) {
    if (context instanceof ProfileClickListener) {
      listener = (ProfileClickListener) context;
    }
    if (context instanceof AudienceFragment.LiveEventListener) {
      followCallback = (AudienceFragment.LiveEventListener) context;
    }
  }

  private void clearListeners() {
    listener = null;
    followCallback = null;
  }

}
