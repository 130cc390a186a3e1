package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.LivePastStreamingAdapter;
import com.torletro.beautycircle.controller.adapter.StreamListAdapter;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter;
import com.torletro.beautycircle.controller.fragment.LiveEpgFragment;
import com.torletro.beautycircle.controller.fragment.LiveVideoWallFragment;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveHelper;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import ycl.livecore.model.Live;
import ycl.livecore.utility.LiveUtils;

/**
 * The live schedule screen. The extra LiveIntentKey_epg_mode picks what it shows: the schedule
 * (Epg, also without the extra) in LiveEpgFragment, the video wall in LiveVideoWallFragment, or
 * the past streams (PastStreaming), the lives that ended, each opening its replay. LiveIntentKey_private_channel narrows
 * them to one brand's channel.
 */
public class LiveEpgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_live_epg);
        LiveConst.LiveEpgMode mode = (LiveConst.LiveEpgMode) getIntent().getSerializableExtra("LiveIntentKey_epg_mode");
        long privateChannel = getIntent().getLongExtra("LiveIntentKey_private_channel", 0);
        if (mode == LiveConst.LiveEpgMode.PastStreaming) {
            showPastStreaming(privateChannel);
        } else if (savedInstanceState == null) {
            Fragment fragment = mode == LiveConst.LiveEpgMode.VideoWall ? new LiveVideoWallFragment() : new LiveEpgFragment();
            Bundle args = new Bundle();
            args.putLong("private_channel", privateChannel);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_main_panel, fragment).commit();
        }
    }

    private void showPastStreaming(long privateChannel) {
        findViewById(R.id.fragment_topbar_panel).setVisibility(View.VISIBLE);
        getTopBarFragment().setButtons(Integer.MIN_VALUE, TopBarFragment.ButtonStyle.DEFAULT, 0, 0);
        setTopBarTitle(R.string.bc_live_show_schedule_title);
        RecyclerView list = (RecyclerView) findViewById(R.id.past_streaming_list);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(this));
        final LivePastStreamingAdapter adapter = new LivePastStreamingAdapter(this);
        // A past stream opens its replay in the live player (its one view type is 0).
        adapter.setClickHandler(0, new BaseItemAdapter.ClickHandler() {
            @Override
            public boolean handle(BaseItemAdapter.BaseViewHolder holder) {
                LiveHelper.watchLive(LiveEpgActivity.this).setLiveId(adapter.getItem(holder.getAdapterPosition()).getProgram().liveId).launch();
                return true;
            }
        });
        list.setAdapter(adapter);
        LiveUtils.fetchEndedLives(new ArrayList<String>(), 20, 0, privateChannel)
                .then(new PromisedTask.TaskCallback<Live.ListLiveResponse>() {
                    @Override
                    protected void onDone(Live.ListLiveResponse result) {
                        List<StreamListAdapter.StreamItem> items = new ArrayList<>();
                        if (result != null && result.results != null) {
                            for (Live.GetLiveInfoResponse live : result.results) {
                                items.add(new StreamListAdapter.StreamItem(live));
                            }
                        }
                        if (!isFinishing()) {
                            adapter.setItems(items);
                        }
                    }
                });
    }
}
