/*
 * Lets a seller edit one goods item. The item arrives as JSON in the "goodsJson" intent extra, is
 * parsed into mGoodsModel, and its name, jingle, price and storage fill four text fields. On
 * finish, the trimmed field values are written back into that same model, and it is sent through
 * MemberModel.goods_edit with the current member's key only if all four are non-empty. On success
 * the returned model is placed in GoodsListActicity.mNewGoodsModel, result code 98 is set and the
 * screen closes. On failure the server's error message is shown and the user can submit again.
 */
package com.torrato.localo2o.uimain.tabsaler.goodslist.editgoods;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicity;

public class EditGoodsAcitivity extends Activity {
    private EditText mNameET;
    private EditText mDescriptET;
    private EditText mPriceET;
    private EditText mStorageET;
    private Button mFinishBTN;
    private GoodsModel mGoodsModel;
    private ImageButton mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_edit_goods_activity);
        // initData must run before initWidget, because initWidget reads mGoodsModel to fill the
        // fields.
        initData();
        initWidget();
        initEvent();
    }

    private void initData() {
        // The extra holds the goods model serialized as JSON; when the extra is absent,
        // mGoodsModel stays null.
        String goodsJson = getIntent().getStringExtra("goodsJson");
        if (goodsJson != null) {
            mGoodsModel = (GoodsModel) new GoodsModel().fromJson(goodsJson);
        }
    }

    private void initWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mNameET = (EditText) findViewById(R.id.et_name);
        mDescriptET = (EditText) findViewById(R.id.et_des);
        mPriceET = (EditText) findViewById(R.id.et_price);
        mStorageET = (EditText) findViewById(R.id.et_storage);
        mFinishBTN = (Button) findViewById(R.id.btn_finish);
        mNameET.setText(mGoodsModel.goods_name);
        mDescriptET.setText(mGoodsModel.goods_jingle);
        mPriceET.setText(mGoodsModel.goods_price);
        mStorageET.setText(mGoodsModel.goods_storage);
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFinishBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goodname = mNameET.getText().toString().trim();
                String goodsjingle = mDescriptET.getText().toString().trim();
                String goodsprice = mPriceET.getText().toString().trim();
                // Each value is trimmed, so a field holding only spaces counts as empty in the
                // check below.
                String goodsstorage = mStorageET.getText().toString().trim();
                // The model is updated before validation, so a rejected submit still leaves the
                // edited values, empty ones included, in mGoodsModel; a later valid submit
                // overwrites them.
                mGoodsModel.goods_name = goodname;
                mGoodsModel.goods_jingle = goodsjingle;
                mGoodsModel.goods_price = goodsprice;
                mGoodsModel.goods_storage = goodsstorage;

                if (TextUtils.isEmpty(goodname) || TextUtils.isEmpty(goodsjingle) || TextUtils.isEmpty(goodsprice) || TextUtils.isEmpty(goodsstorage)) {
                    ThtFunctions.ShowToastAtCenter("商品信息不能为空！");
                    return;
                }
                editGoods();
            }
        });
    }

    private void editGoods() {
        // StartOp shows the progress indicator and both successful and failed hide it, so the
        // indicator spans exactly one request.
        new MemberModel().goods_edit(DatasStore.getCurMember().key, mGoodsModel, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
               showIndicator1();
            }

            @Override
            public void successful(Object o) {
                hideIndicator1();
                GoodsModel gm = (GoodsModel) o;
                // The edited model is handed over through a static field; setResult carries only
                // the code 98 and no intent data.
                GoodsListActicity.mNewGoodsModel = gm;
                setResult(98);
                finish();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                hideIndicator1();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }
        });
    }
    /**
     * The tag "edt" pairs this indicator with hideIndicator1, which dismisses it by the same tag.
     */
    private void showIndicator1() {
        ThtFunctions.ShowIndicatorWithMsg(this,
                "正在提交修改信息。。。", "edt");
    }

    protected void hideIndicator1() {
        ThtFunctions.HideIndicatorAtContext(this, "edt");
    }



}
