package com.renvivel.beautycircle.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import com.torletro.beautycircle.utility.WeChatUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @After
    public void tearDown() {
        WeChatUtils.eventHandler = null;
    }

    private static Activity start(Class<? extends Activity> type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("errCode", -2).putExtra("errStr", "cancel");
        return Robolectric.buildActivity(type, intent).create().get();
    }

    @Test
    public void eachEntryActivityHandsWeChatsAnswerToTheHandlerAndFinishes() {
        List<String> answers = new ArrayList<>();
        WeChatUtils.eventHandler = resp -> answers.add(resp.errCode + " " + resp.errStr);
        for (Class<? extends Activity> type : Arrays.asList(WXEntryActivity.class,
                com.renvivel.ycn.wxapi.WXEntryActivity.class, com.renvivel.ycv.wxapi.WXEntryActivity.class)) {
            assertTrue(start(type).isFinishing());
        }
        assertEquals(Arrays.asList("-2 cancel", "-2 cancel", "-2 cancel"), answers);

        WeChatUtils.eventHandler = null;
        assertTrue(start(WXEntryActivity.class).isFinishing());
        assertEquals(3, answers.size());
    }
}
