/*
 * Shows the viewers of one live stream as a list of avatars and keeps that list current by
 * polling. startPolling stores the executor and starts the first network request. Each finished
 * request, successful or not, schedules the next one fifteen seconds later on that executor, so
 * polling goes on until the executor is shut down. Each response replaces the whole viewer list
 * and redraws every row.
 */
package daltarex.pages.live;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.daltarex.DaltaRexResources;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;

public class AudienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only by startPolling. The retry step reads it, so startPolling must run before any load.
     */
    private ScheduledExecutorService executor;
    private final long liveId;
    /**
     * Starts empty, so getItemCount returns 0 before the first response. A response replaces the
     * list as a whole; it is never merged.
     */
    private List<Live.Viewer> viewers = new ArrayList<>();

    public static AudienceAdapter create(Activity activity, long liveId) {
        return new AudienceAdapter(activity, liveId);
    }

    private AudienceAdapter(Context context, long liveId) {
        this.liveId = liveId;
    }

    /**
     * Requests the viewer list for targetLiveId. The callback both applies the result and arms the
     * next request, which makes this a self-repeating loop.
     */
    private void loadViewers(final long targetLiveId) {
        NetworkLive.listLiveViewer(targetLiveId).then(new PromisedTask.TaskCallback() {
            @Override
            protected void onDone(Object data) {
                handleResponse((Live.ListLiveViewerResponse) data);
            }

            private void scheduleRetry() {
                // Once the executor is shut down, nothing more is scheduled, and that is how the
                // polling loop ends.
                if (!executor.isShutdown()) {
                    executor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            loadViewers(targetLiveId);
                        }
                        //Time interval to get audience list
                    }, 15, TimeUnit.SECONDS);
                }
            }

            //error
            @Override
            protected void onError(int i) {
                super.onError(i);
                // A failed request still schedules the next attempt, so a network error only
                // delays the list.
                scheduleRetry();
            }

            protected void handleResponse(Live.ListLiveViewerResponse response) {
                // A null response leaves the current list on screen but still schedules the next
                // poll.
                if (response != null) {
                    AudienceAdapter.this.viewers = response.results;
                    notifyDataSetChanged();
                }
                scheduleRetry();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(DaltaRexResources.DaltaRexLayouts.daltarex_view_item_audience, parent, false);
        return new AudienceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudienceViewHolder viewHolder = (AudienceViewHolder) holder;
        Live.Viewer viewer = viewers.get(position);

        // TextUtils.isEmpty is true for both null and an empty string, so either one falls back to
        // the placeholder mugshot.
        if (TextUtils.isEmpty(viewer.avatarUrl)) {
            viewHolder.avatarView.setImageResource(DaltaRexResources.DaltaRexDrawables.daltarex_bc_avatar_mugshot);
        } else {
            viewHolder.avatarView.setImageURI(Uri.parse(viewer.avatarUrl));
        }
    }

    @Override
    public int getItemCount() {
        return viewers.size();
    }

    /**
     * Reads the current list, so a position taken before the last refresh may point at a different
     * viewer.
     */
    public Live.Viewer getViewer(int position) {
        return viewers.get(position);
    }

    public void startPolling(ScheduledExecutorService executor) {
        this.executor = executor;
        loadViewers(liveId);
    }

    private static class AudienceViewHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;

        public AudienceViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(DaltaRexResources.DaltaRexIds.avatar);
        }
    }

}
