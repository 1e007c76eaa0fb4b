/*
 * Runs the checkout screen for one purchase. `onCreate` reads the cart id and the cart flag from
 * the intent, takes the current member from `DatasStore`, binds the views and listeners, and then
 * asks for the pre-order. When the pre-order arrives, a freight request for its address follows;
 * that reply fills the list and sets `orderSum`. `getSum` takes `orderSum`, subtracts the typed
 * balance and points, and shows the payable amount; a new address from the picker starts another
 * freight request, and the payment picker sets `paymentModel`. Submitting checks the inputs, fills
 * the reused `curorOrderModel` and sends the order, then finishes with balance only, Alipay or
 * WeChat Pay.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.PreOrderListViewAdapter;
import com.torrato.localo2o.common.AliPayHelper;
import com.torrato.localo2o.common.WeiXinSingleton;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.CartModel;
import com.torrato.localo2o.model.FreightModel;
import com.torrato.localo2o.model.MemberAddressModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.MemberPayModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.sys.ToastUtil;
import com.torrato.localo2o.uimain.tabmine.myaddress.MyAddressActivity;
import com.torrato.localo2o.uimain.tabmine.myorder.MyOrderActivity;
import com.torrato.localo2o.widgets.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseStep1 extends Activity {
    /**
     * Request code for the payment picker. It differs from 9, the address picker's code, and
     * `onActivityResult` switches on both.
     */
    private static final int CHOOSE_PAYMENT = 651;

    private RelativeLayout addressLiner;
    private DecimalFormat df;
    // 地址
    private TextView tv_nickname, tv_phone, textView1;
    /**
     * Holds the payment choices that `postOrder` builds and `SubmitOrder` sends. The one instance
     * from `InintDatas` is reused on every submit.
     */
    private MemberOrderModel curorOrderModel;
    /**
     * Stays null until `requestOrderInfo` succeeds. It supplies `freight_hash` and the store list
     * for freight, and the goods names after submit.
     */
    private MemberOrderModel preOrderModel;
    /**
     * Set first from the pre-order's `address_info` and later from the address picker. Freight,
     * validation and submit all read it.
     */
    private MemberAddressModel curMemberAddressModel;
    /**
     * Stays null until a payment is picked. `checkParas` blocks submit while it is null, and
     * `jump2PaymentWith` reads its `payment_code`.
     */
    private MemberPayModel paymentModel;
    // 支付方式
    private LinearLayout LinearLayout01;
    private TextView TextView01;
    // 可用余额、密码
    private MemberModel curmMemberModel;
    private EditText payPWDET;
    private LinearLayout yuerLayout, mPayPsw;
    private EditText mBalance;
    private TextView kyyeTV;
    // 账户积分
    private LinearLayout ll_pay_help;
    private ImageButton leftBtn2;
    private EditText jifenET;
    private ImageButton rightBtn2;
    private TextView tv_order_number;

    private TextView tv_explain;
    private MyListView oderList;
    // 应付 实付
    private TextView tv_need_to_pay;
    private Button btn_submit;
    // 返回
    private ImageButton mBack;
    /**
     * Read from the extra "goodsJson" and passed unchanged to both `purchase` and `SubmitOrder`.
     */
    private String cart_id;// 1.商品详情进来 2.购物车商品进来
    /**
     * Created by the pre-order's `StartOp`, then dismissed, checked or replaced by the freight
     * callbacks.
     */
    private LoadingProgressDialog mLoading;
    /**
     * Is -1 when the extra is absent; `postOrder` treats only 1 as a cart order.
     */
    private int ifCart;

    /**
     * Sum over stores of goods total plus freight, set when freight succeeds. Until then it is 0,
     * so the payable shows ¥0.00.
     */
    double orderSum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tht_tab_b_home_purchase_step1);
        // `setContentView` must come first because `setCurmMemberModel` looks up its views here.
        // The member must be set before `initWidget`, whose helpers read it to hide sections. The
        // request comes last because its callbacks write to the views.
        InintDatas();
        initWidget();
        initEvent();
        DoMainAffair();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9:// 地址
                if (data != null) {
                    // The picker returns the chosen address as JSON under "addressJson".
                    String amjson = data.getExtras().getString("addressJson");
                    MemberAddressModel addressModel = (MemberAddressModel) new MemberAddressModel()
                            .fromJson(amjson);
                    setCurMemberAddressModel(addressModel);
                    // Freight is recomputed for the newly chosen address, once requestOrderInfo
                    // has filled preOrderModel. resultCode is not checked here; only a null data
                    // skips the update.
                    if (preOrderModel != null) {
                        getFreight(DatasStore.getCurMember().key, preOrderModel.freight_hash,
                                addressModel.city_id, addressModel.area_id,
                                preOrderModel.store_cart_list);
                    }
                }
                break;
            case CHOOSE_PAYMENT:// 支付方式
                // A cancelled picker, or one with no data, leaves the previous payment in place.
                if (data != null && resultCode == RESULT_OK) {
                    paymentModel = (MemberPayModel) new MemberPayModel().fromJson(data
                            .getStringExtra("pay"));
                    TextView01.setText(paymentModel.payment_name);
                }
                break;
            default:
                break;
        }
    }

    private void InintDatas() {
        Intent intent = getIntent();

        // The key "goodsJson" carries the cart id string, not goods JSON.
        cart_id = intent.getStringExtra("goodsJson");
        ifCart = intent.getIntExtra("ifCart", -1);

        // Also writes the bare balance and points into their views before `initWidget` runs.
        setCurmMemberModel(DatasStore.getCurMember());
        curorOrderModel = new MemberOrderModel();
    }

    private void initWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        // 地址
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        textView1 = (TextView) findViewById(R.id.textView1);// 收货地址
        addressLiner = (RelativeLayout) findViewById(R.id.addressLiner);
        // 可用余额
        initkyyeTV();
        // 积分支付
        initll_pay_help();
        // 支付方式
        TextView01 = (TextView) findViewById(R.id.TextView01);
        LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
        // 支付密码
        payPWDET = (EditText) findViewById(R.id.payPWDET);
        // 应付
        tv_need_to_pay = (TextView) findViewById(R.id.tv_need_to_pay);

        tv_explain = (TextView) findViewById(R.id.tv_explain_price);

        oderList = (MyListView) findViewById(R.id.lv_order_list);
        btn_submit = (Button) findViewById(R.id.btn_submit);

    }

    /**
     * 可用余额相关
     */
    private void initkyyeTV() {
        yuerLayout = (LinearLayout) findViewById(R.id.yuerLayout);
        // 可用余额输入框
        mBalance = (EditText) findViewById(R.id.et_use_balance);
        // 支付密码区域
        mPayPsw = (LinearLayout) findViewById(R.id.ll_psw);
        kyyeTV = (TextView) findViewById(R.id.kyyeTV);
        // A positive balance overwrites the bare number with a labelled one; a zero or negative
        // balance hides the whole balance section. With no member, the section keeps its default
        // state.
        if (curmMemberModel != null) {
            if (curmMemberModel.available_predeposit > 0) {
                kyyeTV.setText("可用余额：" + curmMemberModel.available_predeposit);
            } else {
                yuerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 账户积分相关
     */
    private void initll_pay_help() {
        ll_pay_help = (LinearLayout) findViewById(R.id.ll_pay_help);
        leftBtn2 = (ImageButton) findViewById(R.id.leftBtn2);
        jifenET = (EditText) findViewById(R.id.jifenET);
        rightBtn2 = (ImageButton) findViewById(R.id.rightBtn2);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        if (curmMemberModel != null) {
            // A positive point count is shown; zero hides the points section, so points can't be
            // entered.
            if (curmMemberModel.member_points > 0)
                tv_order_number.setText(String.valueOf(curmMemberModel.member_points));
            else {
                ll_pay_help.setVisibility(View.GONE);
            }
        }
    }

    private void initEvent() {
        // 返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 针对积分
        leftBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down by one and stops at 0. An empty or non-numeric field counts as 0, so
                // it becomes "0".
                int jifenCur = getJiFen() - 1;
                if (jifenCur >= 0) {
                    jifenET.setText(jifenCur + "");
                } else {
                    jifenET.setText("0");
                }
            }
        });
        rightBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps up only while the result stays within `member_points`. With 5 points and 5
                // entered, it toasts and leaves 5.
                int jifenCur = getJiFen() + 1;
                if (jifenCur <= curmMemberModel.member_points) {
                    jifenET.setText(jifenCur + "");
                } else {
                    ThtFunctions.ShowToastAtCenter("积分不足!");
                }
            }
        });
        // 选择地址
        addressLiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2ChooseAddress();// 选择收货地址
            }
        });
        // 支付方式
        LinearLayout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2ChoosePayment();// 支付方式
            }
        });
        // 监听余额改变
        mBalance.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including clearing the field, recomputes the payable and reveals the
                // pay-password row.
                calcuTotalPrice();
                mPayPsw.setVisibility(View.VISIBLE);
            }
        });
        // 监听积分改变
        jifenET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed points above the member's total only toast; the shown payable keeps its
                // last valid value until the entry is lowered.
                if (getJiFen() > curmMemberModel.member_points) {
                    ThtFunctions.ShowToastAtCenter("积分不足！");
                } else {
                    calcuTotalPrice();
                }

            }
        });
        // 底部支付
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOrder();
            }
        });
    }

    private void DoMainAffair() {
        // Uses the current member's key for the pre-order request.
        requestOrderInfo(DatasStore.getCurMember().key);
    }

    // 5.确认提交后的函数
    private void postOrder() {
        // Flags of an earlier, stopped submit are cleared, so what is left empty now is not paid.
        curorOrderModel.pd_pay = curorOrderModel.points_pay = false;
        // a.是否勾选余额
        if (getPreFee() > 0) {
            // `pd_amount` is set before the password check, so a stopped submit leaves it filled,
            // but `pd_pay` is cleared again on the next try.
            curorOrderModel.pd_pay = true;
            curorOrderModel.pd_amount = getPreFee();
            if (TextUtils.isEmpty(payPWDET.getText().toString())) {
                ThtFunctions.ShowToastAtCenter("请输入支付密码");
                return;
            }
        }
        // b.是否勾选积分
        if (getJiFen() > 0) {
            curorOrderModel.points_pay = true;
            curorOrderModel.points_amount = getJiFen();
        }
        // c.是购物车订单
        curorOrderModel.ifcart = ifCart == 1 ? true : false;
        // d.地址有值
        if (curMemberAddressModel == null) {
            // Stops the submit with a toast. `checkParas` repeats this check, but it is never
            // reached with a null address.
            ThtFunctions.ShowToastAtCenter("请选择地址");
        } else {
            curorOrderModel.address_id = curMemberAddressModel.address_id;
            String cart_idString = cart_id;
            // 余额支付密码
            if (getPreFee() > 0) {
                // The password travels on the shared member model, which `SubmitOrder` receives as
                // `mm`.
                curmMemberModel.member_paypwd = payPWDET.getText().toString();
            }
            // 积分比例检查
            if (checkParas()) {
                // Above a payable of 10 the points' value (100 points = 1) may not exceed 1% of
                // the payable, which is taken after points are already deducted. With orderSum
                // 46, 45 points leave 45.55, and 0.4555 ≥ 0.45 passes. 46 points leave 45.54, and
                // 0.4554 < 0.46 is rejected. At or below 10 there is no cap.
                if ((getSum() > 10.0) && (getSum() * 0.01 < getJiFen() / 100.0)) {
                    ThtFunctions.ShowToastAtCenter("抱歉，积分每次只能支付总金额的百分之一");
                } else {
                    postOrderWith(curmMemberModel, curorOrderModel, curMemberAddressModel.city_id,
                            cart_idString);
                }
            }

        }
    }

    // 3.请求订单信息
    private void requestOrderInfo(String key) {
        MemberOrderModel orderModel = new MemberOrderModel();
        // `StartOp` creates and shows the loading dialog; both outcomes dismiss it first.
        orderModel.purchase(key, cart_id, ifCart, new BaseModel.BaseModelIB() {
            @Override
            public void successful(Object object) {
                // 取消进度条
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                // preOrderModel最初
                preOrderModel = (MemberOrderModel) object;
                // Counts all items across stores: stores with 1 and 3 items show "共4件含运费".
                int num = 0;
                for (StoreModel x : preOrderModel.store_cart_list) {
                    num += x.store_goods_sum;
                }

                tv_explain.setText(String.format("共%d件含运费", num));
                // 填充listview
                ArrayList<StoreModel> list = preOrderModel.store_cart_list;
                // Freight is first priced for the pre-order's default address, which is then shown
                // and kept as the chosen address.
                getFreight(key, preOrderModel.freight_hash, preOrderModel.address_info.city_id,
                        preOrderModel.address_info.area_id, list);
                // 填充地址
                setCurMemberAddressModel(preOrderModel.address_info);

            }

            @Override
            public void failed(ResultsModel results) {
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                ToastUtil.showToast("获取订单信息失败：" + results.getErrorMsg());
            }

            @Override
            public void StartOp() {
                mLoading = new LoadingProgressDialog(PurchaseStep1.this, "正在加载", false);
                mLoading.show();
            }
        });

    }

    /**
     * Index i of `list` is paired with index i of the returned `freight_list`, both in the adapter
     * and in `orderSum`. The freight list is therefore read in store order and needs at least as
     * many entries.
     */
    protected void getFreight(String key, String freight_hash, int city_id, int area_id,
            final ArrayList<StoreModel> list) {
        FreightModel freightModel = new FreightModel();
        freightModel.getFreight(key, freight_hash, city_id, area_id, new BaseModel.BaseModelIB() {

            @Override
            public void successful(Object object) {
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }

                // `freight_list` holds each store's freight as a string, parsed below.
                FreightModel m = (FreightModel) object;
                ArrayList<StoreModel> freightList = m.freight_list;
                // 4.2.填充数据
                oderList.setAdapter(new PreOrderListViewAdapter(list, PurchaseStep1.this,
                        freightList));

                // 4.3.计算商品总价
                orderSum = 0;
                for (int i = 0; i < list.size(); i++) {
                    orderSum += list.get(i).store_goods_total
                            + Double.parseDouble(freightList.get(i).store_freight);
                }
                // Refreshes the payable with the new sum and the current balance and points.
                calcuTotalPrice();

            }

            @Override
            public void failed(ResultsModel results) {
                if (mLoading.isShowing()) {
                    mLoading.dismiss();
                }
                ToastUtil.showToast("获取运费信息失败:" + results.getErrorMsg());
            }

            @Override
            public void StartOp() {
                // A new "getting freight" dialog replaces the old one only when the old one is not
                // showing. A dialog that is still showing is reused and dismissed on completion.
                if (!mLoading.isShowing()) {
                    mLoading.cancel();
                    mLoading = new LoadingProgressDialog(PurchaseStep1.this, "正在获取运费。。",
                            false);
                    mLoading.show();
                }
            }
        });
    }

    // 6.提交订单
    private void postOrderWith(MemberModel mm, MemberOrderModel om, int city_id, String cart_idString) {
        MemberOrderModel orderModel = new MemberOrderModel();
        // `StartOp` shows an indicator tagged "onOrderSubmiting"; both outcomes hide it before
        // doing anything else.
        orderModel.SubmitOrder(mm, om, city_id, cart_idString, new BaseModel.BaseModelIB() {
            @Override
            public void failed(ResultsModel results) {
                onOrderSubmited();
                ThtFunctions.ShowToastAtCenter(results.getErrorMsg());
            }

            @Override
            public void successful(Object object) {
                onOrderSubmited();

                // The submit response carries `pay_sn`, `order_sn` and `api_pay_amount`; only
                // `goods_name` is filled locally.
                MemberOrderModel mom = (MemberOrderModel) object;
                StringBuilder sb = new StringBuilder();

                // Goods names come from the pre-order, not the response, and are joined with "、",
                // for example A、B、C. With no pre-order loaded the name stays empty.
                for (StoreModel x : preOrderModel != null ? preOrderModel.store_cart_list : new ArrayList<StoreModel>()) {
                    for (CartModel c : x.cart_list) {
                        if (sb.length() == 0) {
                            sb.append(c.goods_name);
                            continue;
                        }
                        sb.append("、" + c.goods_name);
                    }
                }
                mom.goods_name = sb.toString();
                // `mom.goods_name` is now filled, so it can serve as the WeChat Pay description.
                jump2PaymentWith(mom);
            }

            @Override
            public void StartOp() {
                onOrderSubmiting();
            }
        });
    }

    /**
     * Used when nothing is left to pay online. It toasts success, opens the order list and closes
     * this screen.
     */
    protected void payByBanlance(MemberOrderModel mom) {
        ThtFunctions.ShowToastAtCenter("支付成功！");
        // 已支付订单
        Intent intent = new Intent(PurchaseStep1.this, MyOrderActivity.class);
        startActivity(intent);
        finish();
    }

    // 1.选择地址
    private void jump2ChooseAddress() {
        Intent mIntent = new Intent(PurchaseStep1.this, MyAddressActivity.class);
        // The code 9 also goes in as an extra, matching case 9 in `onActivityResult`.
        mIntent.putExtra("requestCode", 9);
        startActivityForResult(mIntent, 9);
    }

    // 2.支付方式
    private void jump2ChoosePayment() {
        Intent intent = new Intent(PurchaseStep1.this, PaymentActivity.class);
        // The result comes back under `CHOOSE_PAYMENT` as JSON in the "pay" extra.
        startActivityForResult(intent, CHOOSE_PAYMENT);
    }

    // 7.支付
    private void jump2PaymentWith(MemberOrderModel mom) {
        // 判断是全余额支付？ 在线支付？

        if ((getSum() == 0) && (mom.api_pay_amount == 0)) {
            payByBanlance(mom);
        } else if (paymentModel.payment_code.equals("alipay")) {
            // 1.支付宝支付
            new AliPayHelper(PurchaseStep1.this, mom, false,
                    new AliPayHelper.PayListener() {
                        @Override
                        public void onPaySuccess() {
                            ThtFunctions.ShowToastAtCenter("支付成功！");
                            // 已支付订单
                            Intent intent = new Intent(PurchaseStep1.this, MyOrderActivity.class);
                            startActivity(intent);
                            finish();

                        }

                        @Override
                        public void onPayFailed() {
                            ThtFunctions.ShowToastAtCenter("支付失败！");
                            // 未支付订单
                            Intent intent = new Intent(PurchaseStep1.this, MyOrderActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).pay();
        } else if (paymentModel.payment_code.equals("wxpay")) {
            // 2.微信支付
            WeiXinSingleton.getInstance()
                    .startWXPay(this, mom.goods_name, mom.pay_sn, mom.order_sn,
                            (int) Math.round(mom.api_pay_amount * 100));
        }

    }

    private void onOrderSubmiting() {
        // The tag string pairs this indicator with the hide call in `onOrderSubmited`.
        ThtFunctions.ShowIndicatorWithMsg(PurchaseStep1.this, "订单提交中", "onOrderSubmiting");
    }

    private void onOrderSubmited() {
        ThtFunctions.HideIndicatorAtContext(PurchaseStep1.this, "onOrderSubmiting");
    }

    /**
     * Checks run in order: address present, points within the member's total, address id positive,
     * payment chosen. The first failure toasts and returns false.
     */
    private Boolean checkParas() {
        if (curMemberAddressModel == null) {
            ThtFunctions.ShowToastAtCenter("请选择收货地址");
            return false;
        } else if (getJiFen() > curmMemberModel.member_points) {
            ThtFunctions.ShowToastAtCenter("积分不足！");
            return false;
        } else if (curMemberAddressModel.address_id <= 0) {
            ThtFunctions.ShowToastAtCenter("请选择有效收货地址");
            return false;
        } else if (paymentModel == null) {
            ThtFunctions.ShowToastAtCenter("请选择支付方式");
            return false;
        }
        return true;
    }

    // 计算需要支付金额
    private void calcuTotalPrice() {
        // Shows the payable with two decimals, for example ¥105.00.
        double totalFee = getSum();
        tv_need_to_pay.setText(String.format("¥%.2f", totalFee));
    }

    // 实际支付金额
    private double getSum() {
        // 100 points count as 1 unit of currency. With orderSum 158, balance 50 and 300 points,
        // the payable is 158 - 50 - 3 = 105. Deductions larger than the order clamp the payable to
        // 0. The payable is rounded to cents, as the screen shows it.
        double totalFee = orderSum - getPreFee() - getJiFen() / 100.0;
        if (totalFee < 0) {
            totalFee = 0;
        }
        // Rounding to cents: 12.3456 becomes 1234.56, rounds to 1235, giving 12.35.
        return Math.round(totalFee * 100) / 100.0;
    }

    // 余额
    private Double getPreFee() {
        // An empty or non-numeric entry yields 0.0 instead of an exception.
        Double yuer = 0.0;
        try {
            yuer = Double.parseDouble(mBalance.getText().toString().trim());
        } catch (Exception e) {
        }
        return yuer;
    }

    // 积分
    private int getJiFen() {
        // An empty, non-integer or out-of-range entry yields 0.
        int jifen = 0;
        try {
            jifen = Integer.parseInt(jifenET.getText().toString().trim());
        } catch (Exception e) {

        }
        return jifen;
    }

    /**
     * Stores the address and shows the name, phone, and `area_info` joined directly with the
     * street address.
     */
    public void setCurMemberAddressModel(MemberAddressModel curMemberAddressModel) {
        this.curMemberAddressModel = curMemberAddressModel;
        tv_nickname.setText(curMemberAddressModel.true_name);
        tv_phone.setText(curMemberAddressModel.mob_phone);
        textView1
                .setText(curMemberAddressModel.area_info + "" + curMemberAddressModel.address + "");
    }

    /**
     * Called from `InintDatas` before `initWidget`, so it looks up the two views itself when they
     * are still null.
     */
    public void setCurmMemberModel(MemberModel curmMemberModel) {
        this.curmMemberModel = curmMemberModel;
        if (kyyeTV == null)
            kyyeTV = (TextView) findViewById(R.id.kyyeTV);
        if (tv_order_number == null)
            tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        kyyeTV.setText(String.valueOf(curmMemberModel.available_predeposit));
        tv_order_number.setText(String.valueOf(curmMemberModel.member_points));
    }

}
