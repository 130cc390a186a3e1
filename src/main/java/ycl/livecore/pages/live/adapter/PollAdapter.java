package ycl.livecore.pages.live.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pf.common.utility.DefaultValues;

import java.util.ArrayList;

import app.daltarex.R;
import app.daltarex.pages.live.fragment.AudienceFragment;
import ycl.livecore.model.Live;

/**
 * The polls of a live, one per row with its state. A tap on a running poll that the user has not
 * answered opens the poll's page, the config's poll URL with the live, user, poll and app.
 */
public class PollAdapter extends RecyclerView.Adapter<PollAdapter.PollViewHolder> {
    private final Activity activity;
    private final Long liveId;
    private ArrayList<Live.Poll> polls = new ArrayList<>();
    private Config config = new Config();
    private AudienceFragment.FragmentCallback fragmentCallback;

    public PollAdapter(Activity activity, Long liveId) {
        this.activity = activity;
        this.liveId = liveId;
    }

    /**
     * Where a poll's page is and who answers it.
     */
    public static class Config {
        Long liveId;
        Long userId;
        String pollUrl;
        String appName;

        public Config setLiveId(Long liveId) {
            this.liveId = liveId;
            return this;
        }

        public Config setUserId(Long userId) {
            this.userId = userId;
            return this;
        }

        public Config setPollUrl(String pollUrl) {
            this.pollUrl = pollUrl;
            return this;
        }

        public Config setAppName(String appName) {
            this.appName = appName;
            return this;
        }
    }

    static class PollViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;

        PollViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.poll_title);
            state = (TextView) itemView.findViewById(R.id.poll_state);
        }
    }

    /**
     * A null config keeps the one set before.
     */
    public void setPolls(ArrayList<Live.Poll> polls, Config config) {
        this.polls = polls;
        if (config != null) {
            this.config = config;
        }
    }

    public ArrayList<Live.Poll> getPolls() {
        return polls;
    }

    public void setFragmentCallback(AudienceFragment.FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollViewHolder(activity.getLayoutInflater().inflate(R.layout.daltarex_view_item_poll, parent, false));
    }

    @Override
    public void onBindViewHolder(PollViewHolder holder, int position) {
        final Live.Poll poll = polls.get(position);
        final boolean open = Live.Poll.STATE_STARTED.equals(poll.status) && !DefaultValues.booleanOrFalse(poll.done);
        holder.title.setText(activity.getString(R.string.daltarex_poll_item, poll.id));
        holder.state.setText(open ? R.string.daltarex_poll_vote
                : Live.Poll.STATE_STARTED.equals(poll.status) ? R.string.daltarex_poll_done : R.string.daltarex_poll_ended);
        holder.state.setEnabled(open);
        holder.itemView.setOnClickListener(!open ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentCallback != null && config.pollUrl != null) {
                    fragmentCallback.openUrl(Uri.parse(config.pollUrl).buildUpon()
                            .appendQueryParameter("liveId", String.valueOf(config.liveId != null ? config.liveId : liveId))
                            .appendQueryParameter("pollId", String.valueOf(poll.id))
                            .appendQueryParameter("userId", String.valueOf(config.userId))
                            .appendQueryParameter("appName", config.appName).build().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }
}
