package com.renvivel.ycn.wxapi;

/**
 * Adds nothing; all behavior is inherited from the beautycircle WXEntryActivity.
 */
public class WXEntryActivity extends com.renvivel.beautycircle.wxapi.WXEntryActivity
{
    // Do nothing. No override BTW
}
