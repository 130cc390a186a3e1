/*
 * Implements a playback-control overlay that attaches itself to an anchor ViewGroup and drives a
 * PlayerControl. It offers play/pause, a 5 s rewind, a 15 s fast-forward and a seek bar scaled
 * 0–1000, and it fades out 2 seconds after the last interaction. A private Handler processes two
 * messages: a delayed HIDE, and an UPDATE_PROGRESS that reschedules itself to refresh the seek
 * bar, time labels and the highlighted product about once per second of playback. Time-keyed look
 * and product maps become thumbnail markers laid out along the seek bar in productPanel, and they
 * fill the shared productViews list used by selection and by updateTime. Callers set the anchor,
 * which inflates and binds the layout, and the player before calling show; markers are built only
 * once the player reports a positive duration.
 */
package ycl.livecore.mediacontrol;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.pf.exoplayer2.ui.PlayerControl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.daltarex.R;
import ycl.livecore.model.Live;

/**
 * Acts as the wrapper that show adds to anchorView and hide removes; the inflated controller
 * layout is its only child.
 */
public class MediaControllerView extends FrameLayout {

    /**
     * While this is null, most public methods return early, and the handler drops every message,
     * which also ends the progress loop.
     */
    private PlayerControl mediaPlayer;
    private ViewGroup anchorView;
    private View controllerView;
    /**
     * True from show until removeController runs; the handler only reschedules UPDATE_PROGRESS
     * while this is set.
     */
    private boolean attached;
    private TextView currentTimeView;
    private TextView durationView;
    private FrameLayout productPanel;
    private View pauseIcon;
    /**
     * Created in bindViews; timeFormatter appends into this builder, so formatTime clears it
     * before each use.
     */
    StringBuilder formatBuilder;
    Formatter timeFormatter;
    /**
     * The range is set to 0..1000 in bindViews, so progress is in thousandths of the duration
     * rather than milliseconds.
     */
    private ProgressBar seekBar;
    private Context context;

    /**
     * Holds the view only weakly, so a message still queued after the view is discarded finds a
     * null reference and does nothing.
     */
    private final Handler messageHandler = new ControllerHandler(this);

    /**
     * Starts as a no-op implementation so the callbacks can be invoked before any caller installs
     * a listener.
     */
    private ControllerListener extraListener = new ControllerListener() {

        @Override
        public void onSeek(long position) {

        }

        @Override
        public void onProductChanged(String skuId) {

        }

        @Override
        public void onHide() {

        }
    };

