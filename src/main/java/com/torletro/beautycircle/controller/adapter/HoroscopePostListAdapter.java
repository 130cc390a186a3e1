/*
 * Shows monthly horoscope posts for one sign in a vertical list, labelling each row with a month.
 * Each fetch requests the Monthly data item, whose results are arrays of posts, and fetchPosts
 * takes the element at selectedIndex from every array. Because of this, a setSelectedIndex call
 * takes effect on the next fetch. The row position is read as months back from the current month
 * to label the header, and each request asks for three items.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.AppResources;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkCommon;
import ycl.livecore.model.network.NetworkManager;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.model.database.CacheDatabase;
import com.pf.common.utility.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

@SuppressLint("ViewConstructor")
public class HoroscopePostListAdapter extends PfBasePostListAdapter {

    /**
     * The page size used for every request, applied to pageSize in the constructor.
     */
    private final int displayCount = 3;
    /**
     * The position to take from each result array, read once per fetch. It defaults to 0, and a
     * value outside 0 to SIGNS.length - 1 makes fetchPosts return null.
     */
    private int selectedIndex;

    public HoroscopePostListAdapter(
            Activity activity,
            ViewGroup container,
            int containerViewId,
            PagingListener pagingListener,
            String searchKey) throws NullPointerException {
        super(activity, container, containerViewId, HoroscopePostListAdapter.class.getName(), pagingListener, true);
        // Replaces the inherited pageSize with displayCount, so each page holds three items.
        pageSize = displayCount;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    protected void openHoroscopePost(Post post) {
        if (post.postId != null) {
            Intents.openPost(parentActivity, post.postId, true, 0, null, null, "Horoscope_Fortune");
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }

    @Override
    protected void bindPostItem(Post post, int position, PfBasePostListAdapter.PostListViewHolder holder) {
        // Hides the standard top panel and title and shows the horoscope header. The header title
        // appears only on the first row.
        super.bindPostItem(post, position, holder);
        holder.root.findViewById(AppResources.id.post_top_panel).setVisibility(View.GONE);
        holder.root.findViewById(AppResources.id.post_title).setVisibility(View.GONE);
        holder.root.findViewById(AppResources.id.post_horoscope_header).setVisibility(View.VISIBLE);
        if (position == 0) {
            holder.root.findViewById(AppResources.id.post_horoscope_header_title).setVisibility(View.VISIBLE);
        } else {
            holder.root.findViewById(AppResources.id.post_horoscope_header_title).setVisibility(View.GONE);
        }

        // The row position counts months back from today. For example, in March, position 2 gives
        // "JAN". Once the month falls in an earlier year, the second pattern appends a two-digit
        // year after the month.
        final Calendar cal = Calendar.getInstance();
        final int currentYear = cal.get(Calendar.YEAR);

        cal.add(Calendar.MONTH, -position);
        // Both patterns use Locale.US and upper-casing, so month names appear as English capitals
        // whatever the device locale is.
        String displayDate = cal.get(Calendar.YEAR) == currentYear ? new SimpleDateFormat("MMM", Locale.US).format(cal.getTime()).toUpperCase(Locale.US) : new SimpleDateFormat("MMM yy", Locale.US).format(cal.getTime()).toUpperCase(Locale.US);
        ((TextView) holder.root.findViewById(AppResources.id.post_horoscope_header_index)).setText(displayDate);
    }

    @Override
    protected NetworkCommon.PageResult<Post> fetchPosts(int offset, int size, boolean needReload) {
        NetworkCommon.PageResult<Post> postList = null;
        Long userId = AccountManager.getUserId();
        // Copied to a local, so one fetch uses a single index even if setSelectedIndex is called
        // meanwhile.
        final int index = selectedIndex;
        if (index >= 0 && index < HoroscopeUtils.SIGNS.length) {
            postList = new NetworkCommon.PageResult<>();
            postList.results = new ArrayList<>();
            // Requests the Monthly data item for this user with offset and size passed straight
            // through.
            NetworkPost.HoroscopeListResult horoscopeTagPage = fetchMonthlyPosts(offset, size, "Monthly", userId);
            if (horoscopeTagPage == null) {
                return null;
            }
            if (!CollectionUtils.isNullOrEmpty(horoscopeTagPage.results)) {
                // Fetch the item (post) from each data_item (array) then convert it to post list
                for (ArrayList<Post> singleArray : horoscopeTagPage.results) {
                    if (singleArray != null && index < singleArray.size()) {
                        Post post = singleArray.get(index);
                        postList.results.add(post);
                    }
                }
            }
        }
        return postList;
    }

    /**
     * Blocks on listHoroscopePosts for the current time and passes the result through the base
     * class's createPromisedTask for this activity. Interruption, failure or cancellation is
     * printed and yields null.
     */
    private NetworkPost.HoroscopeListResult fetchMonthlyPosts(int offset,
                                              int size,
                                              String dataItem,
                                              Long userId) {
        NetworkPost.HoroscopeListResult horoscopeTagPage = null;
        try {
            horoscopeTagPage = NetworkPost
                    .listHoroscopePosts(offset, size, dataItem, System.currentTimeMillis(), userId, false)
                    .then(createPromisedTask(parentActivity))
                    .get();
        } catch (CancellationException | InterruptedException | ExecutionException ie) {
            ie.printStackTrace();
        }

        return horoscopeTagPage;
    }

    /**
     * Removes the cache entry keyed by the init response's listHoroscope value. It does nothing
     * while the init response, its post section, or that field is missing.
     */
    public void clearHoroscopeCache() {
        if (NetworkManager.initResponse != null && NetworkManager.initResponse.post != null && NetworkManager.initResponse.post.listHoroscope != null) {
            CacheDatabase.getInstance().remove(NetworkManager.initResponse.post.listHoroscope);
        }
    }
}
