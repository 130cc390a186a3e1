/*
 * Shows a schedule of live shows as one sectioned list: a banner (or a short spacer when a channel
 * id was passed in), then today's live programs, then upcoming programs. Each resume or
 * pull-to-refresh fetches the first page of today's programs, and the upcoming list is normally
 * fetched only after that list is fully paged in or has failed, so the two requests run one after
 * the other. Further pages of 20 are appended through a LoadMoreAdapter that wraps the sectioned
 * adapter and replaces it on the RecyclerView. The fragment keeps its own item lists and copies
 * them into the sections with setItems after every change. Each row binds one program and lets the
 * user toggle a remind-me subscription, prompting sign-in first when needed.
 */
package com.torletro.beautycircle.controller.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.controller.adapter.LiveProgramAdapter;
import com.torletro.beautycircle.controller.clflurry.LiveClickEvent;
import com.torletro.beautycircle.controller.clflurry.LiveViewEvent;
import com.torletro.beautycircle.controller.clflurry.LoginSourceEvent;
import com.torletro.beautycircle.model.MeTabItem;
import ycl.livecore.model.network.NetworkManager;
import com.torletro.beautycircle.model.network.NetworkSubscription;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveHelper;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.pf.common.AppContext;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LifecycleGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import w.dialogs.AlertDialog;

import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkManager;
import ycl.livecore.utility.LiveUtils;
import ycl.livecore.utility.loadmore.LoadMoreAdapter;
import ycl.livecore.utility.sectionedrecyclerviewadapter.Section;
import ycl.livecore.utility.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import ycl.livecore.utility.sectionedrecyclerviewadapter.StatelessSection;

