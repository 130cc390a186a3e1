package com.torletro.beautycircle.view.widgetpool.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.model.CampaignGroup;

/**
 * Shows the banners of a campaign group one after another, every three seconds.
 */
public class SlideShowView extends ViewFlipper {
    private static final int FLIP_INTERVAL_MS = 3000;

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL_MS);
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }

    /** Replaces the slides with the group's banners; a null group leaves none. */
    public void setCampaignGroup(Activity activity, CampaignGroup group) {
        stopFlipping();
        removeAllViews();
        if (group == null || group.campaigns == null) {
            return;
        }
        for (CampaignGroup.Campaign campaign : group.campaigns) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(activity).load(campaign.imageUrl).into(image);
        }
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}
