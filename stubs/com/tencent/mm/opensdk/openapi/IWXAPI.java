// Stand-in for the WeChat OpenSDK's API (com.tencent.mm.opensdk), which is not served.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
