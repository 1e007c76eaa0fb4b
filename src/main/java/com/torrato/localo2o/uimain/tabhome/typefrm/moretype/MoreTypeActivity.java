/*
 * Shows the goods categories fetched from the server in a list, with a footer row that opens the
 * search screen. onCreate binds the views and listeners, then starts the request. The request
 * callback shows a loading bar when it starts and hides it on success or failure. On success it
 * takes the first returned entry out as a separate entry kept for the footer, and hands the
 * remaining entries to the list adapter.
 */
package com.torrato.localo2o.uimain.tabhome.typefrm.moretype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.TypeMoreListViewAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsClassModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.search.SearchHome;

import java.util.ArrayList;

/**
 * @todo 全部分类
 */
public class MoreTypeActivity extends Activity {
	/* ＵＩ控件 */
	private ListView mTypeMoreListView;
	private RelativeLayout mLoadingBar;
	private ImageButton mBack;
	/* 数据集 */
	private GoodsClassModel mAllClasses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_type_more);

		initWidget();
		initEvent();
		// Runs after initWidget so that the callbacks find mLoadingBar and the list view already
		// bound.
		requestClassesDatas();
	}

	private void initWidget() {
		mTypeMoreListView = (ListView) findViewById(R.id.lv_type_more);
		mLoadingBar = (RelativeLayout) findViewById(R.id.LocatingIndicator);
		mBack = (ImageButton) findViewById(R.id.ib_type_back);

		confListview();
	}

	private void confListview() {
		View mFootView = View.inflate(this, R.layout.tht_item_all_type, null);
		// The footer is added here, before any adapter exists; setAdapter is called only later, in
		// the success callback.
		mTypeMoreListView.addFooterView(mFootView);
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2SearchHome();
			}
		});
	}

	private void initEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onLoading() {
		mLoadingBar.setVisibility(View.VISIBLE);
	}

	private void onLoaded() {
		mLoadingBar.setVisibility(View.GONE);
	}

	private void requestClassesDatas() {
		GoodsClassModel mGoodsClassModel = new GoodsClassModel();
		mGoodsClassModel.getAllClasses(new BaseModel.BaseModelIB() {
			@SuppressWarnings("unchecked")
			@Override
			public void successful(Object o) {
				onLoaded();
				ArrayList<GoodsClassModel> mGc1 = (ArrayList<GoodsClassModel>) o;
				// remove(0) returns the first entry and drops it from the list, so the adapter
				// gets only the later entries; a reply of four entries gives three rows.
				mAllClasses = mGc1.remove(0);
				mTypeMoreListView.setAdapter(new TypeMoreListViewAdapter(mGc1, 1, MoreTypeActivity.this));
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				onLoaded();
				ThtFunctions.ShowToastAtCenter("获取失败！");
			}

			@Override
			public void StartOp() {
				onLoading();
			}
		});
	}

	private void jump2SearchHome() {
		Intent intent = new Intent(this, SearchHome.class);
		// The entry kept from the reply is passed to SearchHome as JSON under the key GcmJson;
		// finish() then closes this screen, so going back skips it.
		intent.putExtra("GcmJson", mAllClasses.toJson());
		startActivity(intent);
		finish();
	}
}
