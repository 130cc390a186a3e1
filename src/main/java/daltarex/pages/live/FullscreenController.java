/*
 * Switches a live page between a normal layout and a fullscreen mode. In fullscreen the window
 * gets FLAG_FULLSCREEN, registered views are hidden, and the container shrinks to a small
 * draggable tile parked at the right edge. Taps on the toggle icon, a short tap on the tile, and
 * device rotation (through the nested orientation listener) all lead into setFullscreen. That
 * method flips the shared fullscreen flag, then reapplies visibility, layering, container size,
 * captions and icon. A root layout listener measures the rotated frame so the tile can be parked
 * there and clamped while dragged.
 */
package daltarex.pages.live;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.daltarex.DaltaRexResources;

import com.pf.common.AppContext;
import com.pf.common.utility.ResourceUtils;

import java.util.HashMap;

import ycl.livecore.pages.live.flyingheart.FlyingHeartUnit;
import ycl.livecore.pages.live.slide.TrainingSlideView;

public class FullscreenController {

    private Activity activity;
    private TrainingSlideView slideView;
    private ObservableFrameLayout pipController;
    private View rootView;
    private View secondaryView;
    private ImageView toggleIcon;
    private TextView topCaption;
    private TextView bottomCaption;
    private FlyingHeartUnit flyingHeartController;

    /**
     * Set by pause and cleared by resume. While set, leaving fullscreen does not auto-hide the
     * controls, and sensor rotation is honoured even outside fullscreen.
     */
    private boolean paused;
    /**
     * True while the window has FLAG_FULLSCREEN and the container is at mini size; it changes only
     * inside setFullscreen.
     */
    private boolean fullscreen;

    private FadeHider hideHelper;

    /**
     * Finger position minus the view's translation at ACTION_DOWN, so a drag moves the tile by the
     * finger's travel instead of jumping its corner under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Raw down point, compared at ACTION_UP to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Root size measured by the layout listener after entering fullscreen; it bounds clampX/clampY
     * and sets the parked position. Zero until the first such layout.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * First nonzero root height seen after construction; the layout listener ignores layouts with
     * this height as the pre-rotation frame.
     */
    private int lastHeight;

    private OrientationLocker orientationListener;
    private FullscreenListener listener;

    /**
     * Views hidden in fullscreen, each mapped to the visibility it had when registered, which is
     * restored on leaving.
     */
    private HashMap<View,Integer> viewVisibilities = new HashMap<>();

    /**
     * Child positions of the container and secondary view inside the root, recorded once before
     * API 21 so they can be re-inserted at the same place; -1 until recorded.
     */
    private int containerIndex = -1;
    private int secondaryIndex = -1;

    private final int miniWidth;
    private final int miniHeight;

