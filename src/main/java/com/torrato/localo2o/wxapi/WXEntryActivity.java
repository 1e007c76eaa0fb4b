/*
 * Empty subclass of the social library's WXCallbackActivity; all behavior is inherited.
 */
package com.torrato.localo2o.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