    private final OnClickListener pauseIconClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            togglePlayPause();
            resetAutoHide();
        }
    };

    /**
     * Set on the inflated root, so a tap on the overlay that no child consumes fades the
     * controller out.
     */
    private final OnClickListener rootClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide(true);
        }
    };

    private ImageButton pauseButton;
    private ImageButton fastForwardButton;
    private ImageButton rewindButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; during that time updateProgress
     * leaves the views alone so playback does not pull the thumb away from the finger.
     */
    private boolean dragging;
    private View.OnClickListener nextListener, prevListener;
    private boolean compact, hasTrackNav;
    private boolean showSeekButtons;
    /**
     * Set to true once the matching builder gets past its preconditions; nothing in this class
     * sets them back to false.
     */
    private boolean lookMarkersReady;
    private boolean productMarkersReady;

    /**
     * Keyed by look time in whole seconds and kept in ascending order; buildLookMarkers and
     * selectProductAt depend on that time ordering.
     */
    private Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookSkuMap =  new TreeMap<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
            return compareLookKeys(o1, o2);
        }

        /**
         * Look 의 key(=look시간) 비교 함수
         */
        public int compareLookKeys(Integer first, Integer second) {
            return first.compareTo(second);
        }
    });

    /**
     * Keys are decimal seconds stored as strings and compared numerically, so "5", "10", "90"
     * iterate as 5, 10, 90 and not in string order ("10", "5", "90"). A non-numeric key throws
     * NumberFormatException when it is inserted.
     */
    private Map<String, String> productMap =  new TreeMap<>(new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            return compareProductKeys(o1, o2);
        }

        /**
         * Product 의 key(=상품시간) 비교 함수
         */
        public int compareProductKeys(String first, String second) {
            return Integer.valueOf(first).compareTo(Integer.valueOf(second));
        }
    });

    /**
     * Product details that buildProductMarkers matches by productId against the values in
     * productMap.
     */
    private List<QueryProductByLookResponse> productDetails = new ArrayList<>();

    /**
     * useFastForward controls whether bindViews shows the ffwd and rew buttons. The context must
     * be an Activity, because the marker builders cast it to read the display size.
     */
    public MediaControllerView(final Context context, final boolean useFastForward) {
        super(context);
        this.context = context;
        showSeekButtons = useFastForward;
        Log.i("VideoControllerView", "VideoControllerView");
    }

    public MediaControllerView(final Context context) {
        this(context, true);
        Log.i("VideoControllerView", "VideoControllerView");
    }

    /**
     * Rebinds only when a layout has already been inflated; otherwise setAnchorView handles
     * binding.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (controllerView != null) {
            bindViews(controllerView);
        }
    }

    /**
     * Refreshes the icon, but existing maps are not turned into markers here; the marker builders
     * only run from the map setters.
     */
    public void setMediaPlayer(final PlayerControl player) {
        mediaPlayer = player;
        updatePlayPauseIcon();
        refresh();
    }

    /**
     * Set the view that acts as the anchor for the control view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(final ViewGroup view) {
        // Each call discards the previous child and inflates and binds a fresh layout. It does not
        // add this view to the anchor; show does that.
        anchorView = view;
        final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        removeAllViews();
        final View v = inflateView();
        addView(v, frameParams);
    }

    public void setExtraMediaControlListener(final ControllerListener extraMediaControlListener) {
        extraListener = extraMediaControlListener;
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected View inflateView() {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controllerView = inflater.inflate(R.layout.daltarex_layout_unit_media_controller, null);
        bindViews(controllerView);
        return controllerView;
    }

    private static class ControllerHandler extends Handler {
        private final WeakReference<MediaControllerView> controllerRef;

        ControllerHandler(final MediaControllerView view) {
            controllerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MediaControllerView view = controllerRef.get();

            // When there is no player or view, the message is dropped without being rescheduled,
            // so the progress loop stops until something posts a new one.
            if (view == null || view.mediaPlayer == null) {
                return;
            }

            switch (msg.what) {
                case MessageWhat.HIDE:
                    view.hide(true);
                    break;
                case MessageWhat.UPDATE_PROGRESS:
                    // The delay lines the next tick up with the next whole second; at 12,340 ms it
                    // is 1000 − 340 = 660 ms, so the next tick lands at 13,000 ms.
                    final int pos = view.updateProgress();
                    if (!view.dragging && view.attached && view.mediaPlayer.isPlaying()) {
                        sendMessageDelayed(obtainMessage(MessageWhat.UPDATE_PROGRESS), 1000 - pos % 1000);
                    }
                    break;
            }
        }
    }

    /**
     * The map is copied only when it has more than one entry. A null or single-entry map leaves
     * lookSkuMap empty, so buildLookMarkers returns early and any markers already on the panel
     * remain.
     */
    public void setLookSkuMap(Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> map) {
        lookSkuMap.clear();

        if (null != map) {
            if (map.size() > 1) {
                lookSkuMap.putAll(map);
            }
        }

        buildLookMarkers();
    }

    /**
     * Follows the same more-than-one-entry rule as setLookSkuMap. Markers also need productDetails
     * to be non-empty, so the order of this call and setProductDetailList does not matter.
     */
    public void setProductMap(Model.JSONMap<String> map) {
        productMap.clear();
        if (null != map) {
            if (map.size() > 1) {
                productMap.putAll(map);
            }
        }
        buildProductMarkers();
    }

    public void setProductDetailList(List<QueryProductByLookResponse> list) {
        productDetails.clear();

        if (null != list) {
            productDetails.addAll(list);
        }
        buildProductMarkers();
    }

    /**
     * Does a linear scan and returns the first entry whose productId matches, or null when none
     * does.
     */
    private QueryProductByLookResponse findProductDetail(String productId) {
        for (QueryProductByLookResponse response: productDetails) {
            if (response.productId.equals(productId)) {
                return response;
            }
        }
        return null;
    }

    public boolean isLookMarkersReady() {
        return lookMarkersReady;
    }

    public boolean isProductMarkersReady() {
        return productMarkersReady;
    }

    /**
     * Places a thumbnail for each look at its time along the seek bar. The available width is the
     * display width minus the seek bar margins and a t16dp inset on each side, not the measured
     * bar. Example: display 1080 px, margins 40 px each, t16dp = 48 px, so left = 88 and width =
     * 904. With t48dp = 144 px, a look at 30 s in a 120,000 ms video gives 30000·904/120000 + 88 −
     * 72 = 242 px left margin.
     */
    private void buildLookMarkers() {

        if (mediaPlayer == null) return;
        if (lookSkuMap.isEmpty()) return;

        int duration = mediaPlayer.getDuration();
        if (0 >= duration) return;

        lookMarkersReady = true;

        RelativeLayout.LayoutParams pauseIconParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float left = pauseIconParams.leftMargin + context.getResources().getDimension(R.dimen.t16dp);
        float right = pauseIconParams.rightMargin + context.getResources().getDimension(R.dimen.t16dp);
        float seekBarWidth = size.x - left - right;

        float productWidth = context.getResources().getDimension(R.dimen.t48dp);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears the panel and the shared productViews list, so the panel holds whichever marker
        // set, looks or products, was built last.
        productPanel.removeAllViews();
        productViews.clear();

        for(Map.Entry<Integer, Live.GetStaticLiveInfoResponse.LookInfo> entry : lookSkuMap.entrySet()) {

            // Keys are seconds; clamping to the duration keeps a look timed past the end at the
            // bar's right edge.
            int msec = entry.getKey() * 1000 > duration ? duration : entry.getKey() * 1000;

            View productThumb = inflater.inflate(R.layout.daltarex_layout_unit_product_item, null);
            productPanel.addView(productThumb);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) productThumb.getLayoutParams();
            // Subtracting half the thumbnail width centres the thumbnail on its time point, not
            // its left edge.
            int lm = (int) ( (msec * seekBarWidth / duration) + left - productWidth/2);
            layoutParams.setMargins(lm, 0, 0, 0);
            layoutParams.width = (int)productWidth;

            ImageView productImageView = (ImageView) productThumb.findViewById(R.id.product_thumbnail);
            if (null != productImageView) {
                if (null != entry.getValue().imageUrl) {
                    Glide.with(productImageView)
                            .load(Uri.parse(entry.getValue().imageUrl))
                            .into(productImageView);
                }
            }
            // tag 에 product 시간 저장.
            productThumb.setTag(msec);
            productThumb.setOnClickListener(productClickListener);

            productViews.add(productThumb);
        }
    }

    /**
     * Filled in map iteration order by the marker builders; updateTime looks markers up by index,
     * and clearSelection walks the whole list.
     */
    private final ArrayList<View> productViews = new ArrayList<View>();

    /**
     * Uses the same width and positioning arithmetic as buildLookMarkers, but takes the times from
     * productMap and the images from the matched productDetails entry.
     */
    private void buildProductMarkers() {

        if (mediaPlayer == null) return;
        if (productMap.isEmpty()) return;
        if (productDetails.isEmpty()) return;

        int duration = mediaPlayer.getDuration();
        if (0 >= duration) return;

        productMarkersReady = true;

        RelativeLayout.LayoutParams pauseIconParams = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();

        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float left = pauseIconParams.leftMargin + context.getResources().getDimension(R.dimen.t16dp);
        float right = pauseIconParams.rightMargin + context.getResources().getDimension(R.dimen.t16dp);
        float seekBarWidth = size.x - left - right;

        float productWidth = context.getResources().getDimension(R.dimen.t48dp);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        productPanel.removeAllViews();
        productViews.clear();

        for(Map.Entry<String, String> entry : productMap.entrySet()) {

            // The key is a whole number of seconds and the value is a product id; the time is
            // converted to ms and then clamped like look times.
            int msec = Integer.valueOf(entry.getKey()) * 1000;

            if (msec > duration) msec = duration;

            QueryProductByLookResponse response = findProductDetail(entry.getValue());

            // Products with no matching detail get no view on the panel. A detached view holds
            // their place, so productViews indices line up with productMap positions, which
            // updateTime relies on.
            if (null == response) {
                View noMarker = new View(context);
                noMarker.setTag(msec);
                productViews.add(noMarker);
                continue;
            }

            View productThumb = inflater.inflate(R.layout.daltarex_layout_unit_product_item, null);
            productPanel.addView(productThumb);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) productThumb.getLayoutParams();
            int lm = (int) ( (msec * seekBarWidth / duration) + left - productWidth/2);
            layoutParams.setMargins(lm, 0, 0, 0);
            layoutParams.width = (int)productWidth;

            ImageView productImageView = (ImageView) productThumb.findViewById(R.id.product_thumbnail);
            if (null != productImageView) {
                if (null != response.imageUrl) {
                    Glide.with(productImageView)
                            .load(Uri.parse(response.imageUrl))
                            .into(productImageView);
                }
            }
            // tag 에 product 시간 저장.
            productThumb.setTag(msec);
            productThumb.setOnClickListener(productClickListener);

            productViews.add(productThumb);
        }
    }

    /**
     * Highlights the tapped marker and raises it above its neighbours, then seeks through
     * setPosition, which also fires onSeek and recomputes the current product.
     */
    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearSelection();
            v.setSelected(true);
            v.bringToFront();
            Integer t = (Integer) v.getTag();
            if (null != t) {
                setPosition(t);
            }
        }
    };


    /**
     * Index into productMap and productViews of the product last reported to onProductChanged; −1
     * means none, and resetting it to −1 forces the next updateTime to report again.
     */
    private int currentProductIndex = -1;

    /**
     * Walks the values in ascending time order and returns the one at the given position. With
     * keys 5, 10, 90 s, index 1 returns the product at 10 s; a negative or too-large index returns
     * null.
     */
    private String getProductAt(int index) {

        if (null == productMap) return null;
        if (productMap.isEmpty()) return null;

        for (String productId: productMap.values()) {
            if (index == 0) {
                return productId;
            }
            index--;
        }

        return null;
    }

    /**
     * Returns the index of the last product whose start time is at or before msec. With keys 5,
     * 10, 90 s, msec 12,000 passes 5,000 and 10,000, stops at 90,000 and returns 1; msec 3,000
     * returns −1.
     */
    private int findProductIndex(int msec) {

        if (null == productMap) return -1;
        if (productMap.isEmpty()) return -1;

        int pi = -1;
        for (Map.Entry<String, String> productInfo: productMap.entrySet()) {
            if ((msec < (Integer.valueOf(productInfo.getKey()) * 1000))) {
                break;
            }
            pi++;
        }

        return pi;
    }

    /**
     * 현재 시간에 사용된 상품의 사용번호를 return
     */
    public String getCurrentProduct() {

        if (null == productMap) return null;
        if (productMap.isEmpty()) return null;

        int msec = (int) getPosition();

        // 찾은 skuid를 고대로 통째로 집어 넣는다.
        String pid = null;
        for (Map.Entry<String, String> productInfo: productMap.entrySet()) {
            if ((msec < (Integer.valueOf(productInfo.getKey()) * 1000))) {
                break;
            }
            pid = productInfo.getValue();
        }

        return pid;
    }

    /**
     * Raises each marker in list order, so later markers end up on top, and removes every
     * highlight.
     */
    public void clearSelection() {
        if (null != productViews) {
            for (View productView: productViews) {
                productView.bringToFront();
                productView.setSelected(false);
            }
        }
    }

    /**
     * Finds the last look time at or before msec and highlights the marker whose tag equals it.
     * With looks at 10 and 40 s, msec 45,000 matches 40,000. Before the first look, msecMatched
     * stays 0, so only a marker tagged 0 can match; −1 is treated as "no position" and changes
     * nothing.
     */
    public void selectProductAt(long msec) {
        if (null == lookSkuMap) return;
        if (msec == -1) return;

        clearSelection();

        int msecMatched = 0;
        for (Map.Entry<Integer, Live.GetStaticLiveInfoResponse.LookInfo> skuInfo: lookSkuMap.entrySet()) {
            if ((msec >= skuInfo.getKey() * 1000)) {
                msecMatched = skuInfo.getKey() * 1000;
            } else {
                break;
            }
        }

        for (View productView: productViews) {
            if (msecMatched == (int)productView.getTag()) {
                productView.setSelected(true);
                productView.bringToFront();
                return;
            }
        }
    }

    private final View.OnClickListener pauseButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            togglePlayPause();
            resetAutoHide();
        }
    };

    /**
     * −1 means the user has not moved the thumb since the drag began, so releasing does not seek.
     */
    private long pendingSeekPosition = -1; // millisec
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(final SeekBar bar) {
            // Stops both the auto-hide countdown and the progress ticks so neither interferes
            // while the finger is down.
            cancelAutoHide();
            dragging = true;
            pendingSeekPosition = -1;
            messageHandler.removeMessages(MessageWhat.UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
            // Ignores changes that updateProgress makes through setProgress; only user drags
            // update the pending position.
            if (mediaPlayer == null || !fromUser) return;

            // Converts thousandths back to milliseconds; 200,000 ms at progress 250 gives 50,000.
            // The long multiply matters because a one-hour duration at progress 1000 is 3.6
            // billion, which exceeds int.
            pendingSeekPosition =  ((long) mediaPlayer.getDuration() * progress) / 1000;

            // Previews the time label and the highlighted product for the thumb position without
            // seeking; the seek happens only on release.
            updateTime((int) pendingSeekPosition);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar bar) {
            dragging = false;

            // A tap on the bar with no movement leaves −1, so the player and onSeek are left
            // untouched.
            if (pendingSeekPosition != -1) {
                mediaPlayer.seekTo((int) pendingSeekPosition);
                extraListener.onSeek(pendingSeekPosition);
            }

            updateProgress();
            updatePlayPauseIcon();
            resetAutoHide();
            // Restarts the progress loop that onStartTrackingTouch removed.
            messageHandler.sendEmptyMessage(MessageWhat.UPDATE_PROGRESS);
        }
    };

    /**
     * Only disables buttons for capabilities the player lacks and never re-enables them. The
     * IncompatibleClassChangeError catch covers player implementations that lack these methods; in
     * that case the buttons stay as they are.
     */
    private void updateButtonStates() {

        if (mediaPlayer == null) {
            return;
        }

        try {
            if (pauseButton != null && !mediaPlayer.canPause()) {
                pauseButton.setEnabled(false);
            }

            if (rewindButton != null && !mediaPlayer.canSeekBackward()) {
                rewindButton.setEnabled(false);
            }

            if (fastForwardButton != null && !mediaPlayer.canSeekForward()) {
                fastForwardButton.setEnabled(false);
            }
        } catch (final IncompatibleClassChangeError ex) {
            // Ignore exception. We will leave the buttons
            // enabled.
        }
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 2 seconds of inactivity.
     */
    public void show(final boolean doAnimation) {
        // Adds this view to the anchor only when it is not yet attached; later calls only refresh
        // the icon and restart the countdown. The params give full width, content height and pin
        // it to the bottom edge.
        if (!attached && anchorView != null) {

            updateProgress();

            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            updateButtonStates();

            final FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            anchorView.addView(this, tlp);
        }

        updatePlayPauseIcon();
        refresh();

        resetAutoHide();

        // Set even when there is no anchor, so isShowing can report true without anything on
        // screen.
        attached = true;

        // The fade always starts from 0, and hide leaves alpha at 0, so each show has to restore
        // visibility.
        if (doAnimation) {
            ObjectAnimator.ofFloat(this, "alpha", 0.f, 1.f).setDuration(200).start();
        } else {
            setAlpha(1.f);
        }
    }

    /**
     * Check if the controller is currently shown.
     *
     * @return True if the controller is shown, false if not.
     */
    public boolean isShowing() { return attached; }

    /**
     * Removes only the pending HIDE; the progress ticks continue.
     */
    private void cancelAutoHide() {
        messageHandler.removeMessages(MessageWhat.HIDE);
    }

    /**
     * Codes for the two handler messages: a delayed hide and a progress refresh.
     */
    private static class MessageWhat {
        private final static int HIDE = 1;
        private final static int UPDATE_PROGRESS = 2;
    }

    /**
     * Posts an immediate progress update, then replaces any pending HIDE with a new one 2,000 ms
     * out, so each interaction restarts the full countdown. The message is obtained before the
     * removal because removeMessages only affects queued messages.
     */
    private void resetAutoHide() {
        messageHandler.sendEmptyMessage(MessageWhat.UPDATE_PROGRESS);
        final Message msg = messageHandler.obtainMessage(MessageWhat.HIDE);
        messageHandler.removeMessages(MessageWhat.HIDE);
        messageHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Seeks back 5,000 ms from the current position without clamping; at 3,000 ms it passes −2,000
     * to seekTo. Unlike a drag, it does not call extraListener.onSeek.
     */
    private final OnClickListener rewindListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (mediaPlayer == null) {
                return;
            }

            int pos = mediaPlayer.getCurrentPosition();

            pos -= 5000; // milliseconds

            mediaPlayer.seekTo(pos);
            updateProgress();

            resetAutoHide();
        }
    };

    /**
     * Seeks forward 15,000 ms, passing the value to seekTo unchanged and without firing onSeek.
     */
    private OnClickListener fastForwardListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (mediaPlayer == null) {
                return;
            }

            int pos = mediaPlayer.getCurrentPosition();

            pos += 15000; // milliseconds

            mediaPlayer.seekTo(pos);
            updateProgress();

            resetAutoHide();
        }
    };

    /**
     * With animation, the 200 ms fade runs first and the view is removed in onAnimationEnd, which
     * Android also calls after a cancel. Without animation, removal is immediate.
     */
    public void hide(final boolean doAnimation) {
        if (doAnimation) {
            final ObjectAnimator ac1 = ObjectAnimator.ofFloat(this, "alpha", 1.f, 0.f).setDuration(200);
            ac1.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(final Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(final Animator arg0) {
                }

                @Override
                public void onAnimationCancel(final Animator arg0) {
                }

                @Override
                public void onAnimationEnd(final Animator arg0) {
                    removeController();
                }
            });
            ac1.start();
        } else {
            removeController();
        }
    }

    /**
     * Does nothing without an anchor. Otherwise it detaches the view, stops the progress loop,
     * clears attached and notifies onHide, and the last two happen even if removeView throws.
     */
    private void removeController() {
        if (anchorView != null) {

            try {
                anchorView.removeView(this);
                messageHandler.removeMessages(MessageWhat.UPDATE_PROGRESS);
            } catch (final IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }

            attached = false;

            if (extraListener != null) {
                extraListener.onHide();
            }
        }
    }

    /**
     * Integer division drops partial seconds. 3,725,000 ms becomes 3725 s and prints "1:02:05";
     * 125,000 ms prints "02:05". Hours are shown only when nonzero.
     */
    private String formatTime(final int timeMs) {
        final int totalSeconds = timeMs / 1000;

        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns the position in ms, which the handler uses to align the next tick. At 30,000 ms of
     * 120,000 the bar gets 250. The buffer percentage (0–100) is multiplied by 10 to match the
     * 0–1000 scale. With a zero duration the primary progress is left as it was.
     */
    private int updateProgress() {

        int position = 0;

        if (mediaPlayer == null || dragging) {
            return position;
        }

        position = mediaPlayer.getCurrentPosition();
        final int duration = mediaPlayer.getDuration();

        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                final long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }

            final int percent = mediaPlayer.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (durationView != null) {
            durationView.setText(formatTime(duration));
        }

        updateTime(position);

        return position;
    }

    /**
     * Updates the current-time label and checks whether playback has moved into a different
     * product slot. The callback fires only when the index changes and falls within productViews,
     * so a steady tick within one product reports nothing.
     */
    private void updateTime(int millisec) {

        if (null != currentTimeView) {
            currentTimeView.setText(formatTime(millisec));
        }

        if (null != productMap) {
            if (false == productMap.isEmpty()) {

                int ppos = findProductIndex(millisec);
                if (currentProductIndex != ppos) {
                    currentProductIndex = ppos;

                    if (ppos >= 0 && ppos < productViews.size()) {
                        // 현재 시간의 상품 정보를 get
                        final View currentProductView = productViews.get(ppos);
                        clearSelection();
                        currentProductView.setSelected(true);
                        currentProductView.bringToFront();

                        if (null != extraListener) {
                            // Reports the id at the same index used to pick the marker, which is
                            // why productViews must line up with productMap order.
                            extraListener.onProductChanged(getProductAt(ppos));
                        }
                    }
                }
            }
        }
    }

    /**
     * Consumes every touch so nothing reaches the views beneath. Pressing pauses the countdown and
     * lifting restarts it, so holding a finger down keeps the controller visible.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelAutoHide();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            resetAutoHide();
        }
        return true;
    }

    /**
     * Restarts the countdown but returns false, so the trackball event continues to other
     * handlers.
     */
    @Override
    public boolean onTrackballEvent(final MotionEvent ev) {
        resetAutoHide();
        return false;
    }

    /**
     * Without a player, every key is consumed and ignored. The media, back and menu keys act only
     * on the first key-down (no repeats), but their repeats and key-ups are still consumed. Volume
     * keys go straight to super without restarting the countdown. Any other key restarts the
     * countdown before normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (mediaPlayer == null) {
            return true;
        }

        boolean handled = true;
        final int keyCode = event.getKeyCode();
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                resetAutoHide();

                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlayPauseIcon();
                resetAutoHide();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlayPauseIcon();
                resetAutoHide();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // don't show the controls for volume adjustment
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide(true);
            }
            return true;
        }

        resetAutoHide();

        handled = super.dispatchKeyEvent(event);

        return handled;
    }

    /**
     * Reports false when no player is set.
     */
    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    /**
     * The icon's selected state is true while paused, so the layout's state drawables can show
     * play or pause accordingly.
     */
    public void updatePlayPauseIcon() {
        if (mediaPlayer == null) {
            return;
        } else if (null != pauseIcon){
            pauseIcon.setSelected(!mediaPlayer.isPlaying());
        }
    }

    public void refresh() {
        if(controllerView == null) return;

        if(mediaPlayer == null) {
            return;
        }
    }

    /**
     * Finds and wires each widget in the inflated layout. Missing optional widgets are skipped;
     * pause_icon is dereferenced directly. With compact and hasTrackNav at their default false,
     * the seek buttons follow showSeekButtons and next/prev are hidden.
     */
    private void bindViews(View view) {
        pauseButton = (ImageButton) view.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseButtonClickListener);
        }

        fastForwardButton = (ImageButton) view.findViewById(R.id.ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(fastForwardListener);
            if (!compact) {
                fastForwardButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE);
            }
        }

        rewindButton = (ImageButton) view.findViewById(R.id.rew);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(rewindListener);
            if (!compact) {
                rewindButton.setVisibility(showSeekButtons ? View.VISIBLE : View.GONE);
            }
        }

        // By default these are hidden.
        nextButton = (ImageButton) view.findViewById(R.id.next);
        if (nextButton != null && !compact && !hasTrackNav) {
            nextButton.setVisibility(View.GONE);
        }
        prevButton = (ImageButton) view.findViewById(R.id.prev);
        if (prevButton != null && !compact && !hasTrackNav) {
            prevButton.setVisibility(View.GONE);
        }

        seekBar = (SeekBar) view.findViewById(R.id.mediacontroller_progress);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                final SeekBar seeker = (SeekBar) seekBar;
                seeker.setOnSeekBarChangeListener(seekBarListener);
            }
            // Fixes the scale to thousandths of the duration, which both updateProgress and
            // onProgressChanged assume.
            seekBar.setMax(1000);
        }

        durationView = (TextView) view.findViewById(R.id.time);
        currentTimeView = (TextView) view.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        // Uses the default locale for digits and separators; a new formatter is created on each
        // bind.
        timeFormatter = new Formatter(formatBuilder, Locale.getDefault());

        productPanel = (FrameLayout) view.findViewById(R.id.product_list_panel);

        pauseIcon = view.findViewById(R.id.pause_icon);
        pauseIcon.setOnClickListener(pauseIconClickListener);

        // Only taps that no child with its own listener consumes reach the root and hide the
        // controller.
        controllerView.setOnClickListener(rootClickListener);

        // Set up the disabled state for the next and prev buttons
        updateNavButtons();
    }

    /**
     * Starts or pauses directly without touching the countdown, unlike the toggle paths.
     */
    public void setPlaying(boolean isPlayings) {

        if (null == mediaPlayer)
            return;

        if (isPlayings) {
            mediaPlayer.start();
            updatePlayPauseIcon();
        } else {
            mediaPlayer.pause();
            updatePlayPauseIcon();
        }
    }

    /**
     * Chooses the action from the player's current state and then syncs the icon.
     */
    private void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }

        updatePlayPauseIcon();
    }

    /**
     * @see 영상의 전체 길이를 msec 단위로 반환한다.
     * @return
     *      영상의 전체 길이 : msec 단위, 사용 불가한 경우 0(zero)을 반환한다.
     */
    public long getDuration() {
        // Returns 0 without a player; otherwise it widens the player's int duration.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * @see 영상의 재생지점을 long 형 msec 단위로 반환한다.
     * @return
     *      영상의 현재 시점(재생 시점) : msec 단위
     */
    public long getPosition() {
        // Reads getCurrentPositionMs, whereas the progress paths use getCurrentPosition.
        return mediaPlayer != null ? mediaPlayer.getCurrentPositionMs() : 0;
    }

    /**
     * @see 영상의 재생시점을 설정하거나 변경한다.
     * @param p
     *      새 재생시점 (long vaule : msec 단위)
     */
    public void setPosition(long p){
        // Seeks, notifies onSeek, and resets currentProductIndex so updateTime reports the product
        // at the new position even if the index is unchanged. The label updates immediately
        // instead of waiting for the next tick.
        if(mediaPlayer != null) {
            mediaPlayer.seekTo((int) p);
            extraListener.onSeek(p);

            currentProductIndex = -1;
            updateTime((int) p);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setEnabled(enabled);
        }
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            // Next and prev are enabled only when a listener exists. updateButtonStates runs
            // afterward, so enabling cannot turn on a control the player reports it cannot handle.
            nextButton.setEnabled(enabled && nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled && prevListener != null);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        updateButtonStates();
        super.setEnabled(enabled);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services instead of FrameLayout's.
        event.setClassName(MediaControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MediaControllerView.class.getName());
    }

    /**
     * Rebinds next and prev to their current listeners; a null listener leaves that button
     * disabled and without a click handler.
     */
    private void updateNavButtons() {
        // Reset listeners to handle showing/hiding the buttons properly
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevListener != null);
        }
    }

    /**
     * Callback set for the host: onHide after the view is detached, onSeek after a drag release or
     * setPosition, and onProductChanged when playback enters another product's time slot.
     */
    public interface ControllerListener {
        void onHide();
        void onSeek(long pos);
        void onProductChanged(String pid);
    }
}
