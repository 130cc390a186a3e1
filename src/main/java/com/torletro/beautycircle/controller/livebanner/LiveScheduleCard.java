/*
 * Drives a launcher card that advertises the live schedule; its root shows only while both
 * cardEnabled and scheduleShown hold. scheduleShown starts from a cached preference, and an async
 * LiveInfoProvider check then updates it. The constructor paints a downsampled placeholder
 * background at once, then swaps in the init response's feed image when the schedule is enabled
 * and one is present. Tapping notifies an optional ClickListener, logs an entry event and opens
 * LiveEpgActivity. A change of country since the last saved check clears the cached flag, so the
 * card stays hidden until the new check answers.
 */
package com.torletro.beautycircle.controller.livebanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.Prefs;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.controller.clflurry.LiveEntryEvent;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveInfoProvider;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.AppContext;
import com.pf.common.collect.Preconditions;
import com.pf.common.guava.ChainedFuture;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.AppState;
import com.pf.common.utility.LifecycleGuards;

import ycl.livecore.model.network.NetworkManager;

public class LiveScheduleCard {
    @NonNull
    private final View root;
    @NonNull
    private final Context context;
    private final View cardView;
    private final ImageView bgImage;
    private final ImageView tvImage;
    /**
     * Never null: a null callback is replaced with NONE, so calls need no null check.
     */
    private ScheduleListener scheduleCallback = ScheduleListener.NONE;
    private boolean scheduleShown;
    private ClickListener clickListener = ClickListener.NONE;
    private boolean cardEnabled = true;

    /**
     * Shared by every card; inSampleSize 2 decodes the placeholder at half width and height, a
     * quarter of the pixels.
     */
    private static final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
    // The path holds the drawable resource id.
    private static final Uri placeholderUri = new Uri.Builder().scheme("res")
            .path(String.valueOf(AppResources.drawable.bc_img_ycl_schedule)).build();
    static {
        sampleOptions.inSampleSize = 2;
    }

    public void setClickListener(ClickListener clickListener) {
        // Null is stored as NONE, and the click handler reads this field on each tap, so a
        // listener set after construction still takes effect.
        this.clickListener = clickListener != null? clickListener : ClickListener.NONE;
    }

    public interface ScheduleListener {
        void onScheduleChanged();

        ScheduleListener NONE = new ScheduleListener() {
            @Override
            public void onScheduleChanged() {
                // nothing to do
            }
        };
    }

    public interface ClickListener {
        void onCardClick();

        ClickListener NONE = new ClickListener() {
            @Override
            public void onCardClick() {
                // nothing to do
            }
        };
    }

    public LiveScheduleCard(@NonNull final Activity context, @NonNull View root, @Nullable ScheduleListener callback) {
        this.context = Preconditions.checkNotNull(context, "context can't be null");
        this.root = Preconditions.checkNotNull(root, "root can't be null");
        scheduleCallback = callback == null ? ScheduleListener.NONE : callback;
        cardView = root;
        bgImage = (ImageView) root.findViewById(AppResources.id.live_schedule_bg);
        tvImage = (ImageView) root.findViewById(AppResources.id.live_schedule_tv);
        if (cardView != null) {
            // substring(1) strips the path's leading slash to recover the drawable id, which is
            // decoded with sampleOptions.
            cardView.setBackground(
                    new BitmapDrawable(
                            AppContext.getContext().getResources(),
                            BitmapFactory.decodeResource(
                                    AppContext.getContext().getResources(),
                                    Integer.valueOf(placeholderUri.getPath().substring(1)),
                                    sampleOptions))
            );
            // Runs alongside loadState's check of the same flag; this one only decides whether to
            // replace the placeholder with the remote image, and a failure leaves the placeholder.
            ChainedFuture.from(LiveInfoProvider.isLiveScheduleEnabled()).addCallback(new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // Glide starts only when the activity lifecycle guard passes, the flag is true
                    // and the init response has a non-empty feed image URL; otherwise the
                    // placeholder background stays.
                    if (LifecycleGuards.forActivity(context).evaluate() && result &&
                            NetworkManager.initResponse.misc.banner != null &&
                            !TextUtils.isEmpty(NetworkManager.initResponse.misc.banner.launcherFeedImg)) {
                        Glide.with(context)
                                .load(Uri.parse(NetworkManager.initResponse.misc.banner.launcherFeedImg))
                                .apply(new com.bumptech.glide.request.RequestOptions()
                                        .placeholder(AppResources.drawable.bc_img_ycl_schedule))
                                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The tvImage overlay is hidden only after the remote
                                        // image loads; returning false still lets Glide put the
                                        // result into bgImage.
                                        tvImage.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(bgImage);
                        bgImage.setVisibility(View.VISIBLE);
                        // Resource id 0 clears the placeholder background so it does not show
                        // behind bgImage.
                        cardView.setBackgroundResource(0);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the event is sent and the activity starts.
                    clickListener.onCardClick();
                    LiveEntryEvent.send("YMK_Launcher_Card");
                    Intents.ActivityStarter intent = Intents.ActivityStarter.from(context).setTarget(LiveEpgActivity.class);
                    intent.start();
                }
            });
        }
        // Applies the cached visibility right away, then starts the async check.
        loadState();
    }

    public void refresh(boolean reload) {
        if (reload) {
            loadState();
        }
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    /**
     * Reads cardView, which is the same view as root.
     */
    public boolean isCardVisible() {
        return cardView.getVisibility() == View.VISIBLE;
    }

    private void loadState() {
        String saveCountry = Prefs.get().getString("PREF_KEY_LIVE_LAST_COUNTRY", "");
        String currentCountry = AccountManager.getCountryCode();
        // An empty current country never counts as a change. Example: saved US and current TW
        // clears the cached flag, so the card starts hidden; a saved empty string with current TW
        // clears it too.
        boolean countryChanged = !TextUtils.isEmpty(currentCountry) && !saveCountry.equals(currentCountry);

        if (countryChanged) {
            Prefs.get().remove("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD");
        }

        // Missing key means false, including right after a country change.
        setScheduleShown(Prefs.get().getBoolean("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD", false));
        FutureUtils.addCallback(LiveInfoProvider.isLiveScheduleEnabled(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Results arriving while AppState is not ready are dropped, so neither the
                // preferences nor the visibility change.
                if (AppState.isReady()) {
                    Prefs.get().putString("PREF_KEY_LIVE_LAST_COUNTRY", AccountManager.getCountryCode());
                    // Saving the country with the result makes the next loadState treat this
                    // country as unchanged.
                    Prefs.get().putBoolean("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD", result);
                    setScheduleShown(result);
                    if (result) {
                        // Only a true result notifies the listener; hiding the card is silent.
                        scheduleCallback.onScheduleChanged();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {

            }
        });
    }

    private void setScheduleShown(boolean shown) {
        scheduleShown = shown;
        updateVisibility();
    }

    /**
     * root and cardView are one view, so this decides what isCardVisible reports.
     */
    private void updateVisibility() {
        root.setVisibility(cardEnabled && scheduleShown ? View.VISIBLE : View.GONE);
    }

}
