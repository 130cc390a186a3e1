/*
 * Shows a row of brand banner cards in a caller-supplied container and keeps it in step with the
 * banner list that LiveInfoProvider delivers asynchronously. Each load compares the fetched
 * banners with the current cards by banner id. Cards whose id has gone are removed, cards are
 * inflated for new ids, and cards whose id is still present are left untouched. A card with an
 * image view and a non-empty URL loads its picture with Glide and opens LiveEpgActivity for its
 * banner id when tapped. An empty or failed fetch hides the whole container.
 */
package com.torletro.beautycircle.controller.livebanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.utility.LiveInfoProvider;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ycl.livecore.model.network.Key;

public class LiveBrandBannerList {
    private final Context context;
    private final ViewGroup container;
    private final LayoutInflater inflater;
    /**
     * Cards currently shown, in the order they were added; each entry's view is a child of
     * container, so every removal must update both.
     */
    private final List<BrandBannerCard> cards = new ArrayList<>();

    public LiveBrandBannerList(@NonNull Context context, @NonNull ViewGroup container) {
        // The annotations are not enforced at runtime, so nulls are rejected here explicitly.
        if (context == null || container == null) {
            throw new IllegalArgumentException("Illegal Argument");
        }
        this.context = context;
        this.container = container;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Loading starts at once, so the container may be filled or hidden soon after
        // construction.
        loadBanners();
    }

    /**
     * With reload false nothing happens; with true the banners are fetched again and compared by
     * id, so repeated refreshes never duplicate a card.
     */
    public void refresh(boolean reload) {
        if (reload) {
            loadBanners();
        }
    }

    private void loadBanners() {
        FutureUtils.addCallback(LiveInfoProvider.getBrandBanners(), new FutureCallback<List<Key.Init.Response.BrandBanner>>() {
            @Override
            public void onSuccess(List<Key.Init.Response.BrandBanner> banners) {
                if (CollectionUtils.isNullOrEmpty(banners)) {
                    // A null or empty list goes through onFailure, so it hides the container just
                    // like a failed fetch; existing cards stay attached but unseen.
                    onFailure(new Throwable("Empty data"));
                } else {
                    // Each response banner is wrapped as a BannerItem so the fetched list and the
                    // card list can share containsBannerId.
                    List<BannerItem> bannerList = new ArrayList<>();
                    for (final Key.Init.Response.BrandBanner banner:banners) {
                        bannerList.add(new BannerItem() {
                            @Override
                            public long getBannerId() {
                                return banner.id;
                            }

                            @Override
                            public String getImageUrl() {
                                return banner.bannerUrl;
                            }
                        });
                    }

                    // Removal goes through the iterator because removing inside a for-each would
                    // throw ConcurrentModificationException. Example: cards 1 and 2 with fetched
                    // ids 2 and 3 drop card 1 here and add card 3 below, while card 2 is kept as
                    // is even if its image URL changed.
                    for (Iterator<BrandBannerCard> it = cards.iterator(); it.hasNext(); ) {
                        BrandBannerCard card = it.next();
                        if (!containsBannerId(bannerList, card.bannerId)) {
                            container.removeView(card.view);
                            it.remove();
                        }
                    }

                    // New cards are appended after the surviving ones, so the on-screen order
                    // follows first appearance rather than the latest list order.
                    for (BannerItem banner:bannerList) {
                        if (!containsBannerId(cards, banner.getBannerId())) {
                            // The layout is inflated without a parent, so addView gives it the
                            // container's default layout params.
                            BrandBannerCard card = new BrandBannerCard(
                                    context,
                                    inflater.inflate(AppResources.layout.bc_layout_unit_live_brand_schedule_card, null),
                                    banner.getBannerId(),
                                    banner.getImageUrl());
                            cards.add(card);
                            container.addView(card.view);
                        }
                    }
                    setContainerVisible(true);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                setContainerVisible(false);
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden banner row takes no layout space.
     */
    private void setContainerVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Generic over BannerItem so it can search both the fetched items and the cards; a linear scan
     * that returns false for a null or empty list.
     */
    private static <E extends BannerItem> boolean containsBannerId(List<E> bannerList, long bannerId) {
        if (!CollectionUtils.isNullOrEmpty(bannerList)) {
            for (E banner:bannerList) {
                if (banner.getBannerId() == bannerId) {
                    return true;
                }
            }
        }
        return false;
    }

    private interface BannerItem {
        long getBannerId();
        String getImageUrl();
    }

    /**
     * One inflated card view bound to a banner id; that id is what loadBanners compares.
     */
    private static class BrandBannerCard implements BannerItem {
        private final View view;
        private final ImageView imageView;
        private final long bannerId;
        private final String imageUrl;
        private final com.bumptech.glide.request.RequestListener<Bitmap> glideListener = new com.bumptech.glide.request.RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                imageView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setVisibility(View.VISIBLE);
                return false;
            }
        };


        /**
         * If the layout has no image view or the URL is empty, the card is added without an image
         * load or a click handler.
         */
        BrandBannerCard(final Context context, final View view, final long bannerId, final String imageUrl) {
            this.view = view;
            this.bannerId = bannerId;
            this.imageUrl = imageUrl;
            this.imageView = (ImageView) view.findViewById(AppResources.id.live_brand_schedule_image);
            if (this.imageView != null && !TextUtils.isEmpty(imageUrl)) {
                // Loads a still bitmap first at IMMEDIATE priority, caching the downloaded source
                // data on disk so the later GIF request for the same URL can read it from there.
                Glide.with(context)
                        .asBitmap()
                        .load(Uri.parse(imageUrl))
                        .apply(new com.bumptech.glide.request.RequestOptions()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                                .priority(Priority.IMMEDIATE))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                imageView.setImageBitmap(resource);
                                imageView.setVisibility(View.VISIBLE);
                                // The suffix test is case-insensitive and has no dot, so a URL
                                // ending in banner.GIF matches and gets a second, animated load.
                                if (imageUrl.toLowerCase().endsWith("gif")) {
                                    Glide.with(context)
                                            .asGif()
                                            .load(Uri.parse(imageUrl))
                                            .apply(new com.bumptech.glide.request.RequestOptions()
                                                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                                                    .priority(Priority.HIGH)
                                                    .placeholder(imageView.getDrawable())
                                                    .dontAnimate())
                                            .into(imageView);
                                }
                            }
                        });

                this.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intents.ActivityStarter intent = Intents.ActivityStarter.from(context).setTarget(LiveEpgActivity.class);
                        // The banner id goes in as a long extra under this key.
                        intent.getIntent().putExtra("LiveIntentKey_private_channel", bannerId);
                        intent.start();
                    }
                });
            }
        }

        @Override
        public long getBannerId() {
            return this.bannerId;
        }

        @Override
        public String getImageUrl() {
            return this.imageUrl;
        }
    }
}