public class LiveEpgFragment extends BaseFragment {
    /**
     * Shared zone for parsing server timestamps, which end in a literal Z and are therefore
     * treated as UTC.
     */
    private static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance through
     * ThreadLocal; get() builds it on first use via initialValue.
     */
    private static final ThreadLocal<SimpleDateFormat> isoDateFormat = new ThreadLocal<SimpleDateFormat>(){
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            // The quotes make T and Z literal characters, so the zone comes from setTimeZone below
            // rather than from the string; without the UTC zone, start times would be read in
            // device time and shown shifted.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'") ;
            dateFormat.setTimeZone(UTC_ZONE);
            return dateFormat;
        }
    } ;

    /**
     * Month/day and 24-hour time in the device's default zone, for example a start at half past
     * two in the afternoon renders its time part as 14:30.
     */
    private static final ThreadLocal<SimpleDateFormat> shortDateTimeFormat = new ThreadLocal<SimpleDateFormat>(){
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            // TimeZone.getDefault() is read once per thread when the format is created, so a later
            // change of the device zone does not affect an already-created instance on that
            // thread.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd - HH:mm");
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat;
        }
    };

    /**
     * Hour and minute only, 24-hour clock, in the default zone read when each thread's instance is
     * created.
     */
    private static final ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>(){
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat;
        }
    };

    /**
     * Holds the banner, LIVE_TODAY and UPCOMING sections keyed by EpgSection names; it is either
     * set on the RecyclerView directly or wrapped by scrollLoader.
     */
    SectionedRecyclerViewAdapter adapter;

    private View rootView;

    /**
     * Its adapter switches between the plain sectioned adapter and a LoadMoreAdapter wrapping it,
     * depending on whether more pages remain.
     */
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Zero means the general schedule (banner, schedule title, remind-me buttons); any other value
     * selects a channel view with an empty spacer, the training title and no remind-me buttons.
     */
    long channelId                      = 0;
    /**
     * Read from the arguments; controls whether the no-upcoming-live notice is shown when the view
     * is created.
     */
    private boolean showNoRecentVideo;

    /**
     * Created by initLists but not read in the shown code.
     */
    private List<LiveProgramAdapter.Item> allEntries;
    /**
     * Fragment-side list of upcoming programs; sections hold their own copies, so after changing
     * this list setItems must be called for the change to appear.
     */
    List<LiveProgramAdapter.Item> upcomingItems;
    /**
     * Fragment-side list of today's programs; replaced on a first-page load and appended to on
     * later pages. LiveTodaySection's click handler indexes into this list, not into its own copy.
     */
    List<LiveProgramAdapter.Item> liveTodayItems;

    /**
     * Server-reported count of today's programs; paging stops once liveTodayItems reaches it. Also
     * read by loadUpcoming to decide whether to open past streaming when nothing at all is
     * scheduled.
     */
    long totalSize                      = 0;

    /**
     * Arguments are optional; without them channelId stays 0 and the no-recent-video notice stays
     * hidden.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            channelId = bundle.getLong("private_channel", 0);
            showNoRecentVideo = bundle.getBoolean("show_no_recent_video", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the view is returned to the framework, which attaches it.
        rootView = inflater.inflate(AppResources.layout.live_fragment_epg, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(AppResources.id.live_epg_swipe_refresh_layout);
        // The same colour is passed four times so the spinner stays one colour through its cycle.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setBackgroundResource(AppResources.drawable.img_live_shows_bg);
            swipeRefreshLayout.setColorSchemeResources(AppResources.color.bc_color_main_style, AppResources.color.bc_color_main_style, AppResources.color.bc_color_main_style, AppResources.color.bc_color_main_style);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        }

        // Assumes the host activity is a BaseActivity with a top bar panel; the cast fails
        // otherwise.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.findViewById(AppResources.id.fragment_topbar_panel).setVisibility(View.VISIBLE);
        baseActivity.getTopBarFragment().setButtons(Integer.MIN_VALUE, TopBarFragment.ButtonStyle.DEFAULT, 0, 0);
        // Title follows channelId, so onCreate must have read the arguments before this runs.
        baseActivity.setTopBarTitle((channelId == 0) ? AppResources.string.bc_live_show_schedule_title : AppResources.string.bc_training_live_title);

        // Must run after rootView is set, since it looks up the RecyclerView inside it.
        initRecyclerView();

        // The notice is only toggled here from the argument; the loading code does not change it.
        rootView.findViewById(AppResources.id.past_streaming_no_upcoming_live)
                .setVisibility(showNoRecentVideo ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the schedule and remind-me states after returning
        // from another screen, such as live playback or sign-in.
        reload();
    }

    /**
     * Entry point for both resume and pull-to-refresh; the upcoming list is chained after today's
     * list.
     */
    public final void reload() {
        // Puts the plain adapter back first, dropping any LoadMoreAdapter from an earlier load, so
        // a stale paging listener is not left attached; a new one is installed only if the fresh
        // first page is partial.
        recyclerView.setAdapter(adapter);
        loadLiveToday(true);
    }


    /**
     * Builds empty lists and the fixed section order: banner or spacer first, then LIVE_TODAY,
     * then UPCOMING. Sections start from empty copies and are filled later through setItems.
     */
    private void initRecyclerView() {
        initLists();
        adapter = new SectionedRecyclerViewAdapter();

        recyclerView = (RecyclerView) rootView.findViewById(AppResources.id.live_epg_recyclerview);
        recyclerView.setAdapter(adapter);
        // Only the general schedule (channelId 0) gets the image banner; a channel view gets a
        // small spacer in the same position.
        if (channelId == 0) {
            adapter.addSection(EpgSection.BANNER.toString(), new BannerSection());
        } else {
            adapter.addSection(EpgSection.EMPTY_BANNER.toString(), new EmptyBannerSection());
        }
        // The section copies the list passed here, so it does not follow later changes to
        // liveTodayItems on its own.
        adapter.addSection(EpgSection.LIVE_TODAY.toString(), new LiveTodaySection(liveTodayItems));
        adapter.addSection(EpgSection.UPCOMING.toString(), new UpcomingSection(upcomingItems));
    }

    /**
     * Must run before the sections are created because their constructors copy these lists.
     */
    private void initLists() {
        allEntries = new ArrayList<>();
        upcomingItems = new ArrayList<>();
        liveTodayItems = new ArrayList<>();
    }

    /**
     * Pages in more of today's programs when the list is scrolled to its end. When today's list is
     * complete it hands over to loadUpcoming, so the upcoming list starts loading only after the
     * last live page.
     */
    final LoadMoreAdapter.OnLoadMoreListener liveLoadListener = new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The current count doubles as the offset of the next page: with 20 items loaded, the
            // next request asks for 20 entries starting at 20.
            final int oldSize = liveTodayItems.size();
            if (oldSize == 0)
                return;
            // If the server total is already reached, nothing is fetched and the upcoming list is
            // requested instead.
            if (oldSize < totalSize) {
                // Example with a total of 45: offsets 0, 20 and 40 return 20, 20 and 5 items, and
                // at 45 items the size check below ends paging.
                LiveUtils.fetchLiveSchedule(new ArrayList<String>(), 20, oldSize, channelId)
                        .then(new PromisedTask.TaskCallback<Live.ListLiveResponse>() {
                            @Override
                            protected void onCancelled() {
                                super.onCancelled();
                                // Cancellation is routed through onError with its own code so it
                                // ends paging the same way as a failure.
                                onError(-2147483643);
                            }

                            @Override
                            protected void onError(int errCode) {
                                super.onError(errCode);
                                // Capping the total at the current count makes any later scroll
                                // take the else branch and request the upcoming list rather than
                                // retrying this page.
                                totalSize = liveTodayItems.size();
                                // Keeps the sequence moving: a failure on a later page still gives
                                // the user the upcoming list.
                                loadUpcoming();
                                scrollLoader.setHasMore(false);
                            }

                            @Override
                            protected void onDone(Live.ListLiveResponse result) {
                                onListLoaded(result);
                            }

                            // Handles the result on the main thread, with the callback wrapped by
                            // a lifecycle condition built from the current activity.
                            protected void onListLoaded(final Live.ListLiveResponse result) {
                                // Built from the activity as it is when the response arrives;
                                // getActivity() can be null if the fragment has been detached by
                                // then.
                                final LifecycleGuards.LifecycleCondition lifecycleCondition = LifecycleGuards.forActivity(getActivity());
                                FutureUtils.addCallbackOn(
                                        Futures.immediateFuture((Object) null),
                                        LifecycleGuards.wrapFuture(lifecycleCondition, new FutureCallback<Object>() {
                                            public void onSuccess(Object result2) {
                                                // A null response or an empty page is treated like a
                                                // failure, which stops paging and moves on to the
                                                // upcoming list.
                                                if (result != null && !CollectionUtils.isNullOrEmpty(result.results)) {
                                                    for (Live.GetLiveInfoResponse i : result.results) {
                                                        liveTodayItems.add(new LiveProgramAdapter.Item(i));
                                                    }
                                                    // The section holds a copy, so the appended items
                                                    // must be pushed into it again to be shown.
                                                    if (hasLiveToday()) {
                                                        ((LiveTodaySection) adapter.getSection(EpgSection.LIVE_TODAY.toString()))
                                                                .setItems(liveTodayItems);
                                                    }
                                                    // Refreshes the total from each page in case the
                                                    // server count changed since the first page.
                                                    totalSize = result.totalSize;
                                                    // Once everything is in, paging for today stops and
                                                    // the upcoming list is fetched; otherwise the loader
                                                    // keeps offering more pages.
                                                    if (liveTodayItems.size() >= result.totalSize) {
                                                        loadUpcoming();
                                                        scrollLoader.setHasMore(false);
                                                    } else {
                                                        scrollLoader.setHasMore(true);
                                                    }
                                                    // Needed after setItems because the section only
                                                    // swaps its list and does not notify the
                                                    // RecyclerView itself.
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    // Same as a failure: caps totalSize, loads upcoming
                                                    // and stops paging.
                                                    onError(-2147483647);
                                                }
                                            }

                                            public void onFailure(Throwable throwable) {
                                                Log.error("[WebRequest]", throwable);
                                                onError(-2147483647);
                                            }
                                        }),
                                        CallingThread.MAIN);
                            }
                        });
            } else {
                // Reached when a scroll happens with today's list already complete, for instance
                // after the loader was installed but the last page came back earlier.
                loadUpcoming();
            }
        }
    };

    /**
     * Pages in more upcoming programs when the list is scrolled to its end. It is installed only
     * by loadUpcoming when its first page is partial, and it never hands over to another list.
     */
    final LoadMoreAdapter.OnLoadMoreListener upcomingLoadListener = new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Nothing is paged before the first upcoming page has arrived; the count is also the
            // offset of the next request.
            final int oldSize = upcomingItems.size();
            if (oldSize == 0)
                return;
            // Each page asks for 20 entries starting after the ones already shown.
            LiveUtils.fetchTomorrowPendingLives(new ArrayList<String>(), 20, oldSize, channelId)
                    .then(new PromisedTask.TaskCallback<Live.ListLiveResponse>() {
                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                            onError(-2147483643);
                        }

                        @Override
                        protected void onError(int errCode) {
                            super.onError(errCode);
                            // Views and the adapter are only touched on the UI thread; failing
                            // here just stops offering more pages.
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    scrollLoader.setHasMore(false);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        protected void onDone(Live.ListLiveResponse result) {
                            onListLoaded(result);
                        }

                        protected void onListLoaded(final Live.ListLiveResponse result) {
                            final LifecycleGuards.LifecycleCondition lifecycleCondition = LifecycleGuards.forActivity(getActivity());
                            FutureUtils.addCallbackOn(
                                    Futures.immediateFuture((Object) null),
                                    LifecycleGuards.wrapFuture(lifecycleCondition, new FutureCallback<Object>() {
                                        public void onSuccess(Object result2) {
                                            // Null or empty pages fall through to onError, which
                                            // stops paging without removing what is already shown.
                                            if (result != null && !CollectionUtils.isNullOrEmpty(result.results)) {
                                                for (Live.GetLiveInfoResponse i : result.results) {
                                                    upcomingItems.add(new LiveProgramAdapter.Item(i));
                                                }
                                                if (hasUpcoming()) {
                                                    ((UpcomingSection) adapter.getSection(EpgSection.UPCOMING.toString()))
                                                            .setItems(upcomingItems);
                                                }
                                                // Example with a total of 30: after offsets 0 and 20
                                                // the list holds 30 items, so 30 >= 30 turns paging
                                                // off.
                                                if (upcomingItems.size() >= result.totalSize) {
                                                    scrollLoader.setHasMore(false);
                                                } else {
                                                    scrollLoader.setHasMore(true);
                                                }
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // An empty page means the server has nothing more,
                                                // so paging is switched off.
                                                onError(-2147483647);
                                            }
                                        }

                                        public void onFailure(Throwable throwable) {
                                            Log.error("[WebRequest]", throwable);
                                            onError(-2147483647);
                                        }
                                    }),
                                    CallingThread.MAIN);
                        }
                    });
        }
    };

    /**
     * The LoadMoreAdapter currently wrapping the sectioned adapter, or null before any partial
     * first page. Its listener is either the live or the upcoming one; a later first-page load
     * replaces it with a new instance.
     */
    LoadMoreAdapter scrollLoader;
    private boolean loadingEnabled = true;

    /**
     * Fetches the first page of today's programs and resets the list. With withUpcoming true
     * (resume, refresh) the upcoming section is shown in its loading state up front and the
     * upcoming list is fetched once today's list is complete or fails; with false (the LIVE_TODAY
     * footer) only today's list is reloaded.
     */
    private void loadLiveToday(final boolean withUpcoming) {
        // Shows the upcoming section as loading right away so the user sees progress while the
        // chained request is still pending.
        if (withUpcoming) {
            adapter.getSection(EpgSection.UPCOMING.toString()).setVisible(true);
            adapter.getSection(EpgSection.UPCOMING.toString()).setState(Section.State.LOADING);
        }

        // Offset 0 and 20 entries: a first page, independent of what was loaded before.
        LiveUtils.fetchLiveSchedule(new ArrayList<String>(), 20, 0, channelId)
                .then(new PromisedTask.TaskCallback<Live.ListLiveResponse>() {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        onError(-2147483643);
                    }

                    @Override
                    protected void onError(int errCode) {
                        super.onError(errCode);
                        AppContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps any list already shown, for example from an earlier
                                // refresh, and sets the total to its size so the scroll listener
                                // does not try to page further; with nothing shown the total
                                // becomes 0, which loadUpcoming reads.
                                totalSize = hasLiveToday() ? liveTodayItems.size() : 0;
                                // The upcoming list is still loaded when today's list fails, so a
                                // failure in the first request does not leave the second section
                                // stuck in its loading state.
                                if (withUpcoming)
                                    loadUpcoming();
                                // A failure with earlier items still present counts as loaded;
                                // only an empty list shows the failed state, and the section is
                                // hidden when it has nothing to show.
                                adapter.getSection(EpgSection.LIVE_TODAY.toString()).setState(hasLiveToday() ? Section.State.LOADED : Section.State.FAILED);
                                adapter.getSection(EpgSection.LIVE_TODAY.toString()).setVisible(hasLiveToday());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    protected void onDone(Live.ListLiveResponse result) {
                        onListLoaded(result);
                    }

                    protected void onListLoaded(final Live.ListLiveResponse result) {
                        // Runs the result handling on the main thread, wrapped by a lifecycle
                        // condition from the current activity.
                        final LifecycleGuards.LifecycleCondition lifecycleCondition = LifecycleGuards.forActivity(getActivity());
                        FutureUtils.addCallbackOn(
                                Futures.immediateFuture((Object) null),
                                LifecycleGuards.wrapFuture(lifecycleCondition, new FutureCallback<Object>() {
                                    public void onSuccess(Object result2) {
                                        if (result != null) {
                                            if (!CollectionUtils.isNullOrEmpty(result.results)) {
                                                // A new list replaces the old one, so a refresh
                                                // drops earlier pages instead of appending to them.
                                                liveTodayItems = new ArrayList<>();

                                                for (Live.GetLiveInfoResponse i : result.results) {
                                                    liveTodayItems.add(new LiveProgramAdapter.Item(i));
                                                }
                                                // Always true here because the page was non-empty,
                                                // so the total is taken from every successful first
                                                // page.
                                                if (hasLiveToday()) {
                                                    totalSize = result.totalSize;
                                                    // If the first page already holds everything (say 7
                                                    // of 7), upcoming is loaded now; otherwise (say 20
                                                    // of 45) a LoadMoreAdapter is installed and upcoming
                                                    // waits until liveLoadListener reaches the end.
                                                    if (liveTodayItems.size() >= result.totalSize) {
                                                        if (withUpcoming)
                                                            loadUpcoming();
                                                    } else {
                                                        // Wrapping the sectioned adapter and setting the
                                                        // wrapper on the RecyclerView is what turns on
                                                        // infinite scroll for today's list.
                                                        scrollLoader = new LoadMoreAdapter(getActivity(), adapter, liveLoadListener);
                                                        recyclerView.setAdapter(scrollLoader);
                                                    }
                                                    ((LiveTodaySection) adapter.getSection(EpgSection.LIVE_TODAY.toString()))
                                                            .setItems(liveTodayItems);
                                                }

                                                // Marked loaded even when hidden, so an empty
                                                // section does not stay in its loading state.
                                                adapter.getSection(EpgSection.LIVE_TODAY.toString()).setState(Section.State.LOADED);
                                                adapter.getSection(EpgSection.LIVE_TODAY.toString()).setVisible(hasLiveToday());
                                            } else {
                                                // An empty page clears the list before onError, so
                                                // the section becomes failed and hidden instead of
                                                // keeping stale items.
                                                liveTodayItems = new ArrayList<>();
                                                onError(-2147483647);
                                            }
                                        } else {
                                            onError(-2147483647);
                                        }
                                        // Called on every path so section state and visibility
                                        // changes are drawn.
                                        adapter.notifyDataSetChanged();
                                    }

                                    public void onFailure(Throwable throwable) {
                                        Log.error("[WebRequest]", throwable);
                                        onError(-2147483647);
                                    }
                                }),
                                CallingThread.MAIN);
                    }
                });
    }

    /*package*/ final void loadUpcoming() {
        // Fetches the first page of upcoming programs and replaces the list. A partial page
        // installs a LoadMoreAdapter with upcomingLoadListener, replacing any live-today loader.
        // When the response is null and nothing at all is scheduled, the user is sent to the past
        // streaming screen instead.
        LiveUtils.fetchTomorrowPendingLives(new ArrayList<String>(), 20, 0, channelId)
                .then(new PromisedTask.TaskCallback<Live.ListLiveResponse>() {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        onError(-2147483643);
                    }

                    @Override
                    protected void onError(int errCode) {
                        super.onError(errCode);
                        AppContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps earlier items on failure: loaded and visible if any
                                // remain, failed and hidden if the list is empty.
                                adapter.getSection(EpgSection.UPCOMING.toString()).setState(hasUpcoming() ? Section.State.LOADED : Section.State.FAILED);
                                adapter.getSection(EpgSection.UPCOMING.toString()).setVisible(hasUpcoming());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    protected void onDone(Live.ListLiveResponse result) {
                        onListLoaded(result);
                    }

                    protected void onListLoaded(final Live.ListLiveResponse result) {
                        final LifecycleGuards.LifecycleCondition lifecycleCondition = LifecycleGuards.forActivity(getActivity());
                        FutureUtils.addCallbackOn(
                                Futures.immediateFuture((Object) null),
                                LifecycleGuards.wrapFuture(lifecycleCondition, new FutureCallback<Object>() {
                                    public void onSuccess(Object result2) {
                                        if (result != null) {
                                            if (!CollectionUtils.isNullOrEmpty(result.results)) {
                                                // A fresh list, so a reload does not append to the
                                                // previous upcoming items.
                                                upcomingItems = new ArrayList<>();

                                                for (Live.GetLiveInfoResponse i : result.results) {
                                                    upcomingItems.add(new LiveProgramAdapter.Item(i));
                                                }
                                                // Always true here since the page was non-empty.
                                                if (hasUpcoming()) {
                                                    // Example: a total of 12 with 12 returned needs no
                                                    // loader; a total of 35 with 20 returned installs
                                                    // one for the remaining 15.
                                                    if (upcomingItems.size() < result.totalSize) {
                                                        scrollLoader = new LoadMoreAdapter(getActivity(), adapter, upcomingLoadListener);
                                                        recyclerView.setAdapter(scrollLoader);
                                                    }
                                                    ((UpcomingSection) adapter.getSection(EpgSection.UPCOMING.toString()))
                                                            .setItems(upcomingItems);
                                                }

                                                // Set to loaded and shown only when there are items.
                                                adapter.getSection(EpgSection.UPCOMING.toString()).setState(Section.State.LOADED);
                                                adapter.getSection(EpgSection.UPCOMING.toString()).setVisible(hasUpcoming());
                                            } else {
                                                // An empty page clears the list, so onError then
                                                // marks the section failed and hides it.
                                                upcomingItems = new ArrayList<>();
                                                onError(-2147483647);
                                            }
                                        } else {
                                            // With no today items (totalSize 0) and no upcoming
                                            // items, the schedule would be empty, so the past
                                            // streaming screen is opened; fromEpg is false, so no
                                            // return mode is passed.
                                            if (totalSize == 0 && !hasUpcoming())
                                                openPastStreaming(false);
                                            else
                                                onError(-2147483647);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }

                                    public void onFailure(Throwable throwable) {
                                        Log.error("[WebRequest]", throwable);
                                        onError(-2147483647);
                                    }
                                }),
                                CallingThread.MAIN);
                    }
                });
    }

    /*package*/ final boolean hasLiveToday() {
        // True only when the list is non-null and holds at least one item.
        return !CollectionUtils.isNullOrEmpty(liveTodayItems);
    }

    /*package*/ final boolean hasUpcoming() {
        // True only when the list is non-null and holds at least one item.
        return !CollectionUtils.isNullOrEmpty(upcomingItems);
    }

    /*package*/ final void openPastStreaming(boolean fromEpg) {
        // Opens LiveEpgActivity with the epg mode extra set to PastStreaming; when fromEpg is true
        // it also records Epg as the last mode.
        Intents.ActivityStarter builder = Intents.ActivityStarter.from(getActivity()).setTarget(LiveEpgActivity.class);
        builder.getIntent().putExtra("LiveIntentKey_epg_mode", LiveConst.LiveEpgMode.PastStreaming);
        if (fromEpg) {
            builder.getIntent().putExtra("LiveIntentKey_last_mode", LiveConst.LiveEpgMode.Epg);
        }
        builder.start();
    }

    /**
     * Names used as section keys in the sectioned adapter; each toString returns the constant's
     * own name.
     */
    enum EpgSection {
        BANNER {
            @Override
            public String toString() {
                return "BANNER";
            }
        },
        WATCH_REPLAY {
            @Override
            public String toString() {
                return "WATCH_REPLAY";
            }
        },
        LIVE_TODAY {
            @Override
            public String toString() {
                return "LIVE_TODAY";
            }
        },
        UPCOMING {
            @Override
            public String toString() {
                return "UPCOMING";
            }
        },
        EMPTY_BANNER {
            @Override
            public String toString() {
                return "EMPTY_BANNER";
            }
        }
    }

    /**
     * The whole footer view is the click target for retrying a section.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final View clickArea;

        FooterViewHolder(View v) {
            super(v);
            clickArea = v;
        }
    }

    /**
     * Header row with a left title text and a right-hand area that some sections hide.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View headerView;
        private final TextView headerText;
        private final View headerRightArea;

        HeaderViewHolder(View v) {
            super(v);
            headerView = v;
            headerText = (TextView) v.findViewById(AppResources.id.live_epg_section_header_left_text);
            headerRightArea = v.findViewById(AppResources.id.live_epg_section_header_right_text_area);
        }
    }

    /**
     * Shared list section for program rows; it holds its own copy of the items, so the fragment
     * must call setItems after changing its lists.
     */
    private class EpgBaseSection extends Section {
        private List<LiveProgramAdapter.Item> items = new ArrayList<>();
        EpgBaseSection(Collection<LiveProgramAdapter.Item> items) {
            // Passes the row layout plus the two extra layouts the section uses.
            super(AppResources.layout.live_unit_epg_item, AppResources.layout.daltarex_item_loading, AppResources.layout.daltarex_epg_no_data_available);
            // Copies the items, so later changes to the passed list are not seen here.
            this.items.addAll(items);
        }

        /**
         * Replaces the content with a copy of the given list; the RecyclerView is not notified
         * here, so callers call notifyDataSetChanged afterwards.
         */
        public void setItems(List<LiveProgramAdapter.Item> items2) {
            items = new ArrayList<>();
            items.addAll(items2);
        }

        @Override
        public int getContentItemsTotal() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View v) {
            return new ProgramItemViewHolder(v);
        }

        /**
         * Positions are relative to this section, so they index straight into this section's own
         * copy.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ProgramItemViewHolder) holder).bindData(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View v) {
            return new HeaderViewHolder(v);
        }

        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View v) {
            return new FooterViewHolder(v);
        }

        /**
         * One program row: host avatar and name, title, schedule text, live icon and a remind-me
         * toggle. It reads and writes the remind-me flag on the bound item's live info.
         */
        class ProgramItemViewHolder extends LiveProgramAdapter.ItemViewHolder {
            private final ImageView avatarView;
            private final TextView titleText;
            private final TextView hostNameText;
            private final TextView scheduleText;
            private final ImageView liveIcon;

            private final View remindMeView;
            private final View remindMeCheck;
            private final TextView remindMeText;
            /**
             * Blocks repeated taps while a subscribe or unsubscribe is running; it belongs to the
             * holder, so a recycled holder carries it across items.
             */
            private boolean remindInProgress;

            final View root;

            @Override
            protected void onBind(final LiveProgramAdapter.Item item) {
                // Every field is set on each bind because holders are recycled and would otherwise
                // show the previous row's values.
                titleText.setText(item.getLiveInfo().title);
                // A missing host name falls back to a fixed label.
                hostNameText.setText((item.getLiveInfo().hostName != null) ? item.getLiveInfo().hostName : "Sample Channel");
                // Without an avatar the URI is cleared before the placeholder is set, so a
                // recycled holder does not keep the previous host's image.
                if (item.getLiveInfo().hostAvatar != null) {
                    avatarView.setImageURI(Uri.parse(item.getLiveInfo().hostAvatar));
                } else {
                    avatarView.setImageURI(null);
                    avatarView.setImageResource(AppResources.drawable.bc_avatar_mugshot);
                }

                // Schedule text is hidden for a show that is ongoing and not pending from
                // tomorrow; it is shown in every other case.
                scheduleText.setVisibility(LiveUtils.isLiveOngoing(item.getLiveInfo()) && !LiveUtils.isPendingFromTomorrow(item.getLiveInfo()) ? View.GONE : View.VISIBLE);
                try {
                    // Both branches parse the UTC start time and format it in the device's locale
                    // and zone; only the tomorrow case adds the date, with an abbreviated month
                    // and no year.
                    if (LiveUtils.isPendingFromTomorrow(item.getLiveInfo())) {
                        scheduleText.setText(DateUtils.formatDateTime(AppContext.getContext(), isoDateFormat.get().parse(item.getLiveInfo().startTime).getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
                    } else {
                        scheduleText.setText(DateUtils.formatDateTime(AppContext.getContext(), isoDateFormat.get().parse(item.getLiveInfo().startTime).getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
                    }
                } catch (ParseException e) {
                    // On an unparseable start time the text is cleared.
                    scheduleText.setText("");
                    Log.error("LiveEpgFragment", "", e);
                }
                
                // Ongoing shows get the live icon and lose the separator; the others get the
                // separator.
                if (LiveUtils.isLiveOngoing(item.getLiveInfo())) {
                    liveIcon.setVisibility(View.VISIBLE);
                    findView(AppResources.id.program_guide_vertical_separate).setVisibility(View.GONE);
                } else {
                    liveIcon.setVisibility(View.GONE);
                    findView(AppResources.id.program_guide_vertical_separate).setVisibility(View.VISIBLE);
                    // For a show that is not ongoing but whose start time has passed, the
                    // formatted time is replaced by the starting-soon text and forced visible.
                    if (LiveUtils.isStartTimePassed(item.getLiveInfo())) {
                        scheduleText.setText(AppResources.string.bc_live_starting_soon);
                        scheduleText.setVisibility(View.VISIBLE);
                    }
                }

                //Handle remind me view visibility
                remindMeView.setVisibility(LiveUtils.isStarted(item.getLiveInfo()) || LiveUtils.isPaused(item.getLiveInfo()) || channelId != 0 ? View.GONE : View.VISIBLE);
                //Handle remind me view state
                setReminded(item.getLiveInfo().remindMe);
                // Attaches a new click listener on every bind so taps act on the currently bound
                // item.
                bindRemindMe(item);

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intents.openUserProfile(getActivity(), item.getLiveInfo().hostId, MeTabItem.MeListMode.Unknown);
                    }
                });
            }

            /**
             * Only changes the view; the model flag is toggled separately in bindRemindMe.
             */
            private void setReminded(boolean isReminded) {
                remindMeView.setSelected(isReminded);
                remindMeCheck.setVisibility(isReminded ? View.VISIBLE : View.GONE);
                remindMeText.setTextColor(isReminded ?
                        LiveEpgFragment.this.getResources().getColor(AppResources.color.bc_epg_text_reminded_color) : Color.WHITE);
            }
            /**
             * Toggles the remind-me subscription for one item. The model flag is flipped before
             * the request and flipped back if it fails; the view changes only after success, so on
             * failure the view still matches the restored flag.
             */
            private void bindRemindMe(final LiveProgramAdapter.Item item) {
                remindMeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are ignored while a remind-me change is in progress. The flag
                        // clears when the result dialog is dismissed, when the sign-in is
                        // cancelled or fails, or when the request fails.
                        if (remindInProgress)
                            return;
                        remindInProgress = true;

                        // Captured before the sign-in prompt, because the prompt may sign the user
                        // in and change the token.
                        final boolean hasUser = AccountManager.getAccountToken() != null;
                        if (AccountManager.getAccountToken() == null) {
                            LoginSourceEvent.source = "remind_me";
                            LoginSourceEvent.liveId = item.getLiveInfo().liveId;
                        }
                        // Shows a sign-in prompt titled with the host name when needed;
                        // onAccountReady receives the user id once an account is available, and
                        // onCancel or onError ends the attempt.
                        AccountManager.promptSignIn(
                                getActivity(),
                                ResourceUtils.getFormattedString(
                                        AppResources.string.bc_promote_register_title_remind_me,
                                        item.getLiveInfo().hostName), new AccountManager.AccountCallback() {
                                    @Override
                                    public void onAccountReady(String userId) {
                                        // Records the click for analytics before the request is
                                        // sent.
                                        new LiveClickEvent("remind_me", item.getLiveInfo().liveId);
                                        // The new value decides below whether to subscribe or
                                        // unsubscribe.
                                        item.getLiveInfo().remindMe = !item.getLiveInfo().remindMe;
                                        if (item.getLiveInfo().remindMe) {
                                            NetworkSubscription.subscribe(userId, item.getLiveInfo().liveId, "LIVE_REMIND")
                                                    .then(new PromisedTask.TaskCallback<Void>() {
                                                        @Override
                                                        protected void onError(int errCode) {
                                                            super.onError(errCode);
                                                            // Restores the flag so the model matches the
                                                            // unchanged view, and allows another tap.
                                                            item.getLiveInfo().remindMe = !item.getLiveInfo().remindMe;
                                                            remindInProgress = false;
                                                        }

                                                        @Override
                                                        protected void onDone(Void aVoid) {
                                                            // Views and dialogs are only touched while the
                                                            // fragment passes its lifecycle check.
                                                            if (LifecycleGuards.forSupportFragment(LiveEpgFragment.this).evaluate()) {
                                                                // If the user had to sign in for this tap, the EPG
                                                                // screen is opened again in Epg mode instead of
                                                                // updating this row.
                                                                if (!hasUser && getActivity() != null) {
                                                                    LiveHelper.openEpg(getActivity(), LiveConst.LiveEpgMode.Epg);
                                                                } else {
                                                                    // Shows the new selected state, check mark and text
                                                                    // colour.
                                                                    setReminded(item.getLiveInfo().remindMe);
                                                                }
                                                                new AlertDialog.ThemedBuilder(getActivity())
                                                                        .setTitleRes(AppResources.string.bc_post_dialog_live_remind_me_message_title)
                                                                        .setPositiveButton(AppResources.string.bc_dialog_button_ok, null)
                                                                        .setMessageRes(AppResources.string.bc_post_dialog_live_remind_me_message_desc)
                                                                        .createAndShow()
                                                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                            @Override
                                                                            public void onDismiss(DialogInterface dialog) {
                                                                                remindInProgress = false;
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    });
                                        } else {
                                            NetworkSubscription.unsubscribe(userId, item.getLiveInfo().liveId, "LIVE_REMIND")
                                                    .then(new PromisedTask.TaskCallback<Void>() {
                                                        @Override
                                                        protected void onError(int errCode) {
                                                            super.onError(errCode);
                                                            item.getLiveInfo().remindMe = !item.getLiveInfo().remindMe;
                                                            remindInProgress = false;
                                                        }

                                                        @Override
                                                        protected void onDone(Void aVoid) {
                                                            if (LifecycleGuards.forSupportFragment(LiveEpgFragment.this).evaluate()) {
                                                                // Unsubscribing always updates the row in place and
                                                                // shows a no-title confirmation, whether or not
                                                                // sign-in was needed.
                                                                setReminded(item.getLiveInfo().remindMe);
                                                                new AlertDialog.ThemedBuilder(getActivity()) // use no title style
                                                                        .useNoTitleStyle()
                                                                        .setPositiveButton(AppResources.string.bc_dialog_button_ok, null)
                                                                        .setMessageRes(AppResources.string.bc_post_dialog_live_cancel_remind_me_message_ex)
                                                                        .createAndShow()
                                                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                            @Override
                                                                            public void onDismiss(DialogInterface dialog) {
                                                                                remindInProgress = false;
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        remindInProgress = false;
                                    }

                                    @Override
                                    public void onError() {
                                        remindInProgress = false;
                                    }
                                });
                    }
                });
            }

            /**
             * Looks up every child view once so binding does not search the layout again.
             */
            ProgramItemViewHolder(View v) {
                super(v);
                root = v;

                avatarView = (ImageView) findView(AppResources.id.host_avatar);
                titleText = (TextView) findView(AppResources.id.program_title);
                hostNameText = (TextView) findView(AppResources.id.host_name);
                scheduleText = (TextView) findView(AppResources.id.program_schedule);
                liveIcon = (ImageView) findView(AppResources.id.program_guide_item_live_icon);

                remindMeView = findView(AppResources.id.program_guide_item_remind_me);
                remindMeCheck = findView(AppResources.id.program_guide_item_remind_me_check);
                remindMeText = (TextView) findView(AppResources.id.program_guide_item_remind_me_text);
            }
        }
    }

    /**
     * Upcoming programs; its header is bound but hidden, and its footer retries the upcoming
     * request.
     */
    class UpcomingSection extends EpgBaseSection {

        UpcomingSection(List<LiveProgramAdapter.Item> items) {
            super(items);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.headerText.setText(AppResources.string.daltarex_upcoming);
            // The header text is set, but the whole header view is hidden.
            headerViewHolder.headerView.setVisibility(View.GONE);
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Retry: shows the section in its loading state and fetches the first upcoming page
            // again without reloading today's list.
            footerViewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.getSection(EpgSection.UPCOMING.toString()).setVisible(true);
                    adapter.getSection(EpgSection.UPCOMING.toString()).setState(Section.State.LOADING);
                    loadUpcoming();
                }
            });
        }
    }



    /**
     * Today's programs; a row tap opens playback for shows that are live now, and the footer
     * reloads only this section.
     */
    class LiveTodaySection extends EpgBaseSection {

        LiveTodaySection(Collection<LiveProgramAdapter.Item> items) {
            super(items);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The base bind fills the row; this adds the tap handling on the row root.
            super.onBindItemViewHolder(holder, position);
            ((ProgramItemViewHolder)holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the fragment's list by position; it holds the same items as this
                    // section after setItems.
                    final LiveProgramAdapter.Item item = liveTodayItems.get(position);
                    // Only ongoing shows open playback; taps on others do nothing.
                    if (LiveUtils.isLiveOngoing(item.getLiveInfo())) {
                        LiveViewEvent.setSource("Live_Show_List");
                        new LiveClickEvent("live_video", item.getLiveInfo().liveId);
                        LiveHelper.watchLive(getActivity()).setFromList(true).setLiveId(item.getLiveInfo().liveId).launch();
                    }
                }
            });
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.headerText.setText(AppResources.string.daltarex_live_today);
            // The right-hand header area is hidden for this section.
            headerViewHolder.headerRightArea.setVisibility(View.GONE);
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false reloads only today's list and leaves the upcoming section as
                    // it is.
                    loadLiveToday(false);
                }
            });
        }
    }

    /**
     * Pull-to-refresh reloads both lists.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                    // The spinner is stopped right after the reload starts, without waiting for
                    // the requests to finish.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            };

    /**
     * A single spacer row shown in place of the banner when a channel id is set.
     */
    private static class EmptyBannerSection extends StatelessSection {
        public EmptyBannerSection() {
            super(AppResources.layout.live_unit_empty_banner);
        }

        @Override
        public int getContentItemsTotal() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View v) {
            return new EmptyBannerViewHolder(v);
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
            EmptyBannerViewHolder viewHolder = (EmptyBannerViewHolder) holder;
            Space emptySpace = (Space)viewHolder.emptyRoot.findViewById(AppResources.id.empty_banner_space);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emptySpace.getLayoutParams();
            // The spacer height is set from a dimension resource on each bind.
            params.height = ResourceUtils.getDimensionPixelSize(AppResources.dimen.t10dp);
            emptySpace.setLayoutParams(params);
            emptySpace.setVisibility(View.VISIBLE);
        }

        private class EmptyBannerViewHolder extends RecyclerView.ViewHolder {
            private final View emptyRoot;

            EmptyBannerViewHolder(View v) {
                super(v);
                emptyRoot = v;
            }
        }
    }

    /**
     * A single banner row at the top of the general schedule whose image comes from the network
     * manager's init response.
     */
    private static class BannerSection extends StatelessSection {
        private SlideShowView adPanel;
        private ImageView bannerImage;

        BannerSection() {
            super(AppResources.layout.live_unit_epg_banner);
        }

        @Override
        public int getContentItemsTotal() {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View v) {
            return new BannerViewHolder(v);
        }

        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
            BannerViewHolder viewHolder = (BannerViewHolder) holder;

            // Both fields are looked up again on every bind, so the callback below uses the views
            // of the latest bind.
            adPanel = (SlideShowView) viewHolder.bannerRoot.findViewById(AppResources.id.bc_discover_ad_panel);
            bannerImage = (ImageView) viewHolder.bannerRoot.findViewById(AppResources.id.live_epg_banner_image);

            // The banner image is set only once the network manager's begin task completes.
            NetworkManager.begin(NetworkManager.DEFAULT).then(new PromisedTask.TaskCallback<NetworkManager>(){
                @Override
                protected void onDone(NetworkManager n) {
                    // The image is set only when the banner exists and has a non-empty image URL;
                    // otherwise the layout's default is kept.
                    if (NetworkManager.initResponse.misc.banner != null
                            && !TextUtils.isEmpty(NetworkManager.initResponse.misc.banner.scheduleTopImg)) {
                        bannerImage.setImageURI(Uri.parse(NetworkManager.initResponse.misc.banner.scheduleTopImg));
                    }
                }
            });

        }

        /**
         * Keeps the banner's root view so its children can be looked up on bind.
         */
        private class BannerViewHolder extends RecyclerView.ViewHolder {
            private final View bannerRoot;

            BannerViewHolder(View v) {
                super(v);
                bannerRoot = v;
            }
        }
    }
}
