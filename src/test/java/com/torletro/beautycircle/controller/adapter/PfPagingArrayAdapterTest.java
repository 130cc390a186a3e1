package com.torletro.beautycircle.controller.adapter;

import static com.torletro.beautycircle.controller.adapter.CoinScreensTest.row;
import static com.torletro.beautycircle.controller.adapter.CoinScreensTest.text;
import static com.torletro.beautycircle.controller.adapter.CoinScreensTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.HoroscopePostListActivity;
import com.torletro.beautycircle.controller.activity.LookSalonActivity;
import com.torletro.beautycircle.model.Post;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.ServerRule;
import ycl.livecore.model.network.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class PfPagingArrayAdapterTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private static Post post(long id) {
        Post post = new Post();
        post.postId = id;
        post.title = "Post " + id;
        return post;
    }

    private static void unreachable() {
        System.setProperty("beautycircle.server", "http://127.0.0.1:1");
        NetworkManager.reset();
    }

    @Test
    public void pagesRefreshInsertRemoveAndTheIdListCache() throws Exception {
        for (int i = 0; i < 25; i++) {
            rule.server.addPost(400 + i, 14, "Look " + i, "YMK");
        }
        LookSalonActivity activity = Robolectric.setupActivity(LookSalonActivity.class);
        row(activity, 20, 19);
        assertEquals("My first look", text(row(activity, 28, 27), R.id.post_title));
        assertEquals(2, rule.server.hits("/post/listPost"));

        LookSalonPostListAdapter looks = (LookSalonPostListAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        looks.insertItem(post(999), 0);
        looks.insertItem(post(999), 1);
        assertEquals(29, looks.getItemCount());
        looks.removeById(999L);
        looks.removeById(998L);
        assertEquals(28, looks.getItemCount());
        assertEquals("Look 24", looks.getItemAt(0).title);

        rule.server.posts.remove(0);
        looks.refresh();
        waitForText(activity, 0, R.id.post_title, "Look 23");

        unreachable();
        LookSalonActivity offline = Robolectric.setupActivity(LookSalonActivity.class);
        assertEquals("Look 23", text(row(offline, 20, 0), R.id.post_title));
        assertEquals("Look 4", text(row(offline, 20, 19), R.id.post_title));
    }

    @Test
    public void duplicatesAreDroppedAndADisabledListRefreshesWhenEnabled() throws Exception {
        LookSalonActivity activity = Robolectric.setupActivity(LookSalonActivity.class);
        row(activity, 3, 0);
        LookSalonPostListAdapter looks = (LookSalonPostListAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        looks.addItem(new Post());
        looks.addItem(post(301));
        looks.appendItems(java.util.Arrays.asList(post(500), post(500), post(304)));
        assertEquals(4, looks.getItemCount());
        assertEquals("Post 500", looks.getItemAt(3).title);

        looks.setEnabled(false);
        looks.refresh();
        assertEquals(1, rule.server.hits("/post/listPost"));
        looks.setEnabled(true);
        row(activity, 3, 0);
        assertEquals(2, rule.server.hits("/post/listPost"));

        final View[] footer = new View[1];
        looks.listener = new PagingListenerStub() {
            @Override
            public void onFooterViewCreated(View view) {
                footer[0] = view;
            }
        };
        looks.setFooterLayout(R.layout.bc_view_pf_item_ad);
        looks.notifyDataSetChanged();
        row(activity, 4, 3);
        assertEquals(-201, looks.getItemViewType(3));
        assertSame(footer[0], ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(3).itemView);
    }

    @Test
    public void aFailedFirstPageWithNoCacheSaysSo() throws Exception {
        unreachable();
        LookSalonActivity activity = Robolectric.setupActivity(LookSalonActivity.class);
        final TextView empty = (TextView) activity.findViewById(R.id.list_empty);
        ServerRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Could not load the list", empty.getText().toString());
        assertFalse(activity.findViewById(R.id.list_loading).getVisibility() == View.VISIBLE);
        assertTrue(((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() == 0);

        HoroscopePostListActivity horoscope = Robolectric.setupActivity(HoroscopePostListActivity.class);
        final TextView failed = (TextView) horoscope.findViewById(R.id.list_empty);
        ServerRule.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals("Could not load the list", failed.getText().toString());
    }

    /** A listener that takes no notice. */
    static class PagingListenerStub implements PagingListener {
        public void showLoading(boolean show) {
        }

        public void onLoadStarted() {
        }

        public void onLoadFinished() {
        }

        public void onTotalSize(int totalSize) {
        }

        public void onFirstPageResult(boolean isEmpty, boolean failed) {
        }

        public void onFooterViewCreated(View footer) {
        }
    }
}
