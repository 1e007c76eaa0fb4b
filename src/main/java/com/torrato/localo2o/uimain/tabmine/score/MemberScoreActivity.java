/*
 * Shows the logged-in member's point balance and a list of point-log entries. onCreate looks up
 * the views, then requests the log for DatasStore.getCurMember().key. The result is handed to
 * ScoreListViewAdapter. A loading view covers the content until either callback swaps it for the
 * root layout. The screen depends on a current member already being set in DatasStore.
 */
package com.torrato.localo2o.uimain.tabmine.score;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.ScoreListViewAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberPointsLogModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

import java.util.ArrayList;

/**
 * 积分记录
 */
public class MemberScoreActivity extends Activity {

    private ImageButton mBack;

    /**
     * mIndicator and mRootView are swapped by hideIndicator: the loading view is hidden and the
     * content is shown.
     */
    private View mIndicator;
    private View mRootView;
    private TextView mLoadingText;
    private TextView mScoreTV;
    private ListView mScoreListView;
    private ArrayList<MemberPointsLogModel> mSoreList;
    private MemberScoreActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_score_activity);
        mActivity = this;
        InitWidget();
        InitEvent();
        // This runs after InitWidget because the callbacks use mLoadingText, mIndicator, mRootView
        // and mScoreListView.
        requestScoreList();

    }

    private void InitWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mIndicator = findViewById(R.id.LocatingIndicator);
        mRootView = findViewById(R.id.LinearLayout01);
        mLoadingText = (TextView) findViewById(R.id.tv_loading);
        mScoreTV = (TextView) findViewById(R.id.tv_own_score);
        // The balance is read once at creation; the "" + converts the number to text, and loading
        // the log does not update it.
        mScoreTV.setText("" + DatasStore.getCurMember().member_points);
        mScoreListView = (ListView) findViewById(R.id.lv_score_list);
    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestScoreList() {
        MemberPointsLogModel mModel = new MemberPointsLogModel();
        mModel.member_points_log(DatasStore.getCurMember().key, new BaseModel.BaseModelIB() {

            @Override
            public void successful(Object data) {
                hideIndicator();
                // The cast relies on member_points_log delivering an
                // ArrayList<MemberPointsLogModel> as data.
                mSoreList = (ArrayList<MemberPointsLogModel>) data;
                mScoreListView.setAdapter(new ScoreListViewAdapter(mSoreList, mActivity));
            }

            @Override
            public void failed(ResultsModel mModel) {
                // On failure the content is still revealed, leaving the list without an adapter,
                // and the server message is shown.
                hideIndicator();
                ThtFunctions.ShowToastAtCenter(mModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                // StartOp only changes the loading text; it does not make mIndicator visible.
                mLoadingText.setText("努力加载中...");
            }
        });
    }

    private void hideIndicator() {
        mIndicator.setVisibility(View.GONE);
        mRootView.setVisibility(View.VISIBLE);
    }
}
