// Stand-in for the Umeng share SDK's WeChat callback screen (the app's wxapi.WXEntryActivity
// extends it). No WeChat share happens in the stand-in, so there is never a result to take: the
// screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
