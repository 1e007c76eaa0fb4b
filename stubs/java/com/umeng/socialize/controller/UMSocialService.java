// Stand-in for the Umeng share SDK's share service. openShare shows Android's own share chooser
// (ACTION_SEND, plain text) carrying the title, the text and the link of the shared picture.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private String shareContent = "";
    private UMImage shareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content == null ? "" : content;
    }

    public void setShareMedia(UMImage media) {
        shareMedia = media;
    }

    /**
     * In this stub the UMImage picture is never attached and forceLogin is ignored, whereas the
     * real Umeng service opens its own share panel and shares the image as media.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        String title = shareMedia != null ? shareMedia.getTitle() : null;
        String url = shareMedia != null ? shareMedia.getTargetUrl() : null;
        StringBuilder text = new StringBuilder(shareContent);
        if (url != null && url.length() > 0) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
