// Stand-in for the WeChat OpenSDK's response type (com.tencent.mm.opensdk), which is not served:
// the outcome WeChat hands back to the app's entry activity.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
