/*
 * Lists the coupons of one coupon group. The group id and the group's info JSON are read from the
 * arguments Bundle on every page load. Each response also carries extra info (ticket background,
 * header banner, HTML detail), which is kept in extraInfo and pushed to the header and footer
 * views through the UI thread. A tapped coupon is reported to the selection listener and marked
 * selected, and selectedView tracks the one marked row so that the previous row is cleared first.
 * setHeaderView and setFooterView must be called before pages load for those updates to show.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter.BaseItemAdapter.BaseViewHolder;
import com.torletro.beautycircle.controller.clflurry.CouponEvent;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.model.network.NetworkCommon;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.pf.common.AppContext;
import com.renvivel.model.Model;

import java.util.Locale;

import w.PfImageView;

public class CouponExchangeAdapter extends PfPagingArrayAdapter<CreditEx.ListCouponDetailResponse.Coupon, CouponExchangeAdapter.CouponViewHolder> {

    /**
     * couponGroupId is filled in by loadPage and stays -1 when the Bundle lacks the key. It is
     * also the group id sent in every coupon show event.
     */
    private long couponGroupId;
    private final Activity activity;
    /**
     * extraInfo is replaced on each successful page load. bindCoupon, updateHeader and
     * updateFooter read it and skip their extra-info work while it is null.
     */
    private CreditEx.ListCouponDetailResponse.CouponExtraInfo extraInfo;
    private final Bundle arguments;
    private final PagingListener footerCallback;
    private View headerView;
    private View footerView;
    /**
     * selectedView is the row view most recently marked selected. Both click paths clear it before
     * marking the new row.
     */
    private View selectedView;
    private OnCouponSelectedListener selectionListener;
    private final String source;

    public interface OnCouponSelectedListener {
        void onCouponSelected(CreditEx.ListCouponDetailResponse.Coupon item);
    }

    public static class FooterViewHolder extends BaseViewHolder {
        PostContentTextView detailText;

        FooterViewHolder(View view) {
            super(view);
            detailText = (PostContentTextView) view.findViewById(R.id.footer_detail_text);
        }
    }

    public static class CouponViewHolder extends BaseViewHolder {
        TextView discountText;
        TextView amountText;
        PfImageView background;

        CouponViewHolder(View view) {
            super(view);
            discountText = (TextView) view.findViewById(R.id.coupon_discount);
            amountText = (TextView) view.findViewById(R.id.coupon_exchange_amount);
            background = (PfImageView) view.findViewById(R.id.coupon_background);
        }
    }

    public CouponExchangeAdapter(Activity activity, Bundle arguments, ViewGroup parentView, PagingListener footerCallback, boolean autoRefresh, String source) {
        super(activity, parentView, R.layout.daltarex_unit_coupon_ticket, 20, CouponExchangeAdapter.class.getName(), footerCallback, autoRefresh);
        this.activity = activity;
        this.arguments = arguments;
        this.footerCallback = footerCallback;
        this.source = source;
    }

    /**
     * The header must contain the promote_coin_icon_value and promote_coin_icon_image views, or
     * findViewById returns null and this throws.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        //hide coin icon and label
        this.headerView.findViewById(R.id.promote_coin_icon_value).setVisibility(View.GONE);
        this.headerView.findViewById(R.id.promote_coin_icon_image).setVisibility(View.GONE);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setSelectionListener(OnCouponSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // View type -201 gets the coupon-exchange footer layout, and any other type gets a coupon
        // ticket. footerCallback is told about the footer view as soon as it is inflated, so it
        // must not be null when a footer is created.
        if (viewType == -201) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bc_view_footer_coupon_exchange, parent, false);
            footerCallback.onFooterViewCreated(v);
            holder = new FooterViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.daltarex_unit_coupon_ticket, parent, false);
            holder = new CouponViewHolder(v);
        }
        return holder;
    }


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    protected void onItemClick(CreditEx.ListCouponDetailResponse.Coupon model) {
        this.onCouponClick((CreditEx.ListCouponDetailResponse.Coupon) model);
    }

    @Override
    protected void onItemShown(CreditEx.ListCouponDetailResponse.Coupon model) {
        this.onCouponBound((CreditEx.ListCouponDetailResponse.Coupon) model);
    }

    protected void onCouponBound(final CreditEx.ListCouponDetailResponse.Coupon item) {

    }

    /**
     * Override here for handling item click
     *
     * @param item The clicked item
     */
    protected void onCouponClick(final CreditEx.ListCouponDetailResponse.Coupon item) {
        // The listener is told before the selection changes, so it sees the new coupon while the
        // old row is still marked.
        if (selectionListener != null) {
            selectionListener.onCouponSelected(item);
        }
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        // The adapter index is turned into a child index of the list by subtracting the first
        // visible position. For example, item 12 with position 10 first on screen is child 2. An
        // off-screen item gives null, and then selectedView keeps its old, now deselected, row.
        View view = parentView.getChildAt(indexOfItem(item) - getFirstVisiblePosition2());
        if (view != null) {
            view.setSelected(true);
            selectedView = view;
        }
    }

    @Override
    protected void bindItem(CreditEx.ListCouponDetailResponse.Coupon item, int position, CouponViewHolder holder) {
        bindCoupon((CreditEx.ListCouponDetailResponse.Coupon) item, position, holder);
    }

    /**
     * Bind view according to the item data
     *
     * @param item The item to bind
     */
    protected void bindCoupon(final CreditEx.ListCouponDetailResponse.Coupon item, int position, BaseViewHolder holder) {
        final CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
        // The coupon is read from items at this position, not taken from the item argument, and
        // each use below that is not the show event relies on it.
        final CreditEx.ListCouponDetailResponse.Coupon coupon = items.get(position);
        final CreditEx.ListCouponDetailResponse.CouponInfo couponInfo = Model.parse(CreditEx.ListCouponDetailResponse.CouponInfo.class, coupon.info);
        if (couponInfo != null) {
            // Locale.ENGLISH keeps ASCII digits whatever the device locale, so an amount of 150
            // always shows as "150".
            String amount = String.format(Locale.ENGLISH, "%d", coupon.amount);
            couponViewHolder.discountText.setText(couponInfo.discount);
            couponViewHolder.amountText.setText(amount);
            // This per-row listener repeats the steps of onCouponClick but marks the tapped view
            // directly, with no position lookup.
            couponViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        selectionListener.onCouponSelected(coupon);
                    }
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    v.setSelected(true);
                    selectedView = v;
                }
            });
        } else {
            // Clearing the text and the listener stops a recycled row from showing, or reacting
            // as, the coupon it held before.
            couponViewHolder.discountText.setText("");
            couponViewHolder.amountText.setText("");
            couponViewHolder.itemView.setOnClickListener(null);
        }
        if (extraInfo != null) {
            // The background comes from extraInfo, so it stays unset until a page has loaded
            // successfully.
            couponViewHolder.background.setImageURI(Uri.parse(extraInfo.background));
        }
        // The show event uses the item argument's id together with the current group id and the
        // source.
        new CouponEvent("couponshow", String.valueOf(item.id), String.valueOf(this.couponGroupId), this.source);
    }


    @Override
    protected NetworkCommon.PageResult<CreditEx.ListCouponDetailResponse.Coupon> loadPage(int offset, int limit, boolean refresh) {

        NetworkCommon.PageResult<CreditEx.ListCouponDetailResponse.Coupon> result = null;
        // With no arguments, or no group id (-1), no request is made and the page is null.
        if (arguments != null) {
            couponGroupId = arguments.getLong("COUPON_GROUP_ID", -1L);
            String relatedInfo = arguments.getString("COUPON_GROUP_INFO", null);
            CreditEx.ListCoinGroupResponse.Info groupInfo = null;
            if (relatedInfo != null) {
                // The group info is parsed again on every page load and only feeds the header.
                groupInfo = Model.parse(CreditEx.ListCoinGroupResponse.Info.class, relatedInfo);
            }

            if (couponGroupId != -1L) {
                try {
                    String locale = AccountManager.getLocale();
                    CreditEx.ListCouponDetailResponse response = NetworkCredit.listCouponDetails(couponGroupId, locale, offset, limit)
                            .get();
                    // The header and footer are refreshed on every page load, not only the first,
                    // once extraInfo has been replaced.
                    extraInfo = Model.parse(CreditEx.ListCouponDetailResponse.CouponExtraInfo.class, response.extraInfo);
                    updateHeader(groupInfo);
                    updateFooter();
                    result = response.toPageResult();
                } catch (Exception e) {
                    // On any failure the stack trace is printed and the page stays null. extraInfo
                    // and the header may already be updated if the exception came after those
                    // steps.
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    private void updateHeader(final CreditEx.ListCoinGroupResponse.Info groupInfo) {
        // View changes are posted to the UI thread because Android views may only be changed
        // there.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (headerView != null) {
                    final PfImageView promoteIcon = (PfImageView) headerView.findViewById(R.id.promote_icon);
                    final TextView promoteTitle = (TextView) headerView.findViewById(R.id.promote_title);
                    final TextView promoteDescription = (TextView) headerView.findViewById(R.id.promote_description);
                    final PfImageView headerBanner = (PfImageView) headerView.findViewById(R.id.coupon_exchange_header_banner);
                    // The icon, title and description change only when group info parsed, and the
                    // banner only when extraInfo is present. Each part is applied independently.
                    if (groupInfo != null) {
                        promoteIcon.setImageURI(groupInfo.thumbnail);
                        promoteTitle.setText(groupInfo.title);
                        promoteDescription.setText(groupInfo.description);
                    }
                    if (extraInfo != null) {
                        headerBanner.setImageURI(Uri.parse(extraInfo.banner));
                    }
                }
            }
        });
    }

    private void updateFooter() {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the footer view and extraInfo must be present. The detail string is
                // rendered as HTML through Html.fromHtml.
                if (footerView != null && extraInfo != null) {
                    final PostContentTextView textView = (PostContentTextView) footerView.findViewById(R.id.footer_detail_text);
                    textView.setText(Html.fromHtml(extraInfo.detail));
                }
            }
        });
    }
}
