package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvivel.beautycircle.R;
import com.torletro.beautycircle.controller.livebanner.LiveBrandBannerList;
import com.torletro.beautycircle.controller.livebanner.LiveScheduleCard;

/**
 * The launcher: the live schedule card and the brands' banner strip, which open the live
 * schedule.
 */
public class LauncherActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ymk_activity_launcher);
        new LiveScheduleCard(this, findViewById(R.id.live_schedule_card), null);
        new LiveBrandBannerList(this, (ViewGroup) findViewById(R.id.live_brand_banner_list));
    }
}
