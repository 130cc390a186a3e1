/*
 * Reads and writes the module's persisted settings through the shared store returned by
 * DaltaRex.getLogger: developer switches, video wall test values, one-time flags for sharing and
 * try-look dialogs, caption tuning and the shopping cart. Each getter supplies its own default for
 * a missing key. The cart is held twice, its id under one key and its JSON form under another.
 * Every cart write also pushes the new value to subscribers of a publish subject, so screens that
 * subscribe learn of later changes without polling.
 */
package app.daltarex;

import android.text.TextUtils;

import com.renvivel.model.Model;
import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;
import com.pf.common.android.DeveloperUtils;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class LivePrefs {

    /**
     * Developer mode preference setting
     */
    public static void setDumpLivePlayerLog(boolean on) {
        DaltaRex.getLogger().putBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_LIVE_PLAYER_LOG", on);
    }

    public static void setDumpMessageLog(boolean on) {
        DaltaRex.getLogger().putBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_MESSAGE_LOG", on);
    }

    public static void setShowPlayerStatusView(boolean on) {
        DaltaRex.getLogger().putBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_PLAYER_STATUS_VIEW", on);
    }

    public static void setShowTrainingLive(boolean on) {
        DaltaRex.getLogger().putBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_TRAINING_LIVE", on);
    }

    public static void setVideoWallLargeItemCount(int count) {
        DaltaRex.getLogger().putInt("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_LARGE_ITEM_COUNT", count);
    }

    public static void setVideoWallTestCase(String testCase) {
        DaltaRex.getLogger().putString("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_TEST_CASE", testCase);
    }

    public static boolean isDumpLivePlayerLog() {
        // When the key was never written, the default follows DeveloperUtils.isDeveloperMode(), so
        // developer mode turns dumping on until the switch is set explicitly.
        return DaltaRex.getLogger().getBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_LIVE_PLAYER_LOG", DeveloperUtils.isDeveloperMode());
    }

    public static boolean isDumpMessageLog() {
        return DaltaRex.getLogger().getBoolean("DaltaRexPREF_KEY_DEVELOPER_DUMP_MESSAGE_LOG", DeveloperUtils.isDeveloperMode());
    }

    public static boolean isShowPlayerStatusView() {
        return DaltaRex.getLogger().getBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_PLAYER_STATUS_VIEW", false);
    }

    public static boolean isShowTrainingLive() {
        return DaltaRex.getLogger().getBoolean("DaltaRexPREF_KEY_DEVELOPER_SHOW_TRAINING_LIVE", false);
    }

    public static int getVideoWallLargeItemCount() {
        return DaltaRex.getLogger().getInt("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_LARGE_ITEM_COUNT", 0);
    }

    public static String getVideoWallTestCase() {
        return DaltaRex.getLogger().getString("DaltaRexPREF_KEY_DEVELOPER_VIDEO_WALL_TEST_CASE", "");
    }

    /**
     * Shopping Cart handling
     */
    private static final PublishSubject<BaseQueryShoppingCartResponse> cartSubject = PublishSubject.create();

    public static Observable<BaseQueryShoppingCartResponse> getShoppingCartObservable() {
        // A publish subject delivers only the values pushed after subscription; read
        // getShoppingCart for the cart currently stored.
        return cartSubject;
    }

    private static void persistShoppingCart(BaseQueryShoppingCartResponse cart) {
        // A null cart is stored as an empty string, which getShoppingCart reads back as null;
        // subscribers receive the null itself.
        String cartContents = cart != null ? Model.toJson(cart) : "";
        DaltaRex.getLogger().putString("DaltaRexPREF_KEY_SHOPPING_CART", cartContents);

        // notify subscribers
        cartSubject.onNext(cart);
    }

    /**
     * Store the shopping cart and its id
     */
    public static void updateShoppingCart(BaseQueryShoppingCartResponse cart) {
        // backup cart id first
        DaltaRex.getLogger().putString("DaltaRexPREF_KEY_SHOPPING_CART_ID", cart != null ? cart.cartId : "");

        // store serialized cart object
        persistShoppingCart(cart);
    }

    /**
     * Clear all elements in shopping cart, but keep the cart id
     */
    public static void clearShoppingCart() {
        // Subscribers receive null, and afterwards getShoppingCart returns null while
        // getShoppingCartId still returns the last id.
        persistShoppingCart(null);
    }

    /**
     * Retrieve the shopping cart
     */
    public static BaseQueryShoppingCartResponse getShoppingCart() {
        String json = DaltaRex.getLogger().getString("DaltaRexPREF_KEY_SHOPPING_CART", "");
        // An empty or missing value means no cart, whether it was never stored or was cleared, and
        // gives null without parsing.
        if (!TextUtils.isEmpty(json)) {
            return Model.parse(BaseQueryShoppingCartResponse.class, json);
        }
        return null;
    }

    /**
     * Retrieve the shopping cart id
     */
    public static String getShoppingCartId() {
        // Empty string when no cart was ever stored or when the last update passed null.
        return DaltaRex.getLogger().getString("DaltaRexPREF_KEY_SHOPPING_CART_ID", "");
    }

    public static void setHasShareLiveSuccess() {
        // This class can only set the flag to true; none of its methods resets it.
        DaltaRex.getLogger().putBoolean("DaltaRexPREF_KEY_HAS_SHARE_LIVE_SUCCESS", true);
    }

    public static boolean isHasShareLiveSuccess() {
        return DaltaRex.getLogger().getBoolean("DaltaRexPREF_KEY_HAS_SHARE_LIVE_SUCCESS", false);
    }

    public static void setEverPopTrylookDialogLive(boolean on) {
        // These two keys lack the DaltaRexPREF_ prefix. They must stay exactly as written to keep
        // reading existing values.
        DaltaRex.getLogger().putBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_LIVE", on);
    }

    public static boolean isEverPopTrylookDialogLive() {
        return DaltaRex.getLogger().getBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_LIVE", false);
    }

    public static void setEverPopTrylookDialogReplay(boolean on) {
        DaltaRex.getLogger().putBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_REPLAY", on);
    }

    public static boolean isEverPopTrylookDialogReplay() {
        return DaltaRex.getLogger().getBoolean("PREF_KEY_EVER_POP_TRYLOOK_DIALOG_REPLAY", false);
    }

    /**
     * Caption
     */
    public static boolean isCaptionSupported() {
        // Fixed at true; no stored setting is consulted.
        return true;
    }

    public static int getCaptionFuzzyMode() {
        return DaltaRex.getLogger().getInt("PREF_KEY_CAPTION_FUZZY_MODE", 0);
    }

    public static int getCaptionFuzzyThreshold() {
        // Defaults to 80 when the key was never written; like the fuzzy mode key, it has no
        // DaltaRexPREF_ prefix and no setter in this class.
        return DaltaRex.getLogger().getInt("PREF_KEY_CAPTION_FUZZY_THRESHOLD", 80);
    }

}
