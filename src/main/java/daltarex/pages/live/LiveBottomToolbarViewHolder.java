/*
 * Wraps the bottom toolbar of a live page, keeping one view per toolbar button and switching
 * button visibility by audience, broadcaster or makeup mode. The constructor first applies the
 * mode. It then wires each button to a protected hook that is empty here, for subclasses to
 * override; most buttons also log a debug line on tap. The Button enum ties each button to its
 * layout id, so callers can fetch, enable or fade a button by enum value without handling layout
 * ids.
 */
package daltarex.pages.live;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import app.daltarex.DaltaRexResources;

import com.pf.common.utility.Log;
import com.pf.common.utility.ViewAnimationUtils;

public class LiveBottomToolbarViewHolder extends BarViewHolder {

    /**
     * Field initializers run after the superclass constructor returns, so findView here works
     * against the root passed to super(context, root).
     */
    private final View publicChatButton = findView(Button.PublicChat.viewId);
    private final View shareButton = findView(Button.Share.viewId);
    private final View giftButton = findView(Button.Gift.viewId);
    private final View editButton = findView(Button.Edit.viewId);
    private final View tryButton = findView(Button.Try.viewId);
    private final View cameraSettingButton = findView(Button.CameraSetting.viewId);
    private final View tryLookButton = findView(Button.TryLook.viewId);
    private final View pollButton = findView(Button.Poll.viewId);
    private final View captionButton = findView(Button.Caption.viewId);

    /**
     * The mode is chosen once in the constructor; each mode changes only the buttons named in
     * applyMode, and every other button keeps the visibility set in the layout.
     */
    public enum Mode {
        LIVE_AUDIENCE,
        LIVE_BROADCASTER,
        LIVE_MAKEUP,
        LIVE_AUDIENCE_NO_POINT,
        TRAINING_AUDIENCE,
        PRACTICE_AUDIENCE,
    }

    /**
     * Each constant carries the layout id of its button; setButtonVisibleAnimated looks the view
     * up again by this id, while getButtonView returns the field cached at construction.
     */
    public enum Button {
        PublicChat(DaltaRexResources.id.live_public_chat),
        Share(DaltaRexResources.id.live_share),
        Gift(DaltaRexResources.id.live_gift),
        Edit(DaltaRexResources.id.live_edit),
        Try(DaltaRexResources.id.live_try),
        CameraSetting(DaltaRexResources.id.live_camera_setting),
        TryLook(DaltaRexResources.id.live_try_look_btn),
        Poll(DaltaRexResources.id.live_vote_btn),
        Caption(DaltaRexResources.id.live_caption),
        ;

        final int viewId;

        Button(int viewId) {
            this.viewId = viewId;
        }
    }

    /**
     * The notice badge is a child of the Try Look button, so it is searched inside that view
     * rather than the whole root; GONE frees its space when hidden.
     */
    public void setTryLookNoticeVisible(boolean visible) {
        tryLookButton.findViewById(DaltaRexResources.id.try_look_new_notice).setVisibility(visible? View.VISIBLE : View.GONE);
    }

    protected LiveBottomToolbarViewHolder(Context context, View root, Mode mode) {
        super(context, root);
        // The mode is applied before listeners are bound; a null mode makes the switch in
        // applyMode throw NullPointerException.
        this.applyMode(mode);
        this.bindClickListeners();
    }