    /**
     * The order matters because bindListeners reads rootView, pipController, toggleIcon and
     * slideView, which bindBuilder sets.
     */
    private FullscreenController(FullscreenControllerBuilder builder) {
        bindBuilder(builder);
        bindListeners();

        miniWidth = ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t70dp);
        miniHeight = ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t120dp);

    }

    /**
     * The container must be an ObservableFrameLayout and the toggle icon an ImageView, or these
     * casts throw ClassCastException.
     */
    private void bindBuilder(FullscreenControllerBuilder builder) {
        activity = builder.activity;
        slideView = builder.slideView;
        pipController = (ObservableFrameLayout)builder.container;
        secondaryView = builder.secondaryView;
        toggleIcon = (ImageView)builder.toggleIcon;
        listener = builder.listener;
        topCaption = builder.topCaption;
        bottomCaption = builder.bottomCaption;
        rootView = builder.rootView;
        orientationListener = new OrientationLocker(activity);
    }

    /**
     * Sensor-driven rotation acts only between enable and disable.
     */
    public void enable() {
        if(orientationListener != null) {
            orientationListener.enable();
        }
    }

    public void disable() {
        if(orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Shows the controls, which start their 3 s fade timer, and marks the controller paused so
     * isAutoRotateOn allows rotation outside fullscreen.
     */
    public void pause() {
        hideHelper.show();
        slideView.hideLeaveMessage();
        paused = true;
    }

    /**
     * Returns the fullscreen flag so the caller knows which mode it resumed into; outside
     * fullscreen the controls are hidden at once.
     */
    public boolean resume() {
        if(fullscreen) {
            slideView.showLeaveMessage();
        }
        else {
            hideHelper.hide();
        }
        paused = false;
        return fullscreen;
    }

    private void bindListeners() {

        // Captures the root's first real height for the layout listener. Zero-height passes before
        // the first measure are skipped, and the listener stays registered until one is nonzero.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(rootView.getHeight() !=0) {
                    lastHeight = rootView.getHeight();
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        pipController.setPipCtrl(this);

        // The auto-hiding controls are the toggle icon's parent, so the icon must already be
        // attached when the controller is built.
        hideHelper = new FadeHider((View) toggleIcon.getParent());

        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelper.show();
                // Runs before the flip so the sensor, still reading the old physical position,
                // cannot undo the change. Example: tapping in portrait with nothing locked marks
                // PORTRAIT pending, enters fullscreen and locks LANDSCAPE.
                orientationListener.syncPending();
                int orientation = fullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                // Passing the current flag makes setFullscreen leave that state.
                setFullscreen(fullscreen);
                activity.setRequestedOrientation(orientation);
                orientationListener.lock(orientation);
            }
        });

        slideView.setImageViewOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelper.show();
            }
        });
    }

    /**
     * Called from setFullscreen(true) before the flag flips, so fullscreen is still true on entry.
     * While paused, the controls stay and no callback is made.
     */
    private void hideIfIdle() {
        if(fullscreen && !paused) {
            hideHelper.hide();
            if(listener != null)
                listener.onFullscreenIdle();
        }
    }

    /**
     * Drag handler for the tile. It returns true for down and move so the gesture keeps coming,
     * and false for up and every other action.
     */
    boolean onTouch(View view, MotionEvent event) {
        boolean consumed = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // If the root still has the frame size measured for fullscreen, the layout listener is
            // dropped so a later layout does not snap the dragged tile back to its parked spot.
            if (fullscreen && rootView.getHeight() == frameHeight) {
                rootView.removeOnLayoutChangeListener(layoutListener);
            }

            touchOffsetX = event.getRawX() - view.getTranslationX();
            touchOffsetY = event.getRawY() - view.getTranslationY();

            downRawX = event.getRawX();
            downRawY = event.getRawY();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            view.setTranslationX(clampX(view, event.getRawX() - touchOffsetX));
            view.setTranslationY(clampY(view, event.getRawY() - touchOffsetY));

        }
        else {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // Straight-line distance in raw pixels; for example, down (100,100) and up
                // (108,106) give 10, under the threshold, so it counts as a tap.
                float dx = Math.abs(downRawX - event.getRawX());
                float dy = Math.abs(downRawY - event.getRawY());
                double distance = Math.sqrt(dx * dx + dy * dy);

                // a short tap on the floating view leaves fullscreen
                if(distance < 15.0) {
                    exitFullscreen();
                }
            }
            consumed = false;
        }

        return consumed;
    }

    /**
     * Keeps the tile inside the frame: the translation ranges from -top (tile at frame top) to
     * frameHeight - top - height (tile at bottom). For example, top 0, height 300 and frameHeight
     * 1080 allow 0 to 780.
     */
    private float clampY(View view, float y)  {
        return Math.min(Math.max(-view.getTop(), y), frameHeight - view.getTop() - view.getHeight());
    }

    /**
     * Same bound horizontally, using left, width and frameWidth.
     */
    private float clampX(View view, float x)  {
        return Math.min(Math.max(-view.getLeft(), x), frameWidth - view.getLeft() - view.getWidth());
    }

    /**
     * The argument is the state being left, not the target: true leaves fullscreen, false enters
     * it, and the field ends as its negation. The later steps receive the same argument, so inside
     * them true means the normal layout.
     */
    private void setFullscreen(boolean fullscreen) {
        hideKeyboard();
        if (fullscreen) {
            // Runs while the field is still true so the check in hideIfIdle passes.
            hideIfIdle();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if(listener != null)
                listener.onFullscreenEntered();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.fullscreen = !fullscreen;
        applyViewVisibility(fullscreen);
        applyFullscreenLayout(fullscreen);
    }

    /**
     * Does nothing outside fullscreen; otherwise it requests portrait and leaves fullscreen.
     */
    public void exitFullscreen() {

        if(fullscreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullscreen(true);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }

    /**
     * In the normal layout, root layouts are no longer tracked and the tile's offset is restored.
     * In fullscreen, the listener waits for the rotated frame so it can park the tile.
     */
    private void applyFullscreenLayout(boolean fullscreen) {
        if(fullscreen) {
            rootView.removeOnLayoutChangeListener(layoutListener);
            resetSlidePosition();
        }
        else {
            rootView.addOnLayoutChangeListener(layoutListener);
        }

        slideView.setSlideHeight(fullscreen);
        updateElevation(fullscreen);
        updateContainerSize(fullscreen);
        updateCaptions(fullscreen);
        // The normal layout shows the enter-fullscreen drawable; fullscreen shows the close
        // drawable.
        toggleIcon.setImageResource(fullscreen ? DaltaRexResources.DaltaRexDrawables.btn_ycl_fullscreen : DaltaRexResources.DaltaRexDrawables.daltarex_image_selector_live_close_btn);
    }

    private void resetSlidePosition() {
        pipController.setTranslationX(0);
        pipController.setTranslationY(ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.daltarex_train_slide_translateY));
    }

    /**
     * Before API 21, z-order follows child order. Fullscreen brings the container, secondary view
     * and controls to the front, and leaving re-inserts them at their recorded indices with the
     * controls last. From API 21, elevation does the layering.
     */
    private void updateElevation(boolean fullscreen) {
        if(Build.VERSION.SDK_INT < 21) {
            //LOLLIPOP
            ViewGroup root = (ViewGroup)rootView;

            if(!fullscreen) {
                // Indices are taken only once, from the child order before the first reordering.
                if(containerIndex == -1 || secondaryIndex == -1) {
                    containerIndex = root.indexOfChild(pipController);
                    secondaryIndex = root.indexOfChild(secondaryView);
                }
            }

            // If either view is not a child of the root, nothing is reordered.
            if(containerIndex == -1 || secondaryIndex == -1) {
                return;
            }

            if(fullscreen) {
                root.removeView(pipController);
                root.removeView(secondaryView);
                root.removeView((View)toggleIcon.getParent());
                root.addView(pipController,containerIndex);
                root.addView(secondaryView, secondaryIndex);
                root.addView((View)toggleIcon.getParent());
            }
            else {
                pipController.bringToFront();
                secondaryView.bringToFront();
                ((View)toggleIcon.getParent()).bringToFront();
                rootView.requestLayout();
                rootView.invalidate();
            }
        }
        else {
            // In fullscreen the tile is raised to 1 and the secondary view to 2; both drop to 0
            // otherwise, while the controls stay at 2 in both modes.
            ViewCompat.setElevation(pipController, fullscreen ? 0 : 1);
            if(secondaryView!=null) {
                ViewCompat.setElevation(secondaryView, fullscreen ? 0 : 2);
            }
            ViewCompat.setElevation((View) toggleIcon.getParent(), 2);
        }
    }

    /**
     * The normal layout fills the parent; fullscreen uses the mini tile size.
     */
    private void updateContainerSize(boolean fullscreen) {
        ViewGroup.LayoutParams params = pipController.getLayoutParams();
        params.height =  fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : miniHeight;
        params.width = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : miniWidth;
        pipController.setLayoutParams(params);
    }

    private void updateCaptions(boolean fullscreen) {

        if(topCaption != null) {
            updateCaption(topCaption,fullscreen);
        }

        if(bottomCaption != null) {
            updateCaption(bottomCaption, fullscreen);
        }
    }

    /**
     * Captions must sit in a RelativeLayout. The normal layout makes them full width and uncentred
     * with left and right paddings; fullscreen makes them 250dp wide and centred with landscape
     * padding on both sides. Top and bottom padding are kept.
     */
    private void updateCaption(TextView tv, boolean fullscreen) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();

        lp.width = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t250dp);

        if(fullscreen) {
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            tv.setPadding(ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.daltarex_slide_caption_padding_left),tv.getPaddingTop(),
                    ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.daltarex_slide_caption_padding_right),tv.getPaddingBottom());
        }
        else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv.setPadding(ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.daltarex_slide_caption_padding_landscape),tv.getPaddingTop(),
                    ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.daltarex_slide_caption_padding_landscape),tv.getPaddingBottom());
        }

        tv.setLayoutParams(lp);
    }

    /**
     * Stores each view's visibility at registration. Registering again overwrites it with the
     * current value, so adding a view while fullscreen would store INVISIBLE. A null array is
     * ignored.
     */
    public void addHiddenViews(View... views) {

        if(views != null) {
            for (View v : views) {
                viewVisibilities.put(v, v.getVisibility());
            }
        }
    }

    /**
     * A removed view keeps whatever visibility it has at that moment.
     */
    public void removeHiddenView(View view) {
        if(view != null) {
            viewVisibilities.remove(view);
        }
    }

    /**
     * The normal layout restores the recorded visibility and makes views clickable. Fullscreen
     * makes each view INVISIBLE, which keeps its layout space, and unclickable. Flying hearts show
     * only in the normal layout.
     */
    private void applyViewVisibility(boolean fullscreen) {
        for(View v : viewVisibilities.keySet()) {
            v.setVisibility(fullscreen ? viewVisibilities.get(v) : View.INVISIBLE);
            v.setClickable(fullscreen);
        }

        if(flyingHeartController != null)
            flyingHeartController.setVisible(fullscreen);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFlyingHeartController(FlyingHeartUnit flyingController) {
        flyingHeartController = flyingController;
    }

    /**
     * Handles root layouts while fullscreen. A height equal to lastHeight (the frame before
     * rotation) is ignored, one equal to the stored frame re-parks the tile, and any other becomes
     * the new frame. For example, with lastHeight 1800, an 1800 layout is skipped and a 1080 one
     * sets frameHeight 1080 and parks the tile.
     */
    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if(lastHeight == (bottom-top) || frameHeight == (bottom-top)) {
                if(frameHeight == (bottom-top)) {
                    updatePosition();
                }
                return;
            }

            frameWidth = rootView.getWidth();
            frameHeight = rootView.getHeight();
            updatePosition();
        }

        // Parks the tile at the right edge with a 10dp margin, centred vertically. With a
        // 1920x1080 frame and a 300 px tall tile, y = 540 - 150 = 390. The listener detaches
        // itself if fullscreen has already ended.
        private void updatePosition() {
            pipController.setTranslationX(frameWidth - miniWidth - ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t10dp));
            pipController.setTranslationY((frameHeight / 2) - (miniHeight / 2));

            if(!fullscreen)
                rootView.removeOnLayoutChangeListener(this);
        }
    };

    /**
     * Shows the control bar and fades it out after a delay.
     */
    class FadeHider {
        private View view;
        private Runnable hideTask;
        private boolean autoHide = true;

        FadeHider(View target) {
            view = target;
            createHideTask();
        }

        private void createHideTask() {
            hideTask = new Runnable() {
                @Override
                public void run() {
                    // Fades to transparent over 200 ms, then sets GONE so the hidden bar leaves
                    // layout and stops receiving touches.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1.f, 0.f);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.setDuration(200l).start();
                }
            };
        }

        /**
         * Each call removes the pending hide task before reposting it, restarting the 3 s
         * countdown, so repeated taps keep the bar up.
         */
        void show() {
            view.setAlpha(1.f);
            view.setVisibility(View.VISIBLE);

            if(autoHide) {
                view.removeCallbacks(hideTask);
                view.postDelayed(hideTask, 3000l);
            }
        }

        /**
         * Hides at once, without fading.
         */
        void hide() {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Turns sensor angles into orientation changes with a short debounce. It keeps a locked
     * orientation, plus a pending one that suppresses the sensor right after a manual toggle.
     */
    class OrientationLocker extends OrientationEventListener {

        private int degrees;
        private int lockedOrientation = -1;
        private int pendingOrientation = -1;

        /**
         * Maps the latest angle to an orientation band. Angles between bands, including -1 for an
         * unknown reading, change nothing.
         */
        Runnable rotateCheck = new Runnable() {

            @Override
            public void run() {
                int orientation = -1;
                boolean fs = false;
                boolean ignore = false;

                if ((degrees >= 0 && degrees < 20) || degrees > 340) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // Portrait leaves fullscreen through setFullscreen(true); the landscape bands
                    // pass false and enter it.
                    fs =  true;
                } else if (degrees > 160 && degrees < 200) {
                    // reverse portrait is recognised but never applied
                    ignore = true;
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    fs =  true;
                } else if(degrees > 250 && degrees < 290) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (degrees > 70 && degrees < 110) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }

                // There are three outcomes. An orientation that is neither pending nor locked is
                // applied and locked, and reaching the locked one clears the pending marker.
                // Matching only the pending one is ignored, so a device still held in its old
                // position after a toggle does not flip back.
                if(orientation != -1) {

                    if(pendingOrientation != orientation && lockedOrientation != orientation) {
                        pendingOrientation = -1;

                        if(!ignore) {
                            setFullscreen(fs);
                            activity.setRequestedOrientation(orientation);
                            lockedOrientation = orientation;
                        }
                    }
                    else if(lockedOrientation == orientation) {
                        pendingOrientation = -1;
                    }
                }
            }
        };

        OrientationLocker(Context ctx) {
            super(ctx);
        }

        /**
         * Each reading replaces the stored angle and restarts a 30 ms delay, so only the last
         * angle of a quick burst is evaluated.
         */
        @Override
        public void onOrientationChanged(int i) {

            // Rotation is acted on only while fullscreen or paused and with the system auto-rotate
            // setting on.
            if(activity == null || !isAutoRotateOn())
                return;

            degrees = i;

            AppContext.removeCallbacks(rotateCheck);
            AppContext.postDelayed(rotateCheck, 30L);
        }

        /**
         * Also drops a check already queued, so no rotation is applied after disabling.
         */
        @Override
        public void disable() {
            super.disable();
            AppContext.removeCallbacks(rotateCheck);
        }

        /**
         * Marks the orientation the screen had before a manual toggle: the locked one if set,
         * otherwise landscape when fullscreen and portrait when not.
         */
        void syncPending() {
            pendingOrientation = lockedOrientation != -1 ? lockedOrientation
                    : (fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        void lock(int orientation) {
            lockedOrientation = orientation;
        }

        private boolean isAutoRotateOn() {

            return (paused || fullscreen) && Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        }
    }


    /**
     * Optional callbacks. Idle fires when fullscreen is left while not paused; entered fires when
     * fullscreen starts, before the window flag is set.
     */
    public interface FullscreenListener {
        void onFullscreenIdle();
        void onFullscreenEntered();
    }

    /**
     * build() needs activity, rootView, container, toggleIcon and slideView, which the constructor
     * dereferences at once. secondaryView, listener and the captions may be left null.
     */
    public static class FullscreenControllerBuilder {
        Activity activity;
        View rootView;
        View container;
        View secondaryView;
        View toggleIcon;
        TrainingSlideView slideView;
        FullscreenListener listener;
        TextView topCaption;
        TextView bottomCaption;

        public FullscreenControllerBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public FullscreenControllerBuilder setRootView(View rootView) {
            this.rootView = rootView;
            return this;
        }

        public FullscreenControllerBuilder setContainer(View container) {
            this.container = container;
            return this;
        }

        public FullscreenControllerBuilder setSecondaryView(View secView) {
            this.secondaryView = secView;
            return this;
        }

        public FullscreenControllerBuilder setToggleIcon(View icon) {
            this.toggleIcon = icon;
            return this;
        }

        public FullscreenControllerBuilder setListener(FullscreenListener listener) {
            this.listener = listener;
            return this;
        }

        public FullscreenControllerBuilder setSlideView(TrainingSlideView slideView) {
            this.slideView = slideView;
            return this;
        }

        public FullscreenControllerBuilder setTopCaption(TextView topCaption) {
            this.topCaption = topCaption;
            return this;
        }

        public FullscreenControllerBuilder setBottomCaption(TextView bottomCaption) {
            this.bottomCaption = bottomCaption;
            return this;
        }

        public FullscreenController build() {
            return new FullscreenController(this);
        }
    }
}
