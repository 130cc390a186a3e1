package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.Credit;
import com.torletro.beautycircle.model.network.NetworkCommon;

import java.util.ArrayList;

/**
 * Pages of the credit service: coin groups, the coupons of a group, activity logs and redeem logs.
 * The info fields hold JSON text that the list screens parse with the nested Info types.
 */
public class CreditEx {

    public static class ListCoinGroupResponse extends Model {
        public Integer totalSize;
        public ArrayList<CoinGroup> results;

        public NetworkCommon.PageResult<CoinGroup> toPageResult() {
            NetworkCommon.PageResult<CoinGroup> page = new NetworkCommon.PageResult<>();
            page.totalSize = totalSize;
            page.results = results;
            return page;
        }

        public static class CoinGroup extends Model {
            public long id;
            public String info;

            @Override
            public Long getId() {
                return id;
            }
        }

        public static class Info extends Model {
            public Uri thumbnail;
            public String title;
            public String description;
            public String amount;
        }
    }

    public static class ListCouponDetailResponse extends Model {
        public Integer totalSize;
        public ArrayList<Coupon> results;
        public String extraInfo;

        public NetworkCommon.PageResult<Coupon> toPageResult() {
            NetworkCommon.PageResult<Coupon> page = new NetworkCommon.PageResult<>();
            page.totalSize = totalSize;
            page.results = results;
            return page;
        }

        public static class Coupon extends Model {
            public long id;
            public String info;
            public long amount;

            @Override
            public Long getId() {
                return id;
            }
        }

        public static class CouponInfo extends Model {
            public String discount;
        }

        public static class CouponExtraInfo extends Model {
            public String background;
            public String banner;
            public String detail;
        }
    }

    public static class ListActivityLogResponse extends Model {
        public String next;
        public ArrayList<ActivityLogGroup> groups;
        public ArrayList<ActivityLog> results;

        public NetworkCommon.PageResult<ActivityLog> toPageResult() {
            NetworkCommon.PageResult<ActivityLog> page = new NetworkCommon.PageResult<>();
            page.results = results;
            return page;
        }

        public static class ActivityLog extends Model {
            public long id;
            public long groupId;
            public String info;
            public Long timestamp;

            @Override
            public Long getId() {
                return id;
            }
        }

        public static class ActivityLogGroup extends Model {
            public long groupId;
            public String subTitle;
        }

        public static class RedeemLogInfo extends Model {
            public Long amount;
            public Long expire;
        }
    }

    public static class ListRedeemLogResponse extends Model {
        public String next;
        public ArrayList<Credit.RedeemLog> results;
    }
}
