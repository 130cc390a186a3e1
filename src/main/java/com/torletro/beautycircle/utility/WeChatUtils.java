package com.torletro.beautycircle.utility;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The app's WeChat id and the handler that the WeChat entry activities hand WeChat's answers to;
 * the entry activities only finish while no handler is set.
 */
public class WeChatUtils {
    public static String appId;
    public static IWXAPIEventHandler eventHandler;
}
