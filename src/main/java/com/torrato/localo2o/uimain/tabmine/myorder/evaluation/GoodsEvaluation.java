/*
 * Shows one ordered goods item, parsed from the JSON string in the "evaluationJson" intent extra,
 * and lets the user rate it and comment on it. onCreate runs initData, InitWidget and InitEvent in
 * that order, because the widgets read mGoodsModel and the listeners need the bound views.
 * Submitting sends the member key, the order id, the star count and the text through
 * MemberOrderModel. On success it returns result code 789 to the caller and closes.
 */
package com.torrato.localo2o.uimain.tabmine.myorder.evaluation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

public class GoodsEvaluation extends Activity {

    private EditText mCommentsET;
    private ImageButton mBack;
    private RatingBar mRate;
    private Button mSubmitBtn;

    /**
     * Parsed from the intent extra and left null when the extra is absent; both InitWidget and
     * submitComments read it.
     */
    private GoodsModel mGoodsModel;

    private ImageView mGoodsImg;
    private TextView mGoodsTitleTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tht_goods_evaluations_activity);
        this.initData();
        this.InitWidget();
        this.InitEvent();
    }

    private void initData() {
        String evaluationJson = getIntent().getStringExtra("evaluationJson");
        if (evaluationJson != null) {
            mGoodsModel = (GoodsModel) new GoodsModel().fromJson(evaluationJson);
        }
    }

    private void InitWidget() {
        //商品图片
        mGoodsImg = (ImageView) findViewById(R.id.iv_goods_img);
        BitmapUtils utils = new BitmapUtils(this);
        utils.display(mGoodsImg, mGoodsModel.goods_image_url);

        //商品描述
        mGoodsTitleTV = (TextView) findViewById(R.id.tv_goods_title);
        mGoodsTitleTV.setText(mGoodsModel.goods_name);
        //back
        mBack = (ImageButton) findViewById(R.id.ib_back);
        //comments
        mCommentsET = (EditText) findViewById(R.id.et_goods_comments);
        //rate
        mRate = (RatingBar) findViewById(R.id.rb_goods_rate);
        //submit
        mSubmitBtn = (Button) findViewById(R.id.btn_submit);
    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComments();
            }
        });
    }

    /**
     * The rating bar value is cast to int, which drops the fraction: a rating of 3.5 is sent as 3.
     * The callback reports progress and the outcome through centered toasts.
     */
    private void submitComments() {
        MemberOrderModel orderModel = new MemberOrderModel();
        orderModel.member_evaluation_add(DatasStore.getCurMember().key, mGoodsModel.order_id,
                (int) mRate.getRating(), mCommentsET.getText().toString(), new BaseModel.BaseModelIB() {
                    @Override
                    public void StartOp() {
                        ThtFunctions.ShowToastAtCenter("正在提交评论");
                    }

                    @Override
                    public void successful(Object o) {
                        ThtFunctions.ShowToastAtCenter("评论成功");
                        // Result code 789 lets the activity that started this one see that the
                        // comment went through before this screen closes.
                        setResult(789);
                        finish();
                    }

                    @Override
                    public void failed(ResultsModel resultsModel) {
                        // On failure the screen stays open with the text and rating kept, so the
                        // user can tap submit again.
                        ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
                    }
                });
    }
}
