/*
 * Shows a goods' spec page in a WebView inside a window that takes the full display width and
 * three quarters of its height, pinned to the bottom. The goods id comes from the "goods_id"
 * intent extra, and DatasStore turns it into the page URL. Links open inside the same WebView, and
 * a loading dialog covers each page load. The sure button reads the number after "goods_id=" in
 * the URL now shown and returns it to the caller with RESULT_OK.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrato.localo2o.R;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ToastUtil;

public class GoodsSpecActivity extends Activity {

	@ViewInject(R.id.wb_spec)
	private WebView webView;
	@ViewInject(R.id.btn_sure)
	private Button sure;
	
	/**
	 * Holds -1 when the intent has no "goods_id" extra; initView checks for that value before
	 * loading anything.
	 */
	private int goods_id;
	/**
	 * Reference to the outer activity, used as the Context for the loading dialog inside the
	 * anonymous WebViewClient, where this means the client.
	 */
	private GoodsSpecActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_activity_goods_spec);
		activity = GoodsSpecActivity.this;
		ViewUtils.inject(this);
		
		// initDatas must run before initView, because initView reads goods_id to choose between
		// loading the page and showing a toast.
		initDatas();
		initView();
	}
	private void initDatas() {
		goods_id = getIntent().getIntExtra("goods_id", -1);
	}
	private void initView() {
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Example: on a display 1920 pixels tall the window is 1440 pixels high, and with BOTTOM
		// gravity it fills the lower three quarters.
		p.height = (int) (d.getHeight() * 0.75); 
		p.width = d.getWidth();
		p.alpha = 1.0f;
		// Alpha 1.0 keeps this window opaque, while 0.6 is the dim level for the content behind
		// it.
		p.dimAmount = 0.6f;
		// Clearing the decor padding lets the window content span the full display width set
		// above.
		this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		this.getWindow().setAttributes(p);
		
		this.getWindow().setGravity(Gravity.BOTTOM);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			
			private LoadingProgressDialog mLoading;
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A redirect starts the page again before it finishes; the dialog already showing
				// is kept, so onPageFinished dismisses the only one.
				if (mLoading == null || !mLoading.isShowing()) {
					mLoading = new LoadingProgressDialog(activity,
							"数据加载中。。。", false);
					mLoading.show();
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if (mLoading != null && mLoading.isShowing()) {
					mLoading.dismiss();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this WebView, so getUrl in sure reports the page the user
				// reached; returning true tells the WebView that the link has been handled here.
				view.loadUrl(url);
				return true;
			}
		});
		if(goods_id != -1){
			String url = DatasStore.getSpecUrl(goods_id);
			webView.loadUrl(url);
		}else{
			ToastUtil.showToast("商品id不正确");
		}
	}
	
	@OnClick(R.id.btn_sure)
	public void sure(View view){
		// getUrl stays null until a page has started loading, for example when goods_id was -1,
		// and in that case the click does nothing.
		String url = webView.getUrl();
		if(url != null){
			int index = url.indexOf("goods_id=");
			// Takes everything after "goods_id=", which is 9 characters long; for example
			// ".../spec?goods_id=123" gives "123", and parseInt turns it into 123.
			String goods_id = url.substring(index+9, url.length());
			Intent intent = new Intent();
			intent.putExtra("goods_id", Integer.parseInt(goods_id));
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
	}
}
