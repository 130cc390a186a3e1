/*
 * Shows a scrolling grid of live and replayed videos, fetched 20 at a time, with a banner header,
 * a schedule tile, pull-to-refresh, a load-more footer and an auto-playing preview for the first
 * ongoing live. onCreate reads the private channel id, and onCreateView builds the views through
 * initViews, which sets pageActive. onResume calls reload, which does nothing while pageActive is
 * false, and loadVideoWall fills videoWallItems; the inner section reads that list for both counts
 * and binding. loadMoreListener appends later pages to the same list. A scheduler created in
 * onAttach re-polls the viewer and heart counts of live items every 60 seconds until onDetach
 * shuts it down.
 */
package com.torletro.beautycircle.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.controller.adapter.sectionedrecyclerviewadapter.SectionAdapter;
import com.torletro.beautycircle.controller.adapter.videowall.VideoWallItem;
import com.torletro.beautycircle.controller.adapter.videowall.VideoWallViewHolder;
import com.torletro.beautycircle.controller.clflurry.LiveScheduleEvent;
import com.torletro.beautycircle.controller.clflurry.LiveSourceEvent;
import com.torletro.beautycircle.controller.clflurry.VideoWallEvent;
import com.torletro.beautycircle.controller.live.preview.LivePreviewFactory;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.model.CompletePost;
import ycl.livecore.model.network.NetworkManager;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveHelper;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import w.dialogs.AlertDialog;

import app.daltarex.LivePrefs;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;
import ycl.livecore.model.network.NetworkManager;
import ycl.livecore.utility.LiveUtils;
import ycl.livecore.utility.loadmore.LoadMoreAdapter;
import ycl.livecore.utility.sectionedrecyclerviewadapter.Section;
import ycl.livecore.utility.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * The host must be a BaseActivity, because onCreateView, onResume and the click handlers cast
 * getActivity() to it for goBack, the top bar and the busy indicator.
 */
public class LiveVideoWallFragment extends Fragment {
    private static final String TAG = "LiveVideoWallFragment";
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View topBar;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    /**
     * All three are assigned in initViews. When more pages exist than are loaded, a
     * LoadMoreAdapter wraps sectionAdapter and replaces it as the recycler's adapter, and reload
     * puts sectionAdapter back.
     */
    SectionAdapter sectionAdapter;

    // server returns featured videos at the first
    int featuredVideoCount;
    /**
     * Index into videoWallItems of the item that gets an embedded preview instead of its avatar,
     * or -1 when no item is ongoing. It is recomputed after every page, because each page can
     * change the list.
     */
    int autoPlayPosition = -1;

    /**
     * Only the constant's string form is used. It is the key under which initViews registers the
     * single section and under which loadVideoWall and onError look it up, so those strings must
     * match.
     */
    enum VideoWallSection {
        VIDEO_WALL_SECTION {
            @Override
            public String toString() {
                return "VIDEO_WALL_SECTION";
            }
        }
    }

    private String sessionId;
    /**
     * Called with the server's testCase after the first page arrives, so every later page request
     * sends the same value.
     */
    private void setSessionId(String id) {
        sessionId = id;
    }

    /**
     * Until a first page has set it, this falls back to the test case stored in LivePrefs. The
     * result is the session value passed to every fetchVideoWall call.
     */
    final String getSessionId() {
        if (sessionId == null) {
            sessionId = LivePrefs.getVideoWallTestCase();
        }
        return sessionId;
    }

    /**
     * Gate for reload. It is set true at the end of initViews and false by openEpg and
     * openEpgFromWall, so once the schedule screen has been opened, resumes and pulls to refresh
     * fetch nothing.
     */
    private boolean pageActive;
    /**
     * Square cell size from computeItemLayout. Regular items and the schedule tile share one
     * instance, so every grid cell has the same width and height.
     */
    private ViewGroup.LayoutParams itemLayoutParams; // with fixed span count
    List<VideoWallItem> videoWallItems;
    LoadMoreAdapter footerAdapter;
    /**
     * Server-reported total number of items. Load-more runs only while the list is shorter than
     * this, and both error paths lower it to the current list size so that paging stops.
     */
    long totalSize;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the furthest
     * last-visible adapter position, which reload and the scroll listener update and onPause
     * reports in the leave event.
     */
    private static int lastVisiblePosition;
    /**
     * Stays 0 until the first resume while added, and onPause sends no event while it is 0.
     */
    private long resumeTimeMillis;
    private final Map<Long, Fragment> fragmentCache = new HashMap<>();
    /**
     * Highest position that has already played the fade-in. Static and shared with the static
     * scroll listener; reload resets it to -1 so that every item animates again, and an upward
     * scroll sets it to 0.
     */
    private static int maxAnimatedPosition = -1;
    /**
     * Used only to delay each live-stats refresh by 60 seconds; one pool serves every polled item.
     */
    private ScheduledExecutorService scheduler;

