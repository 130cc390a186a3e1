package com.torletro.beautycircle.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivel.model.Model;
import com.renvivel.model.network.account.Credit;
import com.torletro.beautycircle.model.CreditEx;
import com.torletro.beautycircle.utility.SignatureUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import replacement.ServerRule;
import ycl.livecore.model.network.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkCreditTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void creditsCouponsAndLogs() throws Exception {
        assertEquals(2, NetworkCredit.fetchCreditTypes("PayType", 7L, "token-7").get().payTypes.size());
        CreditEx.ListCoinGroupResponse groups = NetworkCredit.listCoinGroups("Coupon", "en_US", 0, 2).get();
        assertEquals(3, (int) groups.totalSize);
        assertEquals("Coupon group 2", Model.parse(CreditEx.ListCoinGroupResponse.Info.class, groups.results.get(1).info).title);
        CreditEx.ListCouponDetailResponse coupons = NetworkCredit.listCouponDetails(1L, "en_US", 0, 20).get();
        assertEquals(3, coupons.toPageResult().results.size());
        assertTrue(Model.parse(CreditEx.ListCouponDetailResponse.CouponExtraInfo.class, coupons.extraInfo).detail.contains("Group 1"));

        long time = 1700000000000L;
        Credit.RedeemLog claimed = Model.parse(Credit.RedeemLog.class,
                NetworkCredit.claimRedeemCoupon("token-7", 101, 1, time, SignatureUtils.sign("101", time, 1)).get());
        assertEquals("unclaimed", claimed.status);
        assertEquals(1, NetworkCredit.listRedeemLogs("token-7", time, "", 10, null).get().results.size());
        assertEquals("claimed", NetworkCredit.claimRedeemLog("token-7", claimed.logId, time, 1).get().status);
        assertEquals(1, NetworkCredit.fetchRedeemLog("token-7", time, "").get().results.size());

        CreditEx.ListActivityLogResponse use = NetworkCredit.listActivityLogs("token-7", "use", null, 10).get();
        assertEquals(50L, (long) Model.parse(CreditEx.ListActivityLogResponse.RedeemLogInfo.class, use.results.get(0).info).amount);
        NetworkManager.begin(NetworkManager.DEFAULT).get();
        assertEquals(100, (int) NetworkCredit.getPointSystem().get().credit);
    }

    @Test
    public void campaignGroupsAreKeptForSevenDays() throws Exception {
        assertEquals("live_banner", CampaignGroupQuery.queryCampaignGroups(0, 10).get().results.get(0).name);
        assertEquals(2, (int) CampaignGroupQuery.queryCampaignGroups(0, 10).get().totalSize);
        assertEquals(1, rule.server.hits("/campaign/listGroup"));
        for (File cached : new File(RuntimeEnvironment.getApplication().getCacheDir(), "NetTask").listFiles()) {
            assertTrue(cached.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
        }
        CampaignGroupQuery.queryCampaignGroups(0, 10).get();
        assertEquals(2, rule.server.hits("/campaign/listGroup"));
    }
}
