/*
 * Hosts a live-room player screen and hands its live-room and live-action callbacks to a
 * LiveSupport helper that the subclass supplies through getLiveSupport(). LiveSupport holds weak
 * references to the activity and to an AudienceFragment, along with the current LiveRoomInfo. It
 * does the actual work: binding follow buttons, prompting for sign-in, looking up credit, opening
 * URLs, products and SKU actions, calling the store, and logging analytics events. The activity
 * reads the room info from its launch intent in onCreate and asks for storage permission before
 * calling onReady. It replaces the room info on each new intent, calling onLiveIntentChanged
 * unless the live ID is unchanged, and unregisters LiveSupport's follow-state listener in
 * onDestroy.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.WebUrlBuilder;
import com.torletro.beautycircle.controller.clflurry.BC_Product_ListEvent;
import com.torletro.beautycircle.controller.clflurry.LiveRoomEvent;
import com.torletro.beautycircle.controller.clflurry.SignInEvent;
import com.torletro.beautycircle.model.BCMTriggerParam;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.FollowHelper;
import com.torletro.beautycircle.utility.LiveActionListener;
import com.torletro.beautycircle.utility.LiveRoomListener;
import com.torletro.beautycircle.utility.PointHelper;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.you.LiveShareHelper;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.iap.credit.IAPCredit;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;
import com.renvivel.utility.PermissionHelperEx;
import com.renvivel.utility.UriUtils;
import com.pf.common.AppContext;
import com.pf.common.permission.PermissionHelper;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.DefaultValues;
import com.pf.common.utility.Log;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.PromisedTask;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.functions.Actions;

import w.dialogs.AlertDialog;

import app.daltarex.LivePrefs;
import ycl.livecore.model.Live;
import daltarex.pages.live.LiveRoomInfo;
import daltarex.pages.live.LiveTopToolbarViewHolder;
import app.daltarex.pages.live.fragment.AudienceFragment;
import app.daltarex.pages.live.fragment.EndedFragment;
import app.daltarex.pages.live.fragment.LiveInteractiveFragment;

public abstract class BaseLivePlayerActivity extends BaseArcMenuActivity
        implements LiveRoomListener, LiveActionListener {

    /**
     * Icon resource shown with success messages.
     */
    private static final int ICON_RES = R.drawable.bc_ico_ycl_checkincircle;

    /**
     * Parsed from the launch intent in onCreate. onNewIntent assigns its parse result without
     * checking it, so this can be null whenever that result is null.
     */
    protected LiveRoomInfo roomInfo;
    protected Live.GetStaticLiveInfoResponse staticLiveInfo;

    /**
     * The weak references let the activity and fragment be collected while this helper lives on.
     * Most UI paths therefore re-read them and check them with LifecycleGuards or a null test
     * before use. liveRoomInfo.live and its liveId are dereferenced by many methods and must be
     * present.
     */
    public static class LiveSupport implements LiveRoomListener, LiveActionListener {
        private final WeakReference<Activity> activityRef;
        protected WeakReference<AudienceFragment> fragmentRef;

        protected LiveRoomInfo liveRoomInfo;

        /**
         * Created lazily and registered with RefreshManager.followState at most once, after the
         * first successful host lookup in bindFollowView. unregisterRefresh removes it.
         */
        private RefreshManager.Listener refreshListener;

        /**
         * Gates the unfollow click handler. Each bindFollowView call overwrites it with that
         * call's bFollowed argument.
         */
        private boolean followEnabled = true;

        public LiveSupport(Activity activity, AudienceFragment fragment, LiveRoomInfo roomInfo) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.fragmentRef = new WeakReference<AudienceFragment>(fragment);
            this.liveRoomInfo = roomInfo;
        }

        protected final Activity getActivity() {
            return activityRef.get();
        }

        /**
         * If the fragment has already been collected, the update is dropped without notice.
         */
        private void updateFollowState(long userId, boolean isFollow) {
            if(fragmentRef.get() != null) {
                fragmentRef.get().updateFollowState(userId, isFollow);
            }
        }

        /**
         * Sets up the follow and following buttons from a fetched UserInfo. Either button may be
         * null, and each null button is skipped. A successful follow or unfollow swaps which
         * button is visible, tells the fragment, and broadcasts the change on
         * RefreshManager.followState.
         */
        private void bindFollowButtons(final View root, final TextView followButton,
                                        final TextView followingButton, final UserInfo user) {
            // With no token, every user gets the buttons. With a token, only users other than the
            // signed-in one do.
            if (AccountManager.getAccountToken() == null || user.id != AccountManager.getUserId()) {
                if (followButton != null) {
                    followButton.setText(AppContext.getContext().getString(R.string.bc_plus_follow));
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The token is read when the button is clicked, not when it is bound,
                            // so a sign-in that happens in between is picked up.
                            FollowHelper.follow(AccountManager.getAccountToken(), user.id, false).then(new PromisedTask.TaskCallback<Void>() {
                                @Override
                                protected void onDone(Void data) {
                                    followButton.setVisibility(View.GONE);
                                    if (followingButton != null) {
                                        followingButton.setVisibility(View.VISIBLE);
                                    }

                                    updateFollowState(user.id, true);

                                    // broadcast the follow change
                                    Bundle bundle = new Bundle();
                                    // These keys must match the ones read by the refresh listener
                                    // in bindFollowView. A follow broadcast here also reaches that
                                    // listener, which calls updateFollowState a second time.
                                    bundle.putBoolean("followFlag", true);
                                    bundle.putLong("userId", user.id);
                                    RefreshManager.followState.refresh(bundle);
                                }
                            });
                        }
                    });
                }
                if (followingButton != null) {
                    followingButton.setText(AppContext.getContext().getString(R.string.bc_following));
                    followingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When the most recent bindFollowView was passed bFollowed false,
                            // clicking "following" does nothing.
                            if (followEnabled) {
                                NetworkUser.unfollow(AccountManager.getAccountToken(), user.id).then(new PromisedTask.TaskCallback<Void>() {
                                    @Override
                                    protected void onDone(Void data) {
                                        followingButton.setVisibility(View.GONE);
                                        if (followButton != null) {
                                            followButton.setVisibility(View.VISIBLE);
                                        }

                                        updateFollowState(user.id, false);

                                        // broadcast the follow change
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("followFlag", false);
                                        bundle.putLong("userId", user.id);
                                        RefreshManager.followState.refresh(bundle);
                                    }
                                });
                            }
                        }
                    });
                }

                // The initial state comes from the server copy. The root is hidden when the user
                // is already followed, and the following button's visibility tracks the same flag.
                final boolean isFollowing = user.isFollowing();
                root.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
                if (followingButton != null) {
                    followingButton.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
                }
            } else {
                if (followButton != null) {
                    followButton.setVisibility(View.GONE);
                }
                if (followingButton != null) {
                    followingButton.setVisibility(View.GONE);
                }
            }
        }

        private void trackFollowEvent() {
            // If the fragment has been collected, instanceof is false, so the plain "follow" label
            // is used.
            String pageName = fragmentRef.get() instanceof EndedFragment ? "follow_end" : "follow";
            new LiveRoomEvent(pageName, liveRoomInfo.live.liveId.longValue());
        }

        /**
         * Signed out: shows a selected follow button whose click logs the event and opens the
         * sign-in prompt with entry "live_follow". In this branch followButton is used without a
         * null check, so it must be non-null. Signed in: fetches the host's UserInfo and binds the
         * buttons once the result arrives.
         */
        @Override
        public void bindFollowView(final View followRoot, final TextView followButton, final TextView followingButton,
                              final long hostId, boolean bFollowed) {

            followEnabled = bFollowed;

            if (AccountManager.getAccountToken() == null) {
                followButton.setText(R.string.bc_plus_follow);
                followButton.setSelected(true);
                followButton.setVisibility(View.VISIBLE);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackFollowEvent();
                        if (AccountManager.getAccountToken() == null) {
                            showLoginPrompt("live_follow");
                        }
                    }
                });
            } else {
                // The callback is not assumed to run on the UI thread, so view changes are posted
                // through runOnUiThread, and only while the activity still passes its lifecycle
                // guard.
                NetworkUser.getUserInfo(hostId, AccountManager.getUserId(), AccountManager.getAccountToken()).then(new PromisedTask.TaskCallback<UserInfo>() {
                    @Override
                    protected void onDone(final UserInfo user) {
                        Activity activity = getActivity();
                        if (LifecycleGuards.forActivity(activity).evaluate()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Prevents a response for some other user from being bound to
                                    // this host's buttons.
                                    if (user.id == hostId) {
                                        // update follow state
                                        bindFollowButtons(followRoot, followButton, followingButton, user);
                                    }
                                }
                            });
                        }

                        // Registration sits outside the lifecycle check above, so it happens once
                        // per LiveSupport even if the activity is already gone.
                        if (refreshListener == null) {
                            refreshListener = new RefreshManager.Listener() {
                                @Override
                                public void onRefresh(Bundle data) {
                                    // A null bundle is ignored. Missing keys would read as false
                                    // and 0 under Bundle's defaults.
                                    if (data != null) {
                                        boolean followFlag = data.getBoolean("followFlag");
                                        long userId = data.getLong("userId");
                                        updateFollowState(userId, followFlag);
                                    }
                                }
                            };
                            RefreshManager.followState.register(refreshListener);
                        }
                    }
                });
            }
        }

        /**
         * Stores the entry point and live ID in SignInEvent's static fields before anything else,
         * so the sign-in flow can read them. If a token is still present, it shows the
         * token-expired dialog and starts a sign-out. Any throwable from that part is printed and
         * swallowed.
         */
        @Override
        public void showLoginPrompt(String entry) {
            SignInEvent.source = entry;
            SignInEvent.liveId = liveRoomInfo.live.liveId;

            if (AccountManager.getAccountToken() != null) {
                try {
                    final String msg = AppContext.getContext().getApplicationContext()
                        .getResources().getString(R.string.bc_dialog_message_token_expired) + "423";
                    new AlertDialog.ThemedBuilder(getActivity())
                            .useNoTitleStyle()
                            .setPositiveButton(R.string.bc_dialog_button_ok, null)
                            .setMessage(msg).createAndShow();
                    AccountManager.signOut(
                            true,
                            true,
                            BcLib.getSignOutListener()
                    ).start();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Sign-in opens in both cases, whether or not an old token was cleared first, as long
            // as the activity passes the guard.
            Activity activity = getActivity();
            if (LifecycleGuards.forActivity(activity).evaluate()) {
                Intents.openSignIn(activity);
            }
        }

        @Override
        public void showCoinPanel() {
            // Switches the fragment to its coin-panel UI mode only while the fragment is alive.
            if(LifecycleGuards.forSupportFragment(fragmentRef.get()).evaluate()) {
                fragmentRef.get().setUiMode(AudienceFragment.UIMode.COIN_PANEL);
            }
        }

        @Override
        public ListenableFuture<Boolean> checkPointSystem() {
            return PointHelper.isPointSystemAvailable();
        }

        /**
         * Resolves to the signed-in user's credit plus timeLimitCoin, each passed through
         * DefaultValues.longOrZero. For example, credit 120 and timeLimitCoin 30 give 150. The
         * future fails if the point system is unavailable, if there is no token, if the
         * availability check fails, if the user or credit data is null, or if the request returns
         * an error code.
         */
        @Override
        public ListenableFuture<Long> queryCredit() {
            final SettableFuture<Long> future = SettableFuture.create();
            FutureUtils.addCallback(checkPointSystem(), new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        if (AccountManager.getAccountToken() != null) {
                            long userId = AccountManager.getUserId();
                            NetworkUser.getUserInfo(userId, AccountManager.getUserId(),
                                    AccountManager.getAccountToken()).then(new PromisedTask.TaskCallback<UserInfo>() {
                                @Override
                                protected void onDone(UserInfo value) {
                                    // Every successful fetch refreshes the stored account info,
                                    // and this happens before the null check below.
                                    AccountManager.updateUserInfo(AccountManager.getAccountToken(), value, false);
                                    if(value != null && value.credit != null) {
                                        long creditValue = DefaultValues.longOrZero(value.credit.credit);
                                        long timeLimitCoinValue = DefaultValues.longOrZero(value.credit.timeLimitCoin);

                                        future.set(creditValue + timeLimitCoinValue);
                                    }
                                    else {
                                        future.setException(new RuntimeException("Invalid user info"));
                                    }
                                }

                                @Override
                                protected void onError(int errCode) {
                                    super.onError(errCode);
                                    // The message carries the numeric code, so a caller can tell
                                    // "Error:404" apart from the point-system failures.
                                    future.setException(new RuntimeException("Error:" + errCode));
                                }
                            });
                        }
                        else {
                            future.setException(new RuntimeException("No Point System!"));
                        }
                    } else {
                        future.setException(new RuntimeException("No Point System!"));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    future.setException(new RuntimeException("Fail to check Point System!"));
                }
            });
            return future;
        }

        @Override
        public void openLiveShare() {
            // All five room fields come from liveRoomInfo.live. liveId and hostId are unboxed, so
            // neither may be null.
            LiveShareHelper.shareLive(AppContext.getContext(), liveRoomInfo.live.liveId.longValue(), liveRoomInfo.live.hostId.longValue(), liveRoomInfo.live.hostName, liveRoomInfo.live.title, liveRoomInfo.live.hostAvatar);
        }

        @Override
        public void openUrl(String url) {
            Activity activity = getActivity();
            // Parsing and checking both run inside the try, so any exception, including one from
            // UriUtils.check, stops the open and is only logged.
            if (LifecycleGuards.forActivity(activity).evaluate()) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();

                    UriUtils.check(uri);

                    // Only http and https count as web. A string with no scheme has a null scheme,
                    // fails both equals tests, and is routed to openActionUrl like any app deep
                    // link.
                    if (!"http".equals(scheme) && !"https".equals(scheme)) {
                        Intents.openActionUrl(activity, uri, "BeautyCircle", "", true, true, liveRoomInfo.live.liveId);
                    } else {
                        // The open time is recorded only for pages that go to the web view.
                        LiveRoomEvent.setUrlOpenTime(System.currentTimeMillis());
                        Intents.openWebView(activity, WebUrlBuilder.build(url, uri, null, null),
                            4, liveRoomInfo.live.liveId, null
                        );
                    }
                } catch (Exception e) {
                    Log.error("BaseLivePlayerActivity", "", e);
                }
            }
        }

        @Override
        public void showMessage(String text) {
            // Passes 0 as the icon resource, unlike the success messages that use ICON_RES.
            DialogUtils.showIconMessage(getActivity(), text, 0);
        }

        @Override
        public void handleUri(Uri uri) { }

        @Override
        public void onCloseClicked(View closeButton) {
            Activity activity = getActivity();
            if(LifecycleGuards.forActivity(activity).evaluate()) {
                // Closing always means finishing the host activity, and only while it is still
                // alive.
                activity.finish();
            }
        }

        @Override
        public void onShareClicked(View shareButton) {
            // Only logs analytics; sharing itself is started through openLiveShare. Nothing is
            // logged unless the fragment is alive and is a LiveInteractiveFragment.
            AudienceFragment fragment = fragmentRef.get();
            if(LifecycleGuards.forSupportFragment(fragment).evaluate()) {
                if(fragment instanceof LiveInteractiveFragment) {
                    // A compact toolbar means the share came from the product-list dialog, so a
                    // product-list SHARE event is logged instead of the room's "share" event.
                    if(((LiveInteractiveFragment) fragment).getToolbarMode() == LiveTopToolbarViewHolder.Mode.COMPACT) {
                        // event for product list dialog share
                        new BC_Product_ListEvent(BC_Product_ListEvent.Operation.SHARE, String.valueOf(liveRoomInfo.live.liveId), "");
                    }
                    else {
                        // event for normal share
                        new LiveRoomEvent("share", liveRoomInfo.live.liveId.longValue());
                    }
                }
            }
        }

        @Override
        public void onViewerClicked(View avatar, Live.Viewer viewer) {
            Activity activity = getActivity();
            if (LifecycleGuards.forActivity(activity).evaluate()) {
                // viewer.userId is unboxed, so it must be non-null. The profile opens on its Post
                // list.
                Intents.openUserProfile(activity, viewer.userId.longValue(), MeTabItem.MeListMode.Post);
            }
        }

        @Override
        public ListenableFuture<AddProductResponse> addProduct(@NonNull String skuGuiId,
                                                         Long cartId,
                                                         @Nullable String liveId,
                                                         @Nullable String requestScope) {
            // The add-to-cart event is logged before the request and does not depend on whether
            // the request succeeds.
            new BC_Product_ListEvent(BC_Product_ListEvent.Operation.ADD_TO_CART, String.valueOf(liveRoomInfo.live.liveId), skuGuiId);

            ListenableFuture<AddProductResponse> promise = NetworkStore.INSTANCE.addProduct(skuGuiId, cartId);
            // On success, shows the "added to cart" message with ICON_RES. On failure, nothing is
            // shown here, but the same future is returned, so the caller still sees the failure.
            FutureUtils.addCallback(promise, new FutureCallback<AddProductResponse>() {
                @Override
                public void onSuccess(AddProductResponse result) {
                    showAddedToCart(result);
                }

                void showAddedToCart(AddProductResponse result) {
                    DialogUtils.showIconMessage(
                        getActivity(),
                        AppContext.getContext().getString(R.string.bc_live_added_to_cart),
                        ICON_RES
                    );
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
            return promise;
        }

        @Override
        public ListenableFuture<List<QueryProductByLookResponse>> queryProductsByLook(@NonNull List<String> skuGuiIds) {
            // Passes straight through to the store, with no analytics event.
            return NetworkStore.INSTANCE.queryProductsByLook(skuGuiIds);
        }

        @Override
        public ListenableFuture<CheckoutResponse> checkout(
                Long shoppingCartId,
                @Nullable String currency,
                @Nullable String locale,
                @Nullable String sourceType,
                @Nullable String affiliateType) {

            // The CART event is logged on every checkout attempt, before the request is sent.
            new BC_Product_ListEvent(BC_Product_ListEvent.Operation.CART, String.valueOf(liveRoomInfo.live.liveId), "");

            return NetworkStore.INSTANCE.checkout(
                shoppingCartId,
                currency,
                locale,
                sourceType,
                affiliateType
            );
        }

        @Override
        public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(@Nullable Long shoppingCartId) {

            // A SHOW event is logged on every cart query, including refreshes.
            new BC_Product_ListEvent(BC_Product_ListEvent.Operation.SHOW, String.valueOf(liveRoomInfo.live.liveId), "");

            return NetworkStore.INSTANCE.queryShoppingCart(shoppingCartId);
        }

        @Override
        public ListenableFuture<IAPCredit.IAPCreditResponse> queryIapCredit() {
            return NetworkStore.INSTANCE.queryIapCredit();
        }

        @Override
        public void onProductListIconClicked(View productListButton) {
            new LiveRoomEvent("product_list", liveRoomInfo.live.liveId.longValue());
        }

        @Override
        public void onViewClicked(View viewer, String liveId, Runnable callback) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onSkuTryClicked(View viewer, Live.Sku sku) {
            // The return intent points back to this room using the app scheme and live host
            // strings, with the live ID as its path.
            Intent intentLiveShoot = new Intent(Intent.ACTION_VIEW,
                    (new Uri.Builder())
                            .scheme(AppContext.getContext().getString(R.string.bc_appscheme))
                            .authority(AppContext.getContext().getString(R.string.bc_host_live))
                            .appendPath(String.valueOf(liveRoomInfo.live.liveId))
                            .build());
            Uri uri = new Uri.Builder().scheme("ymk").authority("action_pickphoto").appendPath(sku.type)
                    .appendQueryParameter("SkuGuid", sku.skuGUID)
                    .build();
            Activity activity = getActivity();
            if (LifecycleGuards.forActivity(activity).evaluate()) {
                Intents.openYmkAction(activity, uri, "BeautyCircle", "", intentLiveShoot, liveRoomInfo.live.liveId);
            }
        }

        @Override
        public void onSkuActionClicked(View root, Live.Sku sku) {
            if (fragmentRef != null) {
            }
            Activity activity = getActivity();
            if(LifecycleGuards.forActivity(activity).evaluate()) {
                // sku.actionUrl goes straight to openActionUrl without the scheme split that
                // openUrl applies.
                Intents.openActionUrl(activity, Uri.parse(sku.actionUrl), "BeautyCircle", "", true, true, liveRoomInfo.live.liveId);
            }
        }

        /**
         * productId is either a JSON QueryProductByLookResponse or, when Model.parse returns null,
         * a plain URL. An empty or null productId does nothing. Once parsing succeeds, source must
         * be non-null.
         */
        @Override
        public void onProductClicked(View viewer, String productId, String source) {
            if (!TextUtils.isEmpty(productId)) {
                if (fragmentRef != null) {
                }
                QueryProductByLookResponse product = Model.parse(QueryProductByLookResponse.class, productId);
                if(product != null) {
                    // For "Buy Now" the purchase URL opens. Otherwise the detail URL is preferred,
                    // with the post as a fallback. If the product has neither, nothing opens.
                    if (source.equals("Broadcast_Room_List_Buy_Now")) {
                        new BC_Product_ListEvent(BC_Product_ListEvent.Operation.PURCHASE, String.valueOf(liveRoomInfo.live.liveId), product.productId);
                        openUrl(product.purchaseUrl);
                    } else {
                        if (!TextUtils.isEmpty(product.detailUrl)) {
                            openUrl(product.detailUrl);
                            if (source.equals("Broadcast_Room_List")) {
                                new BC_Product_ListEvent(BC_Product_ListEvent.Operation.PRODUCT_POST, String.valueOf(liveRoomInfo.live.liveId), product.productId);
                            } else if (source.equals("Broadcast_Room")) {
                                new LiveRoomEvent("product_post", liveRoomInfo.live.liveId.longValue(), product.postId);
                            }
                        } else if (!TextUtils.isEmpty(product.postId)){
                            openUrl(AppContext.getContext().getString(R.string.bc_scheme_ybc) + "://" + AppContext.getContext().getString(R.string.bc_host_post) + "/" + product.postId);

                            if (source.equals("Broadcast_Room_List")) {
                                new BC_Product_ListEvent(BC_Product_ListEvent.Operation.PRODUCT_POST, String.valueOf(liveRoomInfo.live.liveId), product.productId);
                            } else if (source.equals("Broadcast_Room")) {
                                new LiveRoomEvent("product_post", liveRoomInfo.live.liveId.longValue(), product.postId);
                            }
                        }
                    }
                } else {
                    // A productId that does not parse is logged as a plain product click and
                    // opened as a URL.
                    new LiveRoomEvent("product", liveRoomInfo.live.liveId.longValue());
                    openUrl(productId);
                }
            }
        }

        /**
         * The field is not cleared afterwards, so a later bindFollowView on this same LiveSupport
         * will not register a listener again.
         */
        public void unregisterRefresh() {
            if (refreshListener != null) {
                RefreshManager.followState.unregister(refreshListener);
            }
        }
    }

    /**
     * Each delegating method below becomes a no-op when getLiveSupport() returns null. The ones
     * that return a future instead return an immediately failed future holding an
     * UnsupportedOperationException.
     */
    @Override
    public void showMessage(String text) {
        if(getLiveSupport() != null) {
            getLiveSupport().showMessage(text);
        }
    }

    @Override
    public void bindFollowView(View root, TextView followButton, TextView followingButton,
                          long hostId, boolean bFollowed) {
        if(getLiveSupport() != null) {
            getLiveSupport().bindFollowView(
                    root, followButton, followingButton, hostId, bFollowed
            );
        }
    }

    @Override
    public void showLoginPrompt(String entry) {
        if(getLiveSupport() != null) {
            getLiveSupport().showLoginPrompt(entry);
        }
    }

    @Override
    public void showCoinPanel() {
        if(getLiveSupport() != null) {
            getLiveSupport().showCoinPanel();
        }
    }

    @Override
    public ListenableFuture<Boolean> checkPointSystem() {
        return getLiveSupport() != null ? getLiveSupport().checkPointSystem() : Futures.immediateFailedFuture(new UnsupportedOperationException("LiveSupport null"));
    }


    @Override
    public ListenableFuture<Long> queryCredit() {
        return getLiveSupport() != null ? getLiveSupport().queryCredit() : Futures.immediateFailedFuture(new UnsupportedOperationException("LiveSupport null"));
    }

    @Override
    public void openLiveShare() {
        if(getLiveSupport() != null) {
            getLiveSupport().openLiveShare();
        }
    }

    @Override
    public void openUrl(String url) {
        if(getLiveSupport() != null) {
            getLiveSupport().openUrl(url);
        }
    }

    @Override
    public void handleUri(Uri uri) {
        if(getLiveSupport() != null) {
            getLiveSupport().handleUri(uri);
        }
    }

    @Override
    public void onCloseClicked(View closeButton) {
        if(getLiveSupport() != null) {
            getLiveSupport().onCloseClicked(closeButton);
        }
    }

    @Override
    public void onShareClicked(View shareButton) {
        if(getLiveSupport() != null) {
            getLiveSupport().onShareClicked(shareButton);
        }
    }

    @Override
    public void onProductClicked(View viewer, String productId, String source) {
        if(getLiveSupport() != null) {
            getLiveSupport().onProductClicked(viewer, productId, source);
        }
    }

    @Override
    public void onSkuActionClicked(View viewer, Live.Sku sku) {
        if(getLiveSupport() != null) {
            getLiveSupport().onSkuActionClicked(viewer, sku);
        }
    }

    @Override
    public void onSkuTryClicked(View viewer, Live.Sku sku) {
        if(getLiveSupport() != null) {
            getLiveSupport().onSkuTryClicked(viewer, sku);
        }
    }

    @Override
    public void onViewerClicked(View avatar, Live.Viewer viewer) {
        if(getLiveSupport() != null) {
            getLiveSupport().onViewerClicked(avatar, viewer);
        }
    }

    @Override
    public void onViewClicked(View viewer, String liveId, Runnable callback) {
        if(getLiveSupport() != null) {
            getLiveSupport().onViewClicked(viewer, liveId, callback);
        }
    }

    @Override
    public void onCancelled() {
        if(getLiveSupport() != null) {
            getLiveSupport().onCancelled();
        }
    }

    @Override
    public ListenableFuture<AddProductResponse> addProduct(@NonNull String skuGuiId,
                                                     @Nullable Long cartId,
                                                     @Nullable String liveId,
                                                     @Nullable String requestScope) {
        return getLiveSupport() != null ?
            getLiveSupport().addProduct(skuGuiId, cartId, null, null) : Futures.immediateFailedFuture(new UnsupportedOperationException("LiveSupport null"));
    }

    @Override
    public ListenableFuture<List<QueryProductByLookResponse>> queryProductsByLook(@NonNull List<String> skuGuiIds) {
        return getLiveSupport() != null ?
            getLiveSupport().queryProductsByLook(skuGuiIds) : Futures.immediateFailedFuture(new UnsupportedOperationException("LiveSupport null"));
    }

    @Override
    public ListenableFuture<CheckoutResponse> checkout(
            Long shoppingCartId,
            @Nullable String currency,
            @Nullable String locale,
            @Nullable String sourceType,
            @Nullable String affiliateType) {

        return getLiveSupport() != null ?
            getLiveSupport().checkout(shoppingCartId, currency, locale, sourceType, affiliateType) :
                Futures.immediateFailedFuture(new UnsupportedOperationException("LiveSupport null"));
    }

    @Override
    public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(@Nullable Long shoppingCartId) {
        return getLiveSupport() != null ?
            getLiveSupport().queryShoppingCart(shoppingCartId) : Futures.immediateFailedFuture(new UnsupportedOperationException("LiveSupport null"));
    }

    @Override
    public ListenableFuture<IAPCredit.IAPCreditResponse> queryIapCredit() {
        return getLiveSupport() != null ?
                getLiveSupport().queryIapCredit() : Futures.immediateFailedFuture(new UnsupportedOperationException("LiveSupport null"));
    }

    @Override
    public void onProductListIconClicked(View productListButton) {
        if(getLiveSupport() != null) {
            getLiveSupport().onProductListIconClicked(productListButton);
        }
    }

    // For Live related features
    protected abstract int getLayoutResId();
    /**
     * May return null, which every delegating method above and onDestroy allow for.
     */
    protected abstract LiveSupport getLiveSupport();
    /**
     * Called from onNewIntent after roomInfo has already been replaced, whenever the new live ID
     * differs or either room info or its live is missing.
     */
    protected abstract void onLiveIntentChanged(Intent intent);
    /**
     * Called only from checkStoragePermission: at once if storage permission is already held,
     * otherwise from the grant callback. It therefore runs after the layout is set and roomInfo is
     * parsed.
     */
    protected void onReady(Bundle savedInstanceState) { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the permission check because onReady may run synchronously
        // inside that check.
        setContentView(getLayoutResId());
        // Uses the same extra key as onNewIntent, so both paths read the room from the same place.
        roomInfo = LiveRoomInfo.fromJson(getIntent().getStringExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));

        checkStoragePermission(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(getLiveSupport() != null) {
            getLiveSupport().unregisterRefresh();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent comes first so that the getIntent() call below, and later callers, see the new
        // intent.
        setIntent(intent);
        LiveRoomInfo liveRoomInfo = LiveRoomInfo.fromJson(getIntent().
                getStringExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));

        boolean setInTheSameRoom = false;

        // For example, if the current liveId is 100 and the new one is also 100, the room info is
        // swapped but no callback fires. If the new one is 200, or either side is missing,
        // onLiveIntentChanged runs. liveRoomInfo.live.liveId must be non-null for the equals call.
        if(liveRoomInfo != null && roomInfo != null &&
                liveRoomInfo.live != null && roomInfo.live != null &&
                liveRoomInfo.live.liveId.equals(roomInfo.live.liveId)) {
            setInTheSameRoom = true;
        }

        roomInfo = liveRoomInfo;

        boolean liveIdChanged = !setInTheSameRoom;
        if(liveIdChanged) {
            onLiveIntentChanged(getIntent());
        }
    }

    private void checkStoragePermission(final Bundle savedInstanceState) {
        if (!PermissionHelper.hasPermissions(this, PermissionHelperEx.storagePermissions())) {
            // An empty error action means errors from the permission observable are ignored, and
            // onReady is not called for them.
            rx.functions.Action1<Throwable> action = Actions.empty();
            PermissionHelper permissionHelper = PermissionHelperEx.storagePermissionBuilder(this, R.string.bc_permission_storage_for_save_photo).withDefaults().build();
            permissionHelper.observePermissions().subscribe(new PermissionHelper.SettingsCallback(permissionHelper) {
                @Override
                public void onGranted() {
                    onReady(savedInstanceState);
                }
            }, action);
        } else {
            onReady(savedInstanceState);
        }
    }

    @Override
    protected void onShareResult(BCMTriggerParam triggerParam) {
        // Any status other than "success" or "fail" shows no message.
        if ("success".equals(triggerParam.status)) {
            // The shared-successfully preference is set only the first time; later successes just
            // show the message.
            if(!LivePrefs.isHasShareLiveSuccess()) {
                LivePrefs.setHasShareLiveSuccess();
            }
            DialogUtils.showIconMessage(this, getString(R.string.bc_live_share_successfully), ICON_RES);
        } else if ("fail".equals(triggerParam.status)) {
            DialogUtils.showIconMessage(this, getString(R.string.bc_live_fail_to_share), R.drawable.ico_ycl_emoji_oops);
        }
    }
}
