/*
 * Shows the about page in a WebView that loads the URL from DatasStore.getAbout(). onCreate
 * inflates the layout, InitWidget binds the views and configures the WebView, and InitEvent wires
 * the back button and then starts the load, so the settings are in place before the first request.
 */
package com.torrato.localo2o.uimain.tabsetting.about;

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
 * 关于我们
 */
public class AboutUsActivity extends Activity {
    private WebView mWebView;
    private ImageButton mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_setting_about_activity);
        InitWidget();
        InitEvent();
    }

    private void InitWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mWebView = (WebView) findViewById(R.id.wb_about);

        // Configuring here, before InitEvent calls loadUrl, makes the settings apply to the first
        // load.
        confWebView();
    }

    private void confWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Built-in zoom stays active for pinch gestures while the on-screen zoom buttons are
        // hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(false);
        // With the cache off and LOAD_NO_CACHE, each opening fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A WebViewClient makes links on the page load in this WebView instead of being handed to
        // another app.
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
        mWebView.loadUrl(DatasStore.getAbout());
    }
}
