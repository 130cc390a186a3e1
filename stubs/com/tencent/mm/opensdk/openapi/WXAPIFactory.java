// Stand-in for the WeChat OpenSDK's factory (com.tencent.mm.opensdk), which is not served. Its API
// reads the outcome that an intent to the app's entry activity carries (the int extra "errCode" and
// the string "errStr") and hands it to the handler; an intent with no extras is not WeChat's.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent != null ? intent.getExtras() : null;
                if (extras == null || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = extras.getInt("errCode");
                resp.errStr = extras.getString("errStr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
