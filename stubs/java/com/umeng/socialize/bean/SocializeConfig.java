// Stand-in for the Umeng share SDK's settings. No platform sign-in (SSO) is set up, so there is no
// SSO handler for any request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
