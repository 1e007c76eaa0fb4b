/*
 * Lets a seller change the amount of one order. The order arrives as JSON in the "orderJson"
 * extra, and the screen shows its first goods image and current order_amount next to a field for
 * the new price. Tapping the complete view parses that text as a double and sends it, with the
 * order id and the current member's key, to modify_order_amount. On success the updated order goes
 * back as JSON under "editJson" with result code 489 and the screen closes; on failure the
 * server's message is toasted. A loading dialog covers the request from StartOp until either
 * callback runs.
 */
package com.torrato.localo2o.uimain.tabsaler.ordermanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;

public class EditPriceActivity extends Activity {

    private View mBack;
    private ImageView mGoodsImg;
    private TextView mGoodsPriceET;
    private EditText mNewPriceET;
    private TextView mCompleteTV;
    private MemberOrderModel mOrderModel;
    private LoadingProgressDialog mLoading;
    /**
     * Held so the anonymous callbacks can pass the activity as the dialog's context.
     */
    private EditPriceActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_edit_price_activity);
        mActivity = this;
        initData();
        initWidget();
        initEvent();
    }

    private void initData() {
        String mOrderJson = getIntent().getStringExtra("orderJson");
        if (mOrderJson != null) {
            mOrderModel = (MemberOrderModel) new MemberOrderModel().fromJson(mOrderJson);
        }
    }

    private void initWidget() {
        mBack = findViewById(R.id.ib_back);
        mGoodsImg = (ImageView) findViewById(R.id.iv_edit_goods);
        BitmapUtils utils = new BitmapUtils(this);
        // Only the image of the first entry in extend_order_goods is shown, and the call to get(0)
        // needs the order to carry at least one goods entry.
        utils.display(mGoodsImg, mOrderModel.extend_order_goods.get(0).goods_image_url);

        mGoodsPriceET = (TextView) findViewById(R.id.et_goods_price);
        // Appending "" converts order_amount to text for setText.
        mGoodsPriceET.setText(mOrderModel.order_amount + "");

        mNewPriceET = (EditText) findViewById(R.id.et_new_price);
        mCompleteTV = (TextView) findViewById(R.id.tv_ok);
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCompleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mNewPrice = mNewPriceET.getText().toString().trim();
                double newPrice;
                try {
                    // Example: "12.50" parses to 12.5 and is submitted, while "abc" or an empty
                    // field lands in the catch.
                    newPrice = Double.parseDouble(mNewPrice);
                } catch (NumberFormatException e) {
                    // empty or malformed price: nothing to submit
                    ThtFunctions.ShowToastAtCenter("请输入正确的价格！");
                    return;
                }
                submitEditPrice(newPrice);
            }
        });
    }

    private void submitEditPrice(double newPri) {

        new MemberOrderModel().modify_order_amount(DatasStore.getCurMember().key, mOrderModel.order_id, newPri, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                showDialog();
            }

            @Override
            public void successful(Object o) {
                hideDialog();
                MemberOrderModel mNewModel = (MemberOrderModel) o;
                Intent mData = new Intent();
                mData.putExtra("editJson",mNewModel.toJson());
                // OrderManagerActivity checks for this result code together with the "editJson"
                // extra and uses them to update the amount in its unpaid list.
                setResult(489,mData);
                finish();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                hideDialog();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }
        });
    }
    private void hideDialog() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    private void showDialog() {
        // Dismissing first keeps at most one loading dialog from this activity on screen, even if
        // StartOp fires more than once.
        hideDialog();
        mLoading = new LoadingProgressDialog(mActivity, "数据加载中。。。",false);
        mLoading.show();
    }
}
