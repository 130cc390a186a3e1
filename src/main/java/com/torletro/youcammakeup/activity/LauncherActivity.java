package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.beautycircle.R;
import com.torletro.beautycircle.controller.livebanner.LiveBrandBannerList;
import com.torletro.beautycircle.controller.livebanner.LiveFragmentHelper;
import com.torletro.beautycircle.controller.livebanner.LiveScheduleCard;
import com.torletro.beautycircle.utility.LiveHelper;

/**
 * The launcher: the promotion banner, which plays a promoted live or a replay and opens it on a
 * tap, the live schedule card and the brands' banner strip, which open the live schedule.
 */
public class LauncherActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ymk_activity_launcher);
        new LiveScheduleCard(this, findViewById(R.id.live_schedule_card), null);
        new LiveBrandBannerList(this, (ViewGroup) findViewById(R.id.live_brand_banner_list));
        // The banner performs a click on its view when tapped; its video frame is tagged with the
        // live that it shows.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, final Fragment f, View v, Bundle state) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LiveHelper.watchLive(LauncherActivity.this).setLiveId(LiveFragmentHelper.getVideoFrameTag(f)).launch();
                    }
                });
            }
        }, false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.live_promotion_banner_fragment_container,
                    LiveFragmentHelper.createBannerFragment(null, null, false)).commit();
        }
    }
}
