/*
 * Runs the account withdrawal screen: it loads the member's cash account, shows the balance and
 * stored bank details, and sends a withdrawal request from the form. onCreate binds the views,
 * attaches the click handlers and then starts the account request, whose success callback stores
 * the record in mMemberModel and prefills the form. On submit, checkInput reads and trims every
 * field into the string fields and validates them, and only after it passes does submitWithDraw
 * send those same strings. So submitWithDraw depends on checkInput having run first in the same
 * click.
 */
package com.torrato.localo2o.uimain.tabsaler.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

/**
 * 账户提现界面
 */

public class AccountActicity extends Activity {

    /**
     * Holds this activity so the submit progress dialog, tagged "idt1", can be shown and hidden
     * against the same context from inside the callbacks.
     */
    private AccountActicity mActivity;
    private ImageButton mBack;
    private Button mSubmitWithdraw;
    /**
     * Loading view, shown in place of mRootView until the account request ends; hideIndicator
     * swaps the two whichever way the request ends.
     */
    private View mIndicator;
    private View mRootView;
    // 剩余金额
    private TextView mRemaining;

    /****** 提现信息输入框 *******/
    // 提现金额
    private EditText mWithdrawAmountET;
    // 银行名称
    private EditText mBankET;
    // 银行账号
    private EditText mAccountET;
    // 账户姓名
    private EditText mNameET;
    // 支付密码
    private EditText mPayPWDET;

    /********** 输入框字符 **********/
    // 提现金额
    private String mAmountStr;
    // 银行名称
    private String mBankStr;
    // 银行账号
    private String mAccountStr;
    // 账户姓名
    private String mNameStr;
    // 支付密码
    private String mPayPWDStr;