    private void applyMode(Mode mode) {
        switch (mode) {
            case LIVE_MAKEUP:
                publicChatButton.setVisibility(View.GONE);
                break;
            case LIVE_BROADCASTER:
                editButton.setVisibility(View.VISIBLE);
                cameraSettingButton.setVisibility(View.VISIBLE);
                break;
            // Practice and training audiences differ only in the gift button: practice shows it
            // and training hides it, while both hide share and show public chat.
            case PRACTICE_AUDIENCE:
                giftButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                publicChatButton.setVisibility(View.VISIBLE);
                break;
            case TRAINING_AUDIENCE:
                giftButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                publicChatButton.setVisibility(View.VISIBLE);
                break;
            // The two live audience modes differ only in the gift button, for example
            // LIVE_AUDIENCE_NO_POINT hides it and leaves chat and share untouched.
            case LIVE_AUDIENCE:
                giftButton.setVisibility(View.VISIBLE);
                break;
            case LIVE_AUDIENCE_NO_POINT:
                giftButton.setVisibility(View.GONE);
                break;
            // Every current Mode value has a case, so this branch is reached only if a constant is
            // added to Mode without a case here.
            default:
                throw new IllegalArgumentException("Mode:" + mode.name() + " not supported!");
        }
    }

    /**
     * Each listener forwards the tapped view to its matching protected hook; the last three
     * buttons skip the debug log.
     */
    private void bindClickListeners() {
        publicChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onPublicChatClicked");
                onPublicChatClicked(v);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onShareClicked");
                onShareClicked(v);
            }
        });

        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onGiftClicked");
                onGiftClicked(v);
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onEditClicked");
                onEditClicked(v);
            }
        });

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onTryClicked");
                onTryClicked(v);
            }
        });

        cameraSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.debug("LiveBottomToolbarViewHolder", "onCameraSettingClicked");
                onCameraSettingClicked(v);
            }
        });

        tryLookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTryLookClicked(v);
            }
        });

        pollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPollClicked(v);
            }
        });
        captionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptionClicked(v);
            }
        });
    }

    /**
     * The hooks below are empty here, so taps do nothing unless a subclass overrides the matching
     * method.
     */
    protected void onPublicChatClicked(View view) {

    }

    protected void onEditClicked(View view) {

    }

    protected void onShareClicked(View view) {

    }

    protected void onGiftClicked(View view) {

    }

    protected void onTryClicked(View view) {

    }

    protected void onCameraSettingClicked(View view) {

    }

    protected void onTryLookClicked(View view) {

    }

    protected void onPollClicked(View view) {

    }

    protected void onCaptionClicked(View view) {

    }


    /**
     * Maps an enum value to the view cached at construction; the null default is unreachable while
     * every Button constant has a case.
     */
    public View getButtonView(Button button) {
        View view;
        switch (button) {
            case PublicChat:
                view = publicChatButton;
                break;
            case Share:
                view = shareButton;
                break;
            case Gift:
                view = giftButton;
                break;
            case Edit:
                view = editButton;
                break;
            case Try:
                view = tryButton;
                break;
            case CameraSetting:
                view = cameraSettingButton;
                break;
            case TryLook:
                view = tryLookButton;
                break;
            case Poll:
                view = pollButton;
                break;
            case Caption:
                view = captionButton;
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    public void setButtonEnabled(Button button, boolean enabled) {
        getButtonView(button).setEnabled(enabled);
    }

    /**
     * Fades a button in or out and sets its final visibility only when the animation ends.
     */
    public void setButtonVisibleAnimated(Button button, final boolean visible) {
        // Looks the view up by id instead of using the cached field, and does nothing when no view
        // with that id is found.
        final View view = findView(button.viewId);
        if (view != null) {
            // A GONE view takes no layout space, so it is first made INVISIBLE to give the fade-in
            // a laid-out slot; a view already VISIBLE or INVISIBLE is left as it is.
            if (visible && (view.getVisibility() == View.GONE)) {
                view.setVisibility(View.INVISIBLE);
            }
            Animation animation;
            if (visible) {
                animation = ViewAnimationUtils.createDefaultFadeIn();
            } else {
                animation = ViewAnimationUtils.createFadeOut();
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // For example, visible=true on a GONE button goes GONE, then INVISIBLE, fades
                    // in, then becomes VISIBLE here; visible=false keeps the view shown during the
                    // fade-out and sets GONE only now.
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }
}
