/*
 * Pages through the account's coin activity log for one history type ("use" or "earn" are the
 * values the code checks). It uses a server cursor, not the offset. loadPage sends the account
 * token, the type and nextCursor, keeps the returned cursor, and rebuilds groupsById from the
 * response's groups so that rows can take their title from their group. nextCursor is "" before
 * the first page and null after the last page. refresh resets it, so a refresh reloads from the
 * start. bindLog negates and colours the amount for "use" and shows an expiry date only for
 * "earn".
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter.BaseViewHolder;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.AppContext;
import com.pf.common.utility.ResourceUtils;
import com.renvivel.model.Model;

import java.util.Locale;

public class LiveCoinHistoryAdapter extends PfPagingArrayAdapter<CreditEx.ListActivityLogResponse.ActivityLog, LiveCoinHistoryAdapter.ViewHolder> {
    private final Activity activity;

    private String historyType;
    /**
     * nextCursor has three states: "" asks for the first page, a server value asks for the next
     * page, and null means no more pages.
     */
    private String nextCursor = "";
    /**
     * Maps a group id to its group for the most recently loaded page only, because each load
     * clears it first.
     */
    private final LongSparseArray<CreditEx.ListActivityLogResponse.ActivityLogGroup> groupsById =
            new LongSparseArray<>();

    public LiveCoinHistoryAdapter(Context context, ViewGroup parentView, PagingListener footerCallback, boolean autoRefresh, String historyType) {
        super(context, parentView, R.layout.daltarex_unit_coin_history, 20, LiveCoinHistoryAdapter.class.getName(), footerCallback, autoRefresh);
        activity = (Activity) context;
        this.historyType = historyType;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    protected void onItemShown(CreditEx.ListActivityLogResponse.ActivityLog model) {
        this.onLogShown((CreditEx.ListActivityLogResponse.ActivityLog) model);
    }


    @Override
    protected void onItemClick(CreditEx.ListActivityLogResponse.ActivityLog model) {
        this.onLogClick((CreditEx.ListActivityLogResponse.ActivityLog) model);
    }

    protected void onLogShown(final CreditEx.ListActivityLogResponse.ActivityLog item) {

    }

    /**
     * Override here for handling item click
     *
     * @param item The clicked item
     */
    protected void onLogClick(final CreditEx.ListActivityLogResponse.ActivityLog item) {

    }

    @Override
    protected void bindItem(CreditEx.ListActivityLogResponse.ActivityLog item, int position, ViewHolder holder) {
        bindLog((CreditEx.ListActivityLogResponse.ActivityLog) item, position, (ViewHolder) holder);
    }

    /**
     * Bind view according to the item data
     *
     * @param item The item to bind
     */
    protected void bindLog(final CreditEx.ListActivityLogResponse.ActivityLog item, int position, ViewHolder holder) {
        final CreditEx.ListActivityLogResponse.RedeemLogInfo redeemInfo = Model.parse(CreditEx.ListActivityLogResponse.RedeemLogInfo.class, item.info);
        CreditEx.ListActivityLogResponse.ActivityLogGroup group = groupsById.get(item.groupId);
        // The title is set only when the row's group is in the map and has a subtitle. Otherwise
        // the view keeps its previous text.
        if (group != null && group.subTitle != null) {
            holder.titleText.setText(group.subTitle);
        }
        if (redeemInfo != null) {
            // For "use" the amount is shown negative: 30 becomes -30. Any other type shows it as
            // is.
            Long amount = historyType.equals("use") ? 0 - redeemInfo.amount : redeemInfo.amount;
            String amountText = String.format(Locale.ENGLISH, "%d", amount);
            holder.amountText.setText(amountText);
            // "use" rows get the app's main style colour, and all other rows get black.
            int color = historyType.equals("use") ? R.color.bc_color_app_main_style : R.color.bc_color_black;
            holder.amountText.setTextColor(ResourceUtils.getColor2(color));
            if (item.timestamp != null) {
                String dealTimeText = DateUtils.formatDateTime(AppContext.getContext(), item.timestamp, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
                holder.dealTimeText.setText(dealTimeText);
            }

            // The expiry line is filled only for "earn" rows with an expire time. In every other
            // case it is cleared, so a recycled row shows no stale date.
            if (redeemInfo.expire != null && historyType.equals("earn")) {
                String validDateText = DateUtils.formatDateTime(AppContext.getContext(), redeemInfo.expire, DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                validDateText = String.format(ResourceUtils.getString2(R.string.bc_live_coin_valid_date), validDateText);
                holder.validDateText.setText(validDateText);
            } else {
                holder.validDateText.setText("");
            }
        }
    }

    @Override
    protected NetworkCommon.PageResult<CreditEx.ListActivityLogResponse.ActivityLog> loadPage(int offset, int limit, boolean refresh) {
        NetworkCommon.PageResult<CreditEx.ListActivityLogResponse.ActivityLog> result = null;
        // Once the last page has been seen, no request is made and the page is null.
        if (nextCursor == null) {
            return result;
        }
        try {
            String token = AccountManager.getAccountToken();
            // offset is ignored and nextCursor decides which page comes back. limit still sets its
            // size.
            CreditEx.ListActivityLogResponse response = NetworkCredit.listActivityLogs(
                    token,
                    historyType,
                    nextCursor,
                    limit)
                    .get();
            nextCursor = response.next;
            Iterable<CreditEx.ListActivityLogResponse.ActivityLogGroup> usageGroups = response.groups;

            // Any exception, including a null groups list reaching the loop, is caught below and
            // makes the page null.
            groupsById.clear();
            for (CreditEx.ListActivityLogResponse.ActivityLogGroup group : usageGroups) {
                groupsById.put(group.groupId, group);
            }
            result = response.toPageResult();
            // On the last page the total is fixed at the rows already held plus this page. For
            // example, 40 loaded plus 7 new gives 47.
            if (nextCursor == null) {
                //it will stop loading more
                result.totalSize = items.size() + result.results.size();
            }
        } catch (Exception ignore) {
            result = null;
        }
        return result;
    }

    /**
     * Only the stored type changes. The next page request and the next bind use it, but nextCursor
     * and loaded rows are not reset here.
     */
    public void setHistoryType(String historyType) {
        this.historyType = historyType;
    }

    @Override
    public void refresh() {
        // The cursor is reset before super.refresh so that the reload starts from the first page
        // rather than from the end marker.
        nextCursor = "";
        super.refresh();
    }

    public static class ViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView amountText;
        TextView validDateText;
        TextView dealTimeText;

        public ViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.coin_history_title);
            amountText = (TextView) view.findViewById(R.id.coin_history_amount);
            validDateText = (TextView) view.findViewById(R.id.coin_history_valid_date);
            dealTimeText = (TextView) view.findViewById(R.id.coin_history_deal_time);
        }
    }
}
