/*
 * Receives intents routed by the WeChat SDK and passes them to the shared handler in WeChatUtils,
 * if one is set, using the app id stored there.
 */
package com.renvivel.beautycircle.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.torletro.beautycircle.utility.WeChatUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (WeChatUtils.eventHandler != null) {
            wxApi = WXAPIFactory.createWXAPI(this, WeChatUtils.appId, false);
            wxApi.handleIntent(getIntent(), WeChatUtils.eventHandler);
        }
        // Runs whether or not a handler was set, so the activity never stays on screen.
        finish();
    }
}
