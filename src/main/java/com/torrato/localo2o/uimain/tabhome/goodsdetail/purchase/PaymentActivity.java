/*
 * Shows the current member's payment methods and returns the one tapped to the activity that
 * started this screen. onCreate sets the layout, injects the annotated views, then calls initView.
 * initView binds an adapter over paymentList, registers the row click handler and starts an
 * asynchronous fetch. The fetch callbacks show a loading dialog, then either add the results to
 * paymentList and refresh the list or show the error message. A row click writes that item as JSON
 * under "pay", sets RESULT_OK and finishes.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.PaymentAdapter;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberPayModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ToastUtil;

import java.util.ArrayList;

/**
 * 支付方式列表
 *
 */
public class PaymentActivity extends Activity {

    @ViewInject(R.id.ib_back)
    private ImageButton mBack;

    @ViewInject(R.id.lv_payment)
    private ListView mPaymentList;

    /**
     * The adapter is built over this same list, so the fetch callback only needs addAll plus
     * notifyDataSetChanged to show the new items.
     */
    private ArrayList<MemberPayModel> paymentList = new ArrayList<MemberPayModel>();

    private PaymentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_activity_payment);
        // Must follow setContentView so the injected fields find their views; initView uses
        // mPaymentList, so it must come after this.
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        adapter = new PaymentAdapter(paymentList, this);
        mPaymentList.setAdapter(adapter);
        mPaymentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentListView, View v, int position, long arg3) {
                // Reuses the launching intent as the result data, so the caller reads the choice
                // from the "pay" extra.
                Intent intent = getIntent();
                intent.putExtra("pay", paymentList.get(position).toJson());
                setResult(RESULT_OK, intent);
                PaymentAdapter adapter = (PaymentAdapter) parentListView.getAdapter();
                adapter.setChecked(position);
                finish();
            }
        });

        new MemberPayModel().getPaymentList(DatasStore.getCurMember().key, new BaseModel.BaseModelIB() {
            // Assigned only in StartOp; successful and failed dereference it, so they expect
            // StartOp to have run first.
            private LoadingProgressDialog mLoading;

            @Override
            public void successful(Object data) {
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                // Appends rather than replaces, and casts data to an ArrayList of MemberPayModel
                // without checking its type.
                paymentList.addAll((ArrayList<MemberPayModel>)data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failed(ResultsModel mResultsModel) {
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                ToastUtil.showToast(mResultsModel.getErrorMsg());
            }

            @Override
            public void StartOp() {
                mLoading = new LoadingProgressDialog(PaymentActivity.this, "支付方式加载中。。", false);
                mLoading.show();
            }
        });

    }

    /**
     * Finishing here without setResult leaves the default RESULT_CANCELED, so the caller gets no
     * "pay" extra.
     */
    @OnClick(R.id.ib_back)
    public void back(View v) {
        finish();
    }

}