    /**
     * Stays null until requestAccountInfo succeeds. confWithDrawInfo runs only then; checkInput
     * leaves the balance check to the server while it is null.
     */
    private MemberModel mMemberModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tht_account_activity);
        mActivity = this;
        // Widgets must be bound before InitEvent attaches listeners to them, and before
        // requestAccountInfo, whose callbacks write into them.
        InitWidget();
        InitEvent();
        requestAccountInfo();
    }

    private void InitWidget() {
        mBack = (ImageButton) findViewById(R.id.ib_back);
        mIndicator = findViewById(R.id.LocatingIndicator);
        mRootView = findViewById(R.id.LinearLayout01);
        // 剩余金额
        mRemaining = (TextView) findViewById(R.id.tv_account_remaining);
        // 提现金额
        mWithdrawAmountET = (EditText) findViewById(R.id.tv_withdraw_amount);
        // 银行名称
        mBankET = (EditText) findViewById(R.id.tv_bank);
        // 银行账号
        mAccountET = (EditText) findViewById(R.id.tv_account);
        // 账户姓名
        mNameET = (EditText) findViewById(R.id.tv_name);
        // 支付密码
        mPayPWDET = (EditText) findViewById(R.id.tv_pwd);
        // 提交按钮
        mSubmitWithdraw = (Button) findViewById(R.id.btn_withdraw);
    }

    /**
     * Called only from the account request's success callback, so mMemberModel is set here; the
     * amount and pay password stay for the user to type, and appending "" turns the numeric
     * balance into text.
     */
    private void confWithDrawInfo() {
        mRemaining.setText(mMemberModel.available_predeposit + "");
        mBankET.setText(mMemberModel.pdc_bank_name);
        mAccountET.setText(mMemberModel.pdc_bank_no);
        mNameET.setText(mMemberModel.pdc_bank_user);
    }

    private void InitEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AccountActicity.this.finish();
            }
        });
        mSubmitWithdraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 检查输入是否有效
                try {
                    // checkInput stores the trimmed field values that submitWithDraw sends, so it
                    // must run first; parsing a malformed amount throws out of either call and
                    // lands in the catch below.
                    if (checkInput()) {
                        submitWithDraw();
                    }
                } catch (NumberFormatException e) { // such as a lone "."
                    ThtFunctions.ShowToastAtCenter("提现金额不正确！");
                }
            }
        });
    }

    /**
     * 检查输入：都不为空且提现金额大于0、不超过余额时返回true，否则提示并返回false
     */
    private boolean checkInput() {
        boolean isValid = false;
        // The balance comes from the last loaded account record, not from the amount shown on
        // screen. With no record loaded the server alone checks it.
        double remaining = mMemberModel != null ? mMemberModel.available_predeposit : Double.MAX_VALUE;
        // Values are trimmed, so a field holding only spaces counts as empty.
        mAmountStr = mWithdrawAmountET.getText().toString().trim();
        mBankStr = mBankET.getText().toString().trim();
        mAccountStr = mAccountET.getText().toString().trim();
        mNameStr = mNameET.getText().toString().trim();
        mPayPWDStr = mPayPWDET.getText().toString().trim();
        if (TextUtils.isEmpty(mAmountStr) || TextUtils.isEmpty(mBankStr)
                || TextUtils.isEmpty(mAccountStr)
                || TextUtils.isEmpty(mNameStr)
                || TextUtils.isEmpty(mPayPWDStr)) {
            ThtFunctions.ShowToastAtCenter("以上信息任何一项不能为空!");
        } else if (Double.parseDouble(mAmountStr) > remaining) {
            ThtFunctions.ShowToastAtCenter("账户余额不足！");
        } else if (Double.parseDouble(mAmountStr) == 0) {
            ThtFunctions.ShowToastAtCenter("提现金额为0！");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /*************************************** 请求相关方法 ***************************************/
    /**
     * 请求账户信息
     */
    private void requestAccountInfo() {
        // A fresh model object only sends the request for the logged-in member's key; the object
        // handed to successful is the loaded record, cast and kept.
        MemberModel model = new MemberModel();
        model.member_pd_cash_info(DatasStore.getCurMember().key,
                new BaseModel.BaseModelIB() {

                    @Override
                    public void successful(Object msg) { // 成功
                        hideIndicator();
                        mMemberModel = (MemberModel) msg;
                        confWithDrawInfo();
                    }

                    @Override
                    public void failed(ResultsModel rModel) { // 失败
                        // On failure the form is still revealed, but the balance stays blank and
                        // mMemberModel stays null, so checkInput skips the local balance check.
                        hideIndicator();
                        ThtFunctions.ShowToastAtCenter(rModel.getErrorMsg());

                    }

                    @Override
                    public void StartOp() {

                    }
                });
    }

    /**
     * 申请提现请求
     */
    private void submitWithDraw() {
        String memberkey = DatasStore.getCurMember().key; // 获取用户key
        // Cannot throw here, because checkInput already parsed the same string in the click that
        // leads here.
        double amount = Double.parseDouble(mAmountStr); // 获取提现金额
        MemberModel model = new MemberModel();
        model.pd_cash_add(memberkey, amount, mBankStr, mAccountStr, mNameStr,
                mPayPWDStr, new BaseModel.BaseModelIB() {// 提现金额已经在前面都判断好了
                    @Override
                    public void successful(Object msg) { // 成功
                        // On success the screen closes; on failure it stays open with the server's
                        // message so the user can correct the input and submit again.
                        hideIndicator1();
                        ThtFunctions.ShowToastAtCenter("提现成功！");
                        AccountActicity.this.finish();
                    }

                    @Override
                    public void failed(ResultsModel rModel) { // 失败
                        hideIndicator1();
                        ThtFunctions.ShowToastAtCenter(rModel.getErrorMsg());
                    }

                    @Override
                    public void StartOp() {
                        // StartOp shows a progress dialog under the tag "idt1", and both outcomes
                        // close it with the same tag.
                        showIndicator1();
                    }
                });
    }

    /*************************************** 加载框相关方法 ***************************************/
    private void hideIndicator() {
        mIndicator.setVisibility(View.GONE);
        mRootView.setVisibility(View.VISIBLE);
    }

    private void showIndicator1() {
        ThtFunctions.ShowIndicatorWithMsg(mActivity, "正在提交提现信息。。。", "idt1");
    }

    private void hideIndicator1() {
        ThtFunctions.HideIndicatorAtContext(mActivity, "idt1");
    }
    /*************************************** 加载框相关方法 ***************************************/

}
