/*
 * Lists the evaluations of one goods page by page. The goods arrives as JSON in the "GmJson"
 * extra; its name and star score fill the header, and its goods_id is sent with every request.
 * Pull-to-refresh sets curpage back to 1, and load-more increments it. StartOp clears the list
 * only for page 1, so a refresh replaces the rows while later pages are appended. Every response,
 * success or failure, ends the list's refresh and load-more states and hides the indicator.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.comments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.CommentListViewAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.widgets.PullListView.CustomListView;

import java.util.ArrayList;

public class GoodsCommentsActivity extends Activity {

	private ImageButton mBack;
	private CustomListView mCommentsListView;
	private TextView mGoodsNameTV;
	private TextView mScoreTV;
	private RatingBar mSoreRB;
	private GoodsModel gmGoodsModel;
	private ArrayList<GoodsModel.evaluation> mEvaluation;
	private CommentListViewAdapter mCommentAdapter;
	private View mIndicator;
	/**
	 * 1-based page number sent with each request and shared with the refresh and load-more
	 * listeners.
	 */
	private int curpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_goods_comments_activity);
		// initWidget must come first, because initData and confGoodsInfo write to the views it
		// finds.
		initWidget();
		initData();
		initEvent();
		// The first request reads gmGoodsModel.goods_id, so it relies on GmJson having been
		// present in the intent.
		requestEvaluationInfo();
	}

	private void initData() {
		String mGmJson = getIntent().getStringExtra("GmJson");
		if(mGmJson != null){
			confGoodsInfo(mGmJson);
		}
		// The adapter holds this same list, so addAll or clear on mEvaluation followed by
		// notifyDataSetChanged updates the rows.
		mEvaluation = new ArrayList<GoodsModel.evaluation>();
		mCommentAdapter = new CommentListViewAdapter(mEvaluation, this);
		mCommentsListView.setAdapter(mCommentAdapter);
	}

	private void initWidget() {
		mIndicator = findViewById(R.id.LocatingIndicator);
		mCommentsListView = (CustomListView)findViewById(R.id.lv_goods_comment);
		mGoodsNameTV = (TextView)findViewById(R.id.tv_goods_name);
		mScoreTV = (TextView)findViewById(R.id.tv_score);
		mSoreRB = (RatingBar)findViewById(R.id.rb_score);
		mBack = (ImageButton)findViewById(R.id.ib_back);
	}

	private void initEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCommentsListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, and failed steps it back.
				curpage++;
				requestEvaluationInfo();
			}
		});
		mCommentsListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				curpage = 1;
				requestEvaluationInfo();
			}
		});
	}
	
	private void confGoodsInfo(String mGmJson){
		gmGoodsModel = (GoodsModel)new GoodsModel().fromJson(mGmJson);
		mGoodsNameTV.setText(gmGoodsModel.goods_name);
		mScoreTV.setText(gmGoodsModel.evaluation_good_star+"分");
		// evaluation_good_star is a string; for example "4.5" gives the text "4.5分" and a 4.5-star
		// rating.
		mSoreRB.setRating(Float.parseFloat(gmGoodsModel.evaluation_good_star));
	}
	private void requestEvaluationInfo(){
		new GoodsModel().goods_evaluation(gmGoodsModel.goods_id, curpage, new BaseModel.BaseModelIB() {
			
			@Override
			public void successful(Object obj) {
				// Both completion calls run on every response, because the callback does not know
				// whether a refresh or a load-more started it.
				onLPullRefreshed();
				onLoadMoreDid();
				hideIndicator();
				ArrayList<GoodsModel.evaluation> mEvaList = (ArrayList<GoodsModel.evaluation>)obj;
				// An empty page appends nothing and shows a toast, and curpage keeps the value it
				// was advanced to.
				if(mEvaList.size() > 0){
					mEvaluation.addAll(mEvaList);
					mCommentAdapter.notifyDataSetChanged();
				}else{
					ThtFunctions.ShowToastAtCenter("没有数据了");
				}
			}
			
			@Override
			public void failed(ResultsModel resultsModel) {
				// A failed next page is asked for again on the next pull.
				if (curpage > 1) {
					curpage--;
				}
				onLPullRefreshed();
				onLoadMoreDid();
				hideIndicator();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}
			
			@Override
			public void StartOp() {
				// Example: a refresh while on page 3 sets curpage to 1, the rows are cleared here,
				// and then only page 1's rows are added in successful.
				if (curpage == 1) {
					mEvaluation.clear();
					mCommentAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	
	/**
	 * 隐藏指示器
	 */
	protected void hideIndicator() {
		// Hides the loading indicator once the first response arrives.
		mIndicator.setVisibility(View.GONE);
	}
	
	/**
	 * 下拉刷新完成
	 */
	private void onLPullRefreshed() {
		mCommentsListView.onRefreshComplete();
	}

	/**
	 * 上拉加载完成
	 */
	private void onLoadMoreDid() {
		mCommentsListView.onLoadMoreComplete();
	}

}
