/*
 * Slides a group of views up and down together to open or close a slide area, using 500 ms
 * animator sets that are each built on the first show or hide and reused after that. A Builder
 * collects the views and a listener. show and hide flip a shared hidden flag that starts true, so
 * the first call that does anything is show, and a repeated call in the same direction is ignored.
 * Each direction cancels the other's set, starts its own and then reports the new state to the
 * listener. show and hide call the side panel and the listener directly, so those two must be set.
 */
package ycl.livecore.pages.live.slide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import com.pf.common.utility.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import app.daltarex.DaltaRexResources;
import daltarex.pages.live.LiveSlideListener;

public class SlideAnimator {
    /**
     * Read once per instance from a dimension resource, in pixels; it is the distance the side
     * panel comes in from and the distance the leave-message, chat and banner views move down.
     */
    private final int slideHeight = ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.f202dp);
    /**
     * Example: with slideHeight 600, a panel top margin of 200 and the extra dimension 30, the SKU
     * panel moves 600 - 200 + 30 = 430 px.
     */
    private final int skuPanelOffset = slideHeight - ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.daltarex_sku_panel_margin_top) +
            ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.t11dp);

    private final View slideView;

    private final View sidePanelView;

    private final View leaveMessageView;
    private final View bannerView;

    private final View chatView;

    private final View skuPanelView;

    private AnimatorSet showAnimator;

    private AnimatorSet hideAnimator;

    /**
     * Scratch list filled by addAnimator while a set is being built; each build path replaces it
     * first, so the show and hide sets never share animators.
     */
    private List<Animator> animators;

    private final LiveSlideListener listener;

    /**
     * Starts true, so the view layout is taken to be in its closed position until the first show.
     */
    private boolean hidden = true;

    private SlideAnimator(Builder builder) {
        slideView = builder.slideView;
        sidePanelView = builder.sidePanelView;
        leaveMessageView = builder.leaveMessageView;
        bannerView = builder.bannerView;
        chatView = builder.chatView;
        skuPanelView = builder.skuPanelView;
        listener = builder.listener;
    }

    public void show() {
        if (!hidden) {
            return;
        }
        hidden = false;
        // Built only on the first show. With a single target value, an ObjectAnimator starts from
        // the view's current translation, so a show that interrupts a hide continues from where
        // the views stopped.
        if (showAnimator == null) {
            showAnimator = new AnimatorSet();
            animators = new ArrayList<>();
            addAnimator(slideView, View.TRANSLATION_Y, ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.daltarex_train_slide_translateY));
            // The side panel has an explicit start value, so it always enters from -slideHeight,
            // wherever it was.
            addAnimator(sidePanelView, View.TRANSLATION_Y, -slideHeight, 0);
            addAnimator(leaveMessageView, View.TRANSLATION_Y, slideHeight);
            addAnimator(chatView, View.TRANSLATION_Y, slideHeight);
            addAnimator(bannerView, View.TRANSLATION_Y, slideHeight);
            addAnimator(skuPanelView, View.TRANSLATION_Y, skuPanelOffset);
            showAnimator.setDuration(500);
            showAnimator.playTogether(animators);
        }
        // Cancelling a running hide set also fires its end callback, which makes the side panel
        // invisible.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // This runs after the cancel above, so the panel ends up visible even when a hide was in
        // progress.
        sidePanelView.setVisibility(View.VISIBLE);
        showAnimator.start();
        listener.onSlide(true);
    }

    public void hide() {
        if (hidden) {
            return;
        }
        hidden = true;
        if (hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            animators = new ArrayList<>();
            // The side panel is made invisible only when the hide set ends. That includes the end
            // reported by a cancel from show, which show then overrides.
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    sidePanelView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            addAnimator(slideView, View.TRANSLATION_Y, 0);
            // The side panel always slides from 0 to minus a separate dimension, not to
            // -slideHeight.
            addAnimator(sidePanelView, View.TRANSLATION_Y, 0, -ResourceUtils.getDimensionPixelSize(DaltaRexResources.DaltaRexDimens.f203dp));
            addAnimator(leaveMessageView, View.TRANSLATION_Y, 0);
            addAnimator(chatView, View.TRANSLATION_Y, 0);
            addAnimator(bannerView, View.TRANSLATION_Y, 0);
            addAnimator(skuPanelView, View.TRANSLATION_Y, 0);
            hideAnimator.setDuration(500);
            hideAnimator.playTogether(animators);
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        hideAnimator.start();
        listener.onSlide(false);
    }

    /**
     * Adds nothing when the view is null or no values are given, so unset Builder views are
     * skipped. One value animates from the current value; two values give the start and the end.
     */
    private void addAnimator(View target, Property<View, Float> propertyName, float... values) {
        if (target == null || values.length == 0)
            return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animators.add(animator);
    }

    /**
     * Every setter is optional and build does no checks; unset fields stay null.
     */
    public static class Builder {

        View slideView;
        View sidePanelView;

        View leaveMessageView;
        View chatView;

        View bannerView;

        View skuPanelView;

        LiveSlideListener listener;

        public Builder slideView(View view) {
            this.slideView = view;
            return this;
        }

        public Builder leaveMessageView(View view) {
            this.leaveMessageView = view;
            return this;
        }

        public Builder chatView(View view) {
            this.chatView = view;
            return this;
        }

        public Builder sidePanelView(View view) {
            this.sidePanelView = view;
            return this;
        }

        public Builder bannerView(View view) {
            this.bannerView = view;
            return this;
        }

        public Builder skuPanelView(View view) {
            this.skuPanelView = view;
            return this;
        }

        public Builder listener(LiveSlideListener listener) {
            this.listener = listener;
            return this;
        }

        public SlideAnimator build() {
            return new SlideAnimator(this);
        }
    }
}
