/*
 * Shows the member rules page in a WebView, with a back button that finishes the activity.
 * InitWidget must run first, because it finds the WebView and applies its settings. InitEvent then
 * loads the address returned by DatasStore.getVipRule() into that configured view.
 */
package com.torrato.localo2o.uimain.tabsetting.rule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;

/**
 * 会员规则
 */
public class VipRuleActivity extends Activity {
    private WebView mWebView;
    private ImageButton mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_setting_viprule_activity);
        InitWidget();
        InitEvent();
    }


    private void InitWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mWebView = (WebView) findViewById(R.id.wb_viprule);

        confWebView();
    }

    private void confWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // Scripts are allowed, and zoom works by pinch only because the on-screen zoom buttons are
        // hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDefaultTextEncodingName("utf-8");
        // No app cache is used and the cache mode is LOAD_NO_CACHE, so each visit fetches the
        // current rules text.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Setting a WebViewClient makes links followed inside the page stay in this view.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setBackgroundResource(R.color.theme_bg);
    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.loadUrl(DatasStore.getVipRule());
    }
}
