/*
 * Shows a paged vertical list of the coin groups of type "Coupon" for the account's locale, as the
 * base class's paging hooks fetch each page and bind each row. loadPage requests one page from
 * NetworkCredit, and bindCoinGroup parses each group's info JSON into the row's icon, title,
 * description and amount. A tap builds a click CoinEvent and opens the coupon exchange screen for
 * that group, but only when the activity passes LifecycleGuards. searchKey travels with every
 * event and with the exchange screen.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter.BaseViewHolder;
import com.torletro.beautycircle.controller.clflurry.CoinEvent;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.CouponRouter;
import com.pf.common.utility.LifecycleGuards;
import com.renvivel.model.Model;

import w.PfImageView;

public class CoinBalanceAdapter extends PfPagingArrayAdapter<CreditEx.ListCoinGroupResponse.CoinGroup, CoinBalanceAdapter.ViewHolder> {

    private final Activity activity;

    public CoinBalanceAdapter(Context context, ViewGroup parentView, PagingListener footerCallback, boolean autoRefresh, String searchKey) {
        super(context, parentView, R.layout.daltarex_unit_coin_promote, 20, CoinBalanceAdapter.class.getName(), footerCallback, autoRefresh);
        // The cast means the context must be an Activity, or this throws ClassCastException. The
        // activity is kept for the layout manager, the lifecycle check and opening the exchange
        // screen.
        activity = (Activity) context;
        // searchKey is not declared here; it comes from the base class. Storing it lets the click
        // event, the show event and the exchange screen all carry the same key.
        this.searchKey = searchKey;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }


    @Override
    protected void onItemShown(CreditEx.ListCoinGroupResponse.CoinGroup model) {
        // Rows that are shown go to the empty onGroupShown hook, so nothing happens unless a
        // subclass overrides it.
        this.onGroupShown((CreditEx.ListCoinGroupResponse.CoinGroup) model);
    }


    @Override
    protected void onItemClick(CreditEx.ListCoinGroupResponse.CoinGroup model) {
        this.onCouponClick((CreditEx.ListCoinGroupResponse.CoinGroup) model);
    }

    protected void onGroupShown(final CreditEx.ListCoinGroupResponse.CoinGroup item) {

    }

    /**
     * Override here for handling item click
     *
     * @param item The clicked item
     */
    protected void onCouponClick(final CreditEx.ListCoinGroupResponse.CoinGroup item) {
        // The guard comes first, so when the activity doesn't pass it no event is built and no
        // screen is opened.
        if (LifecycleGuards.forActivity(activity).evaluate()) {
            new CoinEvent("click", item.id, "coupon", searchKey);
            // The group id and the raw info JSON string are passed on, not the parsed Info object.
            CouponRouter.openCouponExchange(activity, item.id, item.info, searchKey);
        }
    }

    @Override
    protected void bindItem(CreditEx.ListCoinGroupResponse.CoinGroup item, int position, ViewHolder holder) {
        bindCoinGroup((CreditEx.ListCoinGroupResponse.CoinGroup) item, position, (ViewHolder) holder);
    }

    /**
     * Bind view according to the item data
     *
     * @param item The item to bind
     */
    protected void bindCoinGroup(final CreditEx.ListCoinGroupResponse.CoinGroup item, int position, ViewHolder holder) {
        // info is a JSON string held inside the group. When it can't be parsed, the row's views
        // are not touched, so a recycled row keeps whatever it last showed.
        final CreditEx.ListCoinGroupResponse.Info info = Model.parse(CreditEx.ListCoinGroupResponse.Info.class, item.info);
        if (info != null) {
            holder.promoteIcon.setImageURI(info.thumbnail);
            holder.promoteTitle.setText(info.title);
            holder.promoteDescription.setText(info.description);
            holder.promoteCoinValue.setText(info.amount);
        }
        // The show event is built on every bind, including when a recycled row is bound again and
        // when info failed to parse.
        new CoinEvent("groupshow", item.id, "coupon", searchKey);
    }


    @Override
    protected NetworkCommon.PageResult<CreditEx.ListCoinGroupResponse.CoinGroup> loadPage(int offset, int limit, boolean refresh) {
        // Any failure, such as the request or building the page, returns null for this page
        // instead of throwing.
        try {
            // Any exception here, or in the request or in toPageResult, lands in the catch and
            // gives a null page.
            String locale = AccountManager.getLocale();

            // offset and limit pass through unchanged. For example, offset 40 with limit 20 asks
            // for rows 40 to 59 of the "Coupon" groups in this locale.
            CreditEx.ListCoinGroupResponse response = NetworkCredit.listCoinGroups(
                    "Coupon",
                    locale,
                    offset,
                    limit)
                    .get();
            return response.toPageResult();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Finds the four row views once per inflated row, so that binding only has to set their
     * content.
     */
    public static class ViewHolder extends BaseViewHolder {
        PfImageView promoteIcon;
        TextView promoteTitle;
        TextView promoteDescription;
        TextView promoteCoinValue;

        public ViewHolder(View view) {
            super(view);
            promoteIcon = (PfImageView) view.findViewById(R.id.promote_icon);
            promoteTitle = (TextView) view.findViewById(R.id.promote_title);
            promoteDescription = (TextView) view.findViewById(R.id.promote_description);
            promoteCoinValue = (TextView) view.findViewById(R.id.promote_coin_icon_value);
        }
    }
}
