package com.torletro.beautycircle.utility.doserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.pf.common.utility.FetchRequest;
import com.renvivel.model.network.account.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class BrandCallUtilityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private static FetchRequest await(final ListenableFuture<FetchRequest> call) throws Exception {
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.isDone();
            }
        });
        return call.get();
    }

    @Test
    public void callUrlCarriesTheAdvisorAndBrand() throws Exception {
        UserInfo advisor = new UserInfo();
        advisor.id = 21;
        advisor.displayName = "Dee";
        advisor.avatarUrl = Uri.parse("http://127.0.0.1/21.png");
        assertEquals("ymk://action_consult/brand_call_from_bc_ba?BAId=21&BAName=Dee&BAAvatar=http%3A%2F%2F127.0.0.1%2F21.png"
                + "&PreviousPage=Live&BrandId=9001&BAIsActive=true&FeePerMin=30",
                await(BrandCallUtility.callBrand(advisor, "Live")).buildUrl());
    }

    @Test
    public void noAdvisorFailsAndAnUnknownBrandMakesTheAdvisorInactive() throws Exception {
        try {
            await(BrandCallUtility.callBrand(7, null, null, null));
            fail();
        } catch (ExecutionException e) {
            assertEquals("User is not a BA!", e.getCause().getMessage());
        }
        assertTrue(BrandCallUtility.callBrand(null, "Live").isDone());

        JsonObject advisor = new JsonObject();
        advisor.addProperty("brandId", 9999);
        advisor.addProperty("isActive", true);
        rule.server.advisors.put(22L, advisor);
        assertEquals("ymk://action_consult/brand_call_from_bc_ba?BAId=22&BrandId=9999&BAIsActive=false",
                await(BrandCallUtility.callBrand(22, "", null, "")).buildUrl());
    }
}