    /**
     * 0 means the public wall. Any other value selects the empty banner and the training schedule
     * tile, keeps the top bar hidden, and is sent with each fetch.
     */
    long privateChannelId = 0;
    /**
     * Set only after a first page has become items. onResume calls reload for as long as it stays
     * false, so a failed load is retried on every return to the page.
     */
    boolean loaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Bundle.getLong returns 0 when the key is absent, which leaves the fragment in public
        // mode.
        if (bundle != null) {
            privateChannelId = bundle.getLong("private_channel");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.live_fragment_epg, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.live_epg_swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.daltarex_background_black_alpha_75));
            // The same color four times, so the refresh spinner never changes color.
            swipeRefreshLayout.setColorSchemeResources(
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style
            );
            swipeRefreshLayout.setEnabled(true);
            // onRefreshListener is a field initialized when the fragment is constructed, so it is
            // already set here.
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        }
        final BaseActivity baseActivity = (BaseActivity) getActivity();

        topBar = rootView.findViewById(R.id.live_epg_topbar);
        topBar.findViewById(R.id.live_epg_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.goBack();
            }
        });

        // private live case
        if (privateChannelId != 0) {
            // In private mode the host activity's own top bar is set up and titled instead of
            // relying on the fragment's bar, which hideTopBar and showTopBar keep hidden in this
            // mode.
            baseActivity.getTopBarFragment().setButtons(Integer.MIN_VALUE, TopBarFragment.ButtonStyle.DEFAULT, 0, 0);
            baseActivity.setTopBarTitle(R.string.bc_live_title);
        }

        // Must run before the view is returned, because the reload in onResume uses recyclerView
        // and sectionAdapter.
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            resumeTimeMillis = System.currentTimeMillis();
        }
        // After a successful load, coming back to the page keeps the current list; only
        // pull-to-refresh fetches it again.
        if (!loaded) {
            reload();
        }
        ((BaseActivity)getActivity()).hideBusyIndicator();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (resumeTimeMillis > 0 && isAdded()) {
            long endTimeMillis = System.currentTimeMillis();
            // Reports the time in ms between resume and pause together with the furthest position
            // seen. For example, resumed at 10,000 ms and paused at 25,000 ms sends 15,000.
            new VideoWallEvent("leave", endTimeMillis - resumeTimeMillis, lastVisiblePosition);
        }
    }

    /**
     * Reassigning sectionAdapter removes any load-more footer left from an earlier load, and
     * loadVideoWall then fetches from offset 0. The last-visible position is recorded right away,
     * before the new data arrives.
     */
    final public void reload() {
        if (pageActive) {
            maxAnimatedPosition = -1; // re-trigger animation
            recyclerView.setAdapter(sectionAdapter);
            loadVideoWall();
            if (gridLayoutManager != null) {
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creates the pool only when none exists, so a second onAttach does not make another one.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideBusyIndicator();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After shutdown, scheduleRefresh sees isShutdown and queues no further stat refresh.
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * Default only. computeItemLayout overwrites it from the screen width before the
     * GridLayoutManager is built from it.
     */
    private int spanCount = 2;
    private void initViews() {
        // Has to come first, because it sets spanCount, and that value is read when the
        // GridLayoutManager is created a few lines below.
        itemLayoutParams = computeItemLayout();

        videoWallItems = new ArrayList<>();

        sectionAdapter = new SectionAdapter();
        // Private mode gets the empty-banner header, which onBindHeaderViewHolder leaves unbound.
        sectionAdapter.addSection(VideoWallSection.VIDEO_WALL_SECTION.toString(), new LiveVideoWallSection(privateChannelId != 0));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.live_epg_recyclerview);
        recyclerView.setAdapter(sectionAdapter);

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        // View types 0, 1, 2, 3 and 5, plus 999 when asked of the footer adapter, fill a whole
        // row; every other type takes one cell. For example, with 3 spans a full-row type returns
        // 3, while each regular item returns 1, so three items share a row.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (footerAdapter == null) {
                    switch (sectionAdapter.getItemViewType(position)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                            return gridLayoutManager.getSpanCount();
                        default:
                            return 1;

                    }
                } else {
                    // Once a footer adapter exists, its view types are used, since it also covers
                    // the footer row.
                    switch (footerAdapter.getItemViewType(position)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 999:
                            return gridLayoutManager.getSpanCount();
                        default:
                            return 1;

                    }
                }
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setClipToPadding(false);
        // Scrolling down by more than 20 px in one event hides the top bar, and scrolling up by
        // more than 20 px shows it again.
        recyclerView.setOnScrollListener(new ScrollDirectionListener() {
            @Override
            public void onScrolledDown() {
                hideTopBar();
            }

            @Override
            public void onScrolledUp() {
                showTopBar();
            }
        });

        // Only from here on does reload do anything, so the load in onResume happens after the
        // views exist.
        pageActive = true;
    }

    private void hideTopBar() {
        // private live case
        if (privateChannelId != 0) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top));
            topBar.setVisibility(View.GONE);
        }
    }

    private void showTopBar() {
        // private live case
        if (privateChannelId != 0) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top));
            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Section whose item count and binding come from the outer videoWallItems. It picks the large,
     * regular or schedule layout per position through isLargeItem and isEpgEntry.
     */
    private class LiveVideoWallSection extends com.torletro.beautycircle.controller.adapter.sectionedrecyclerviewadapter.VideoWallSection {
        private boolean emptyBanner;

        LiveVideoWallSection(boolean emptyBanner) {
            // The header is chosen by emptyBanner, and the schedule tile by privateChannelId, so
            // private mode gets both the empty header and the training schedule layout.
            super(new com.torletro.beautycircle.controller.adapter.sectionedrecyclerviewadapter.VideoWallSection.LayoutBuilder()
                    .setHeaderLayout(emptyBanner ? R.layout.live_unit_empty_banner : R.layout.live_unit_video_wall_banner)
                    .setLoadingLayout(R.layout.daltarex_item_loading)
                    .setFailedAndItemLayouts(R.layout.daltarex_epg_no_data_available, R.layout.live_unit_video_wall_item, R.layout.live_unit_video_wall_promotion_item,
                            privateChannelId == 0 ? R.layout.live_unit_video_wall_epg_entry : R.layout.live_unit_video_wall_training_epg_entry)
            );
            this.emptyBanner = emptyBanner;
        }

        /**
         * The header holder is created once and then reused, so the same banner views and
         * slideshow stay in place however often the header is asked for.
         */
        private SectionedRecyclerViewAdapter.SimpleViewHolder bannerHolder;

        @Override
        public int getContentItemsTotal() {
            return videoWallItems.size();
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            if (bannerHolder == null) {
                if (!emptyBanner) {
                    // The banner height is 0.3888889 of the screen width. For example, a 1000 px
                    // wide screen gives (int) 388.8889 = 388 px.
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (getResources().getDisplayMetrics().widthPixels * 0.3888889F)
                    ));
                }
                bannerHolder = new SectionedRecyclerViewAdapter.SimpleViewHolder(view);
            }
            return bannerHolder;
        }

        @Override
        public RecyclerView.ViewHolder getFailedViewHolder(View view) {
            // Use base class's SimpleViewHolder
            return new SectionedRecyclerViewAdapter.SimpleViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // Regular items use the shared square cell size.
            view.setLayoutParams(itemLayoutParams);
            return new LiveItemViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createLargeViewHolder(View view) {
            // Featured items span the full width at 0.8009259 of the screen width. For example,
            // 1000 px wide gives (int) 800.9259 = 800 px.
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.8009259f)
            ));
            return new LiveItemViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createEpgViewHolder(View view) {
            view.setLayoutParams(itemLayoutParams);
            // In public mode the tile's image comes from the schedule image URL in the init
            // response's banner once NetworkManager is ready. Nothing is set if the activity is
            // gone, the banner is null or the URL is empty; private mode keeps the layout's own
            // image.
            if (privateChannelId == 0) {
                final ImageView scheduleImage = (ImageView) view.findViewById(R.id.live_video_wall_item_avatar);
                if (scheduleImage != null) {
                    NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask.TaskCallback() {
                        @Override
                        protected void onDone(Object result) {
                            onNetworkReady((NetworkManager) result);
                        }

                        protected void onNetworkReady(NetworkManager networkManager2) {
                            if (!LifecycleGuards.forActivity(getActivity()).evaluate()) return;
                            if (NetworkManager.initResponse.misc.banner != null &&
                                    !TextUtils.isEmpty(NetworkManager.initResponse.misc.banner.scheduleImg)) {
                                scheduleImage.setImageURI(Uri.parse(NetworkManager.initResponse.misc.banner.scheduleImg));
                            }
                        }
                    });
                }
            }
            return new SectionedRecyclerViewAdapter.SimpleViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            // Binds only the full banner. It finds the slideshow, the fallback image and the back
            // button, then lets loadBanner decide which of the two is visible.
            if (!emptyBanner) {
                SectionedRecyclerViewAdapter.SimpleViewHolder simpleViewHolder = (SectionedRecyclerViewAdapter.SimpleViewHolder) holder;
                bannerSlideShow = (SlideShowView) simpleViewHolder.itemView.findViewById(R.id.bc_discover_ad_panel);
                bannerImage = (ImageView) simpleViewHolder.itemView.findViewById(R.id.live_video_wall_banner_image);
                backButton = simpleViewHolder.itemView.findViewById(R.id.live_video_wall_back);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BaseActivity) getActivity()).goBack();
                    }
                });
                loadBanner(getActivity(), bannerSlideShow);
            }
        }

        @Override
        public void onBindFailedViewHolder(RecyclerView.ViewHolder holder) {
            // Tapping the failed tile retries the first-page load.
            SectionedRecyclerViewAdapter.SimpleViewHolder simpleViewHolder = (SectionedRecyclerViewAdapter.SimpleViewHolder) holder;
            simpleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadVideoWall();
                }
            });
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            LiveItemViewHolder liveItemViewHolder = (LiveItemViewHolder) holder;
            // Regular items do not animate; only large items and the schedule tile go through
            // animateItem.
            liveItemViewHolder.bind(position);
        }

        @Override
        public void bindLargeViewHolder(RecyclerView.ViewHolder holder, int position) {
            LiveItemViewHolder liveItemViewHolder = (LiveItemViewHolder) holder;
            liveItemViewHolder.bind(position);
            animateItem(liveItemViewHolder.avatarImage, position);
        }

        @Override
        public void bindEpgViewHolder(RecyclerView.ViewHolder holder, int position) {
            SectionedRecyclerViewAdapter.SimpleViewHolder simpleViewHolder = (SectionedRecyclerViewAdapter.SimpleViewHolder) holder;
            simpleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveScheduleEvent.setSource("video_wall");
                    new VideoWallEvent("show_schedule");
                    openEpgFromWall();
                }
            });
            animateItem(holder.itemView, position);
        }

        /**
         * Example: with featuredVideoCount 2, positions 0 and 1 are large unless one of them is
         * the schedule entry, and position 2 onward are regular cells.
         */
        @Override
        public boolean isLargeItem(int position) {
            // server returns featured videos at the first
            return position < featuredVideoCount && !isEpgEntry(position);
        }

        @Override
        public boolean isEpgEntry(int position) {
            // Each step is null-checked, so an item without info is never treated as the schedule
            // tile; position must still be a valid index into the list.
            return videoWallItems != null && videoWallItems.get(position) != null &&
                    videoWallItems.get(position).getInfo() != null &&
                    videoWallItems.get(position).getInfo().isScheduleEntry;
        }

        /**
         * Holds the views of a regular or large tile and binds one list position, in live mode or
         * in replay mode.
         */
        class LiveItemViewHolder extends VideoWallViewHolder {
            final View root;
            private final ImageView avatarImage;
            private final TextView titleText;
            private final View liveIcon;
            private final View infoContainer;
            private final TextView watchCountText;
            private final TextView likeCountText;
            private final View liveInfoContainer;
            private final TextView liveWatchCountText;
            private final TextView liveLikeCountText;
            private final TextView casterNameText;
            private final ImageView hotIcon;

            private final int containerId;

            LiveItemViewHolder(View itemView) {
                super(itemView);

                root = itemView;
                avatarImage = (ImageView) findView(R.id.live_video_wall_item_avatar);
                titleText = (TextView) findView(R.id.live_video_wall_item_title);
                liveIcon = findView(R.id.live_video_wall_live_icon);
                infoContainer = findView(R.id.live_video_wall_info_container);
                watchCountText = (TextView) findView(R.id.live_video_wall_item_watch);
                likeCountText = (TextView) findView(R.id.live_video_wall_item_like);
                liveInfoContainer = findView(R.id.live_video_wall_info_live_container);
                liveWatchCountText = (TextView) findView(R.id.live_video_wall_live_item_watch);
                liveLikeCountText = (TextView) findView(R.id.live_video_wall_live_item_like);
                casterNameText = (TextView) findView(R.id.live_video_wall_caster_name);
                hotIcon = (ImageView) findView(R.id.live_video_wall_hot_icon);

                // Each holder gets its own container id, so that the preview fragment placed by
                // replace lands in this cell. The id's string form is also the fragment tag that
                // removeLiveVideoFragment looks up.
                containerId = ViewIdGenerator.nextViewId();
                // give each item's fragment container a unique id
                findView(R.id.live_video_wall_fragment_container).setId(containerId);
            }

            @Override
            protected void onBind(int position) {
                // The position indexes videoWallItems directly, so the list must already hold that
                // position when the adapter binds it.
                final VideoWallItem item = videoWallItems.get(position);
                titleText.setText(item.getInfo().title);
                // The caster name is filled in only when the wall has featured items and the
                // layout has that view.
                if (casterNameText != null && featuredVideoCount > 0) {
                    casterNameText.setText(item.getInfo().hostName);
                    casterNameText.setVisibility(View.VISIBLE);
                }

                if (LiveUtils.isLiveOngoing(item.getInfo())) {
                    // Only the auto-play item gets a preview. Its avatar is made transparent so
                    // the fragment shows through, the fragment is added when the view attaches,
                    // and it is removed again on detach. The listener also unregisters itself
                    // there, so a recycled holder does not keep adding previews.
                    if (position == autoPlayPosition) {
                        avatarImage.setImageResource(R.drawable.bc_transparent);
                        avatarImage.setBackgroundResource(R.drawable.bc_transparent);
                        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                addLiveVideoFragment(item.getInfo(), containerId);
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                itemView.removeOnAttachStateChangeListener(this);
                                removeLiveVideoFragment(containerId);
                            }
                        });
                    } else {
                        avatarImage.setBackgroundResource(R.drawable.img_preloading_s);
                        if (item.getInfo().hostAvatar != null) {
                            avatarImage.setImageURI(Uri.parse(item.getInfo().hostAvatar));
                        }
                    }
                    // Tapping a live tile logs the event and opens the live player by liveId.
                    avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new VideoWallEvent("post", "live", item.getInfo().liveId.longValue());
                            LiveSourceEvent.setSource("Video_Wall");
                            LiveHelper.watchLive(getActivity()).setLiveId(item.getInfo().liveId).launch();
                        }
                    });

                    liveIcon.setVisibility(View.VISIBLE);
                    infoContainer.setVisibility(View.GONE);
                    liveInfoContainer.setVisibility(View.VISIBLE);
                    // The counts come from the list data at first, then refreshLiveStats starts a
                    // polling loop that updates both the item and these two views.
                    liveWatchCountText.setText(LiveUtils.formatCount(item.getInfo().currentViewers));
                    liveLikeCountText.setText(LiveUtils.formatCount(item.getInfo().totalHearts));
                    refreshLiveStats(liveWatchCountText, liveLikeCountText, item);
                } else {
                    // Replay tiles show the hot icon only when flagged, plus total viewers instead
                    // of current ones.
                    hotIcon.setVisibility(item.getInfo().isHot ? View.VISIBLE : View.GONE);
                    avatarImage.setBackgroundResource(R.drawable.img_preloading_s);
                    if (item.getInfo().hostAvatar!= null) {
                        avatarImage.setImageURI(Uri.parse(item.getInfo().hostAvatar));
                    }
                    avatarImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clickEnabled blocks repeat taps while the post query runs; it is
                            // turned back on 2 seconds after the post detail opens, or when the
                            // query fails.
                            if (clickEnabled) {
                                clickEnabled = false;
                                ((BaseActivity) getActivity()).showBusyIndicator();
                                // Fetches the full post for this tile's postId; the busy indicator
                                // stays up until the result or the error arrives.
                                NetworkPost.queryCompletePost(null, item.getInfo().postId.longValue(), null).then(new PromisedTask.TaskCallback() {
                                    @Override
                                    protected void onDone(Object result) {
                                        handlePost((CompletePost) result);
                                    }

                                    protected void handlePost(CompletePost post) {
                                        // If the activity is gone, the method returns early, and
                                        // clickEnabled stays false.
                                        if (!LifecycleGuards.forActivity(getActivity()).evaluate()) return;
                                        new VideoWallEvent("post", "replay", post.mainPost.postId.longValue());
                                        VideoWallEvent.setSource("Post_Detail");
                                        Intents.openPostDetail(getActivity(), post.mainPost, null, "Video_Wall");
                                        ((BaseActivity) getActivity()).hideBusyIndicator();
                                        // Re-enables taps 2,000 ms after opening the detail, so a
                                        // quick second tap cannot open it twice.
                                        AppContext.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                clickEnabled = true;
                                            }
                                        }, 2000L);
                                    }

                                    @Override
                                    public void onError(int error) {
                                        // Re-enabled before the lifecycle check, so the flag is
                                        // restored even when the activity is gone. The dialog's
                                        // only button backs out of the activity.
                                        clickEnabled = true;
                                        if (!LifecycleGuards.forActivity(getActivity()).evaluate()) return;
                                        ((BaseActivity) getActivity()).hideBusyIndicator();
                                        new AlertDialog.ThemedBuilder(getActivity())
                                                .setPositiveButton(R.string.bc_dialog_button_leave, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        getActivity().onBackPressed();
                                                    }
                                                })
                                                .setMessage(String.format(getResources().getString(R.string.bc_error_network_off)))
                                                .createAndShow();
                                    }
                                });
                            }
                        }
                    });
                    liveIcon.setVisibility(View.GONE);
                    infoContainer.setVisibility(View.VISIBLE);
                    liveInfoContainer.setVisibility(View.GONE);

                    watchCountText.setText(LiveUtils.formatCount(item.getInfo().totalViewers));
                    likeCountText.setText(LiveUtils.formatCount(item.getInfo().totalHearts));
                }
            }
        }

        /**
         * Runs only while this fragment is resumed. commitNow applies the change at once, so the
         * container holds the preview before attach handling returns, and replace drops any
         * fragment already in that container.
         */
        private void addLiveVideoFragment(Live.GetLiveInfoResponse info, int containerId) {
            if (isResumed()) {
                Log.debug(TAG, " addLiveVideoFragment rootId:" + containerId);
                Fragment fragment = LivePreviewFactory.create(info, containerId);
                getChildFragmentManager().beginTransaction().replace(containerId, fragment, String.valueOf(containerId)).commitNow();
            }
        }

        /**
         * Looks the preview up by the container-id tag; nothing is removed if it is absent or this
         * fragment is not resumed.
         */
        private void removeLiveVideoFragment(int containerId) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(String.valueOf(containerId));
            if (fragment != null && isResumed()) {
                Log.debug(TAG, " removeLiveVideoFragment");
                getChildFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }

        private ImageView bannerImage;
        private SlideShowView bannerSlideShow;
        private CampaignGroup campaignGroup;
        private View backButton;

        /**
         * Three cases. If the layout has no slideshow, the static image shows. If a cached group
         * has campaigns, the slideshow is filled only when it is still empty and the image is
         * hidden. Otherwise the image shows while the "live_banner" group is queried, and on
         * success the slideshow shows only for a non-null group.
         */
        private void loadBanner(final Activity mActivity, final SlideShowView slideshowView) {
            if (slideshowView == null) {
                bannerImage.setVisibility(View.VISIBLE);
            } else if (campaignGroup != null && campaignGroup.campaigns != null && !campaignGroup.campaigns.isEmpty()) {
                if (slideshowView.isEmpty()) {
                    slideshowView.setCampaignGroup(mActivity, campaignGroup);
                }
                bannerImage.setVisibility(View.GONE);
            } else {
                bannerImage.setVisibility(View.VISIBLE);
                CampaignGroup.queryGroup("live_banner").then(new PromisedTask.TaskCallback() {
                    @Override
                    public void onDone(Object result) {
                        handleGroup((CampaignGroup) result);
                    }

                    public void handleGroup(CampaignGroup cg) {
                        slideshowView.setVisibility(cg == null ? View.GONE : View.VISIBLE);
                        bannerImage.setVisibility(cg != null ? View.GONE : View.VISIBLE);
                        // Cached, so the next header bind reuses the group instead of querying
                        // again.
                        campaignGroup = cg;
                        slideshowView.setCampaignGroup(mActivity, campaignGroup);
                    }

                    @Override
                    public void onError(int error) {
                        // On failure the slideshow is cleared and hidden, and the static image
                        // stays visible.
                        slideshowView.setCampaignGroup(mActivity, null);
                        slideshowView.setVisibility(View.GONE);
                        bannerImage.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        /**
         * Fades in only positions above the highest already animated, so each new position plays
         * once while scrolling down. Example: with the maximum at 5, binding 4 does nothing, while
         * binding 7 animates and raises the maximum to 7.
         */
        private void animateItem(View view, int position) {
            if (position > maxAnimatedPosition) {
                // apply animation
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                maxAnimatedPosition = position;
            }
        }

        /**
         * Bridges the PromisedTask into a SettableFuture, so the result is handled on the main
         * thread behind the activity lifecycle guard. Success writes the new counts into the
         * item's info, which keeps later rebinds current, and updates the two views. On success or
         * failure the next call is scheduled 60 seconds later, for as long as the scheduler is
         * running.
         */
        private void refreshLiveStats(final TextView watchCountText, final TextView likeCountText, final VideoWallItem item) {
            final SettableFuture<Live.GetLiveInfoResponse> promise = SettableFuture.create();
            NetworkLive.getLiveInfo(item.getInfo().liveId.longValue()).then(new PromisedTask.TaskCallback() {
                @Override
                protected void onDone(Object result) {
                    handleLiveInfo((Live.GetLiveInfoResponse) result);
                }

                protected void handleLiveInfo(Live.GetLiveInfoResponse response) {
                    promise.set(response);
                }

                @Override
                protected void onError(int error) {
                    super.onError(error);
                    promise.setException(new RuntimeException("error code:" + error));
                }
            });

            FutureUtils.addCallbackOn(promise, LifecycleGuards.wrapFuture(LifecycleGuards.forActivity(getActivity()), new FutureCallback<Live.GetLiveInfoResponse>() {
                @Override
                public void onSuccess(Live.GetLiveInfoResponse info) {
                    if (info != null) {
                        item.getInfo().currentViewers = info.currentViewers;
                        item.getInfo().totalHearts = info.totalHearts;
                        if (watchCountText != null) {
                            watchCountText.setText(LiveUtils.formatCount(info.currentViewers));
                        }
                        if (likeCountText != null) {
                            likeCountText.setText(LiveUtils.formatCount(info.totalHearts));
                        }
                    }
                    scheduleRefresh();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    scheduleRefresh();
                }

                private void scheduleRefresh() {
                    if (scheduler != null && !scheduler.isShutdown()) {
                        scheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                refreshLiveStats(watchCountText, likeCountText, item);
                            }
                        }, 60L, TimeUnit.SECONDS);
                    }
                }
            }), CallingThread.MAIN);
        }
    }

    /**
     * The spinner is cleared right after reload starts instead of when data arrives; the section's
     * loading layout shows progress in the meantime.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    };

    /**
     * Marks the section visible and loading, clears loaded, and requests items 0 to 19 with the
     * session id and channel. An empty or failed result leads into onError.
     */
    private void loadVideoWall() {
        sectionAdapter.getSection(VideoWallSection.VIDEO_WALL_SECTION.toString()).setVisible(true);
        sectionAdapter.getSection(VideoWallSection.VIDEO_WALL_SECTION.toString()).setState(Section.State.LOADING);
        loaded = false;
        LiveUtils.fetchVideoWall(0L, 20L, getSessionId(), privateChannelId).then(new PromisedTask.TaskCallback() {
            @Override
            protected void onDone(Object result) {
                handleVideoWall((Live.ListVideoWallResponse) result);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Cancellation takes the same path as a failed request.
                onError(-2147483643);
            }

            protected void handleVideoWall(final Live.ListVideoWallResponse data) {
                // An immediate future is used only to get the result handled on the main thread,
                // wrapped in the activity lifecycle guard.
                LifecycleGuards.LifecycleCondition lifecycleCondition = LifecycleGuards.forActivity(getActivity());
                final Runnable processResult = new Runnable() {
                    @Override
                    public void run() {
                        onError(-2147483647);
                    }
                };
                ListenableFuture<Object> bar = Futures.immediateFuture(null);
                FutureUtils.addCallbackOn(bar, LifecycleGuards.wrapFuture(lifecycleCondition, new FutureCallback<Object>() {
                    @Override
                    public void onSuccess(Object input) {
                        // Null or empty data goes to onError, which keeps any previous items shown
                        // as loaded and otherwise shows the failed tile.
                        if (data == null || CollectionUtils.isNullOrEmpty(data.results)) {
                            processResult.run();
                        } else {
                            // A wall holding only the schedule entry redirects to the schedule
                            // screen. That clears pageActive and returns before
                            // notifyDataSetChanged.
                            if (data.results.size() == 1 && data.results.get(0).isScheduleEntry ||
                                    data.results.isEmpty()) {
                                openEpg();
                                return;
                            }
                            // A positive large-item count in LivePrefs overrides the server's
                            // featuredVideoCount.
                            featuredVideoCount = LivePrefs.getVideoWallLargeItemCount() > 0?
                                LivePrefs.getVideoWallLargeItemCount() : data.featuredVideoCount;
                            setSessionId(data.testCase);
                            if (!CollectionUtils.isNullOrEmpty(data.results)) {
                                // A new list replaces the old one, so a refresh discards any pages
                                // added earlier.
                                videoWallItems = new ArrayList<>();
                                for (Live.VideoWallLiveInfo info : data.results) {
                                    videoWallItems.add(new VideoWallItem(info));
                                }
                                autoPlayPosition = findFirstLiveIndex(videoWallItems);
                                if (hasItems()) {
                                    // not a multiple of span count
                                    int extra = (videoWallItems.size() - featuredVideoCount)
                                            % gridLayoutManager.getSpanCount();
                                    if (gridLayoutManager != null && extra != 0 && data.results.size() > gridLayoutManager.getSpanCount()) {
                                        for (int i = 0; i < extra; i++) {
                                            videoWallItems.remove(videoWallItems.size() - 1);
                                        }
                                    }
                                    // Trimmed items count as not loaded, and the next page starts
                                    // at the trimmed size, so those items are requested again.
                                    totalSize = data.totalSize;
                                    if (videoWallItems.size() < data.totalSize) {
                                        // if not all loaded
                                        footerAdapter = new LoadMoreAdapter(
                                                getActivity(),
                                                sectionAdapter,
                                                loadMoreListener
                                        );
                                        // The footer adapter wraps sectionAdapter and becomes the
                                        // recycler's adapter only when items remain on the server.
                                        recyclerView.setAdapter(footerAdapter);
                                    }
                                }
                                sectionAdapter.getSection(VideoWallSection.VIDEO_WALL_SECTION.toString()).setState(Section.State.LOADED);
                                sectionAdapter.getSection(VideoWallSection.VIDEO_WALL_SECTION.toString()).setVisible(true);
                                loaded = true;
                            } else {
                                videoWallItems = new ArrayList<>();
                                processResult.run();
                            }
                        }
                        // Runs after both the loaded and the error branches, though not after the
                        // schedule redirect.
                        sectionAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Log.error("[WebRequest]", error);
                        processResult.run();
                    }
                }), CallingThread.MAIN);
            }

            @Override
            protected void onError(int error) {
                super.onError(error);
                // Posted to the UI thread. totalSize drops to the current count so that load-more
                // stops. The section becomes LOADED when earlier items exist, or FAILED, which
                // shows the tap-to-retry tile.
                AppContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        totalSize = hasItems() ? videoWallItems.size() : 0L;
                        sectionAdapter.getSection(VideoWallSection.VIDEO_WALL_SECTION.toString()).setState(
                                hasItems() ? Section.State.LOADED : Section.State.FAILED);
                        sectionAdapter.getSection(VideoWallSection.VIDEO_WALL_SECTION.toString()).setVisible(true);
                        sectionAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    final boolean hasItems() {
        return !CollectionUtils.isNullOrEmpty(videoWallItems);
    }

    /**
     * One flag shared by every replay tile, so only one post query can run at a time across the
     * whole wall.
     */
    private boolean clickEnabled = true;
    /**
     * Opened from the schedule tile. Unlike openEpg it also passes VideoWall as the last mode, and
     * it clears pageActive so that returning does not reload.
     */
    private void openEpgFromWall() {
        pageActive = false;
        Intents.ActivityStarter intent = Intents.ActivityStarter.from(getActivity()).setTarget(LiveEpgActivity.class);
        intent.getIntent().putExtra("LiveIntentKey_epg_mode", LiveConst.LiveEpgMode.Epg)
                .putExtra("LiveIntentKey_last_mode", LiveConst.LiveEpgMode.VideoWall)
                .putExtra("LiveIntentKey_private_channel", privateChannelId);
        intent.start();
    }

    /**
     * Used when the first page holds only the schedule entry. It clears pageActive as well.
     */
    final void openEpg() {
        pageActive = false;
        Intents.ActivityStarter intent = Intents.ActivityStarter.from(getActivity()).setTarget(LiveEpgActivity.class);
        intent.getIntent().putExtra("LiveIntentKey_epg_mode", LiveConst.LiveEpgMode.Epg).putExtra("LiveIntentKey_private_channel", privateChannelId);
        intent.start();
    }

    // index of the first ongoing live item, or -1
    private int findFirstLiveIndex(List<VideoWallItem> items) {
        if (items != null) {
            // Scans the whole list again after each page, so the preview always goes to the
            // earliest ongoing live.
            for (int i = 0; i < items.size(); i++) {
                if (LiveUtils.isLiveOngoing(items.get(i).getInfo())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The span count is the screen width divided by the t180dp dimension, rounded. For example,
     * 1080 px over a dimension of 480 px gives 2.25, which rounds to 2, making each cell 540 by
     * 540. The width is divided as integers before Math.ceil, so, for example, 1000 / 3 gives 333.
     */
    private ViewGroup.LayoutParams computeItemLayout() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        spanCount = Math.round(screenWidth / getContext().getResources().getDimension(R.dimen.t180dp));
        return new ViewGroup.LayoutParams(
                (int) Math.ceil(screenWidth / spanCount),
                (int)Math.ceil(screenWidth / spanCount));
    }

    /**
     * Static, so it touches only the static maxAnimatedPosition and lastVisiblePosition.
     * Subclasses supply the hide and show actions.
     */
    private abstract static class ScrollDirectionListener extends RecyclerView.OnScrollListener {

        private boolean scrolledDown;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(dy < 0) {
                // Lowering the maximum to 0 lets positions above 0 fade in again as they are
                // rebound while scrolling up.
                maxAnimatedPosition = 0; // scrolling up, re-trigger animation
            }

            // The flag is true while the bar is shown. With position 0 first visible and the flag
            // set, onScrolledDown runs and clears it. Elsewhere, a step of more than 20 px down
            // hides the bar and one of more than 20 px up shows it, and each fires only when the
            // flag allows it, so repeated events do not replay the animation.
            switch (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) {
                case 0:
                    if (scrolledDown) {
                        onScrolledDown();
                        scrolledDown = false;
                    }
                    break;
                default:
                    if (dy > 20 && scrolledDown) {
                        onScrolledDown();
                        scrolledDown = false;
                    } else if (dy < -20 && !scrolledDown) {
                        onScrolledUp();
                        scrolledDown = true;
                    }
                    break;
            }

            // Keeps the furthest last-visible position, which onPause reports.
            int currentVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            if (currentVisiblePosition >= lastVisiblePosition) {
                lastVisiblePosition = currentVisiblePosition;
            }
        }

        public abstract void onScrolledDown();

        public abstract void onScrolledUp();
    }

    /**
     * Requests 20 items starting at the current list size, and only when the list is non-empty and
     * shorter than totalSize. The result is appended, trimmed like the first page, and announced
     * as inserted.
     */
    final LoadMoreAdapter.OnLoadMoreListener loadMoreListener = new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            final int start = videoWallItems.size();
            if (start != 0 && start < totalSize) {
                LiveUtils.fetchVideoWall(start, 20L, getSessionId(), privateChannelId).then(new PromisedTask.TaskCallback() {
                    @Override
                    protected void onDone(Object result) {
                        handleVideoWall((Live.ListVideoWallResponse) result);
                    }

                    protected void handleVideoWall(final Live.ListVideoWallResponse data) {
                        LifecycleGuards.LifecycleCondition lifecycleCondition = LifecycleGuards.forActivity(getActivity());
                        final Runnable errorHelper = new Runnable() {
                            @Override
                            public void run() {
                                onError(-2147483647);
                            }
                        };
                        ListenableFuture<Object> foo = Futures.immediateFuture(null);
                        FutureUtils.addCallbackOn(foo, LifecycleGuards.wrapFuture(lifecycleCondition, new FutureCallback<Object>() {
                            @Override
                            public void onSuccess(Object input) {
                                if (data == null || CollectionUtils.isNullOrEmpty(data.results)) {
                                    errorHelper.run();
                                } else {
                                    for (Live.VideoWallLiveInfo info : data.results) {
                                        videoWallItems.add(new VideoWallItem(info));
                                    }
                                    // Example: 19 items with 3 featured and 2 spans, plus 20
                                    // appended, gives 39, and (39 - 3) % 2 = 0, so nothing is
                                    // trimmed.
                                    int extra = (videoWallItems.size() - featuredVideoCount)
                                            % gridLayoutManager.getSpanCount();
                                    if (gridLayoutManager != null && extra != 0 && data.results.size() > gridLayoutManager.getSpanCount()) {
                                        for (int i = 0; i < extra; i++) {
                                            videoWallItems.remove(videoWallItems.size() - 1);
                                        }
                                    }
                                    autoPlayPosition = findFirstLiveIndex(videoWallItems);
                                    totalSize = data.totalSize;
                                    // The footer keeps offering more only while the list is
                                    // shorter than the server total.
                                    if (videoWallItems.size() >= data.totalSize) {
                                        footerAdapter.setHasMore(false);
                                    } else {
                                        // still has more
                                        footerAdapter.setHasMore(true);
                                    }
                                    sectionAdapter.notifyItemRangeInserted(start + 1, videoWallItems.size() - start);
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.error("[WebRequest]", throwable);
                                errorHelper.run();
                            }
                        }), CallingThread.MAIN);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // Cancellation is handled like a failed request.
                        onError(-2147483643);
                    }

                    @Override
                    protected void onError(int error) {
                        super.onError(error);
                        // Lowering totalSize to the current count and turning off the footer stops
                        // further load-more attempts.
                        totalSize = videoWallItems.size();
                        footerAdapter.setHasMore(false);
                    }
                });
            }
        }
    };

    // fallback for View.generateViewId() below API 17
    private static class ViewIdGenerator {
        /**
         * Starts at 1, so the first id handed out below API 17 is 1.
         */
        private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

        @SuppressLint("NewApi")
        public static int nextViewId() {
            int id;
            if (Build.VERSION.SDK_INT < 17) {
                int next;
                do {
                    id = nextGeneratedId.get();
                    next = id + 1;
                    if (next > 16777215) {
                        next = 1;
                    }
                } while (!nextGeneratedId.compareAndSet(id, next));
            } else {
                id = View.generateViewId();
            }
            return id;
        }
    }

}
