// Stand-in for the Umeng share SDK: a platform's sign-in (SSO) handler, which takes the result of
// the platform's sign-in screen.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
