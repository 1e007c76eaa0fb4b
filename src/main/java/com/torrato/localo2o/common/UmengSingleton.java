package com.torrato.localo2o.common;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享
 * Uses the same share service ("com.umeng.share") that GoodsDetailsActivity.onActivityResult asks
 * for its SSO handler.
 */
public class UmengSingleton {

    private static UmengSingleton instance;

    public static synchronized UmengSingleton getInstance() {
        if (instance == null) {
            instance = new UmengSingleton();
        }
        return instance;
    }

    private UmengSingleton() {
    }

    /**
     * 打开分享面板
     *
     * @param text  分享的文字
     * @param url   点击分享后打开的网址
     * @param title 分享标题
     * @param img   分享图片
     */
    public void openShare(Activity activity, String text, String url, String title, UMImage img) {
        UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
        img.setTitle(title);
        img.setTargetUrl(url);
        controller.setShareContent(text);
        controller.setShareMedia(img);
        controller.openShare(activity, false);
    }
}
