/*
 * Seller tab fragment that shows the logged-in member's on-sale, sold-out and undelivered counts
 * and available balance, and opens seller pages. onAttach keeps the host activity, which serves as
 * the Intent and dialog context. onCreateView inflates the layout, finds the views, fills the
 * counts from the cached member through confLogin, and attaches the click listeners. Each entry
 * opens its page when DatasStore reports a login and opens the login page otherwise. The account
 * entry first asks the server whether a payment password is set, showing a loading dialog while
 * the request runs.
 */
package com.torrato.localo2o.uimain.tabsaler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;
import com.torrato.localo2o.uimain.tabmine.paypwd.PayPWDSetActivity;
import com.torrato.localo2o.uimain.tabsaler.account.AccountActicity;
import com.torrato.localo2o.uimain.tabsaler.addgoods.type.ChooseTypeActivity;
import com.torrato.localo2o.uimain.tabsaler.goodslist.GoodsListActicity;
import com.torrato.localo2o.uimain.tabsaler.ordermanager.OrderManagerActivity;
import com.torrato.localo2o.uimain.tabsaler.storesetting.StoreSettingActivity;

public class TabSaler extends Fragment {
    /**
     * These are static, so they hold the views of whichever instance of this fragment last created
     * its view. Each onCreateView overwrites them, and onDestroyView clears them.
     */
    public static TextView mSellingTV;
    public static TextView mSoldOutTV;
    public static TextView mNotSendTV;
    public static TextView mBanlanceTV;
    RelativeLayout RLV1, RLV2, RLV3;
    /**
     * Captured in onAttach and used for every Intent and the loading dialog.
     */
    private FragmentActivity mActivity;
    private LinearLayout mPublish;
    private View rootviewView;
    /**
     * Holds the latest dialog created by showDialog; null until the first account check.
     */
    private Dialog mLoading;
    private RelativeLayout mStoreSettingRL;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity; any other Activity fails this cast with a
        // ClassCastException.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters that depend on the container are not
        // applied to the root view.
        rootviewView = inflater.inflate(R.layout.tht_tab_saler, null);
        initwidget();
        initevent();
        return rootviewView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the shared statics drops their references to this destroyed view hierarchy.
        mSellingTV = mSoldOutTV = mNotSendTV = mBanlanceTV = null;
    }

    private void initwidget() {
        mPublish = (LinearLayout) rootviewView.findViewById(R.id.ll_sale_publish);
        RLV1 = (RelativeLayout) rootviewView.findViewById(R.id.RLV1);
        RLV2 = (RelativeLayout) rootviewView.findViewById(R.id.RLV2);
        RLV3 = (RelativeLayout) rootviewView.findViewById(R.id.RLV3);
        mStoreSettingRL = (RelativeLayout) rootviewView.findViewById(R.id.rl_store_setting);
        mSellingTV = (TextView) rootviewView.findViewById(R.id.tv_selling);
        mSoldOutTV = (TextView) rootviewView.findViewById(R.id.tv_sold_out);
        mNotSendTV = (TextView) rootviewView.findViewById(R.id.tv_not_send);
        mBanlanceTV = (TextView) rootviewView.findViewById(R.id.tv_balance);
        // Must run after the four TextViews are found, since it writes into them.
        confLogin();
    }

    /**
     * Values come from the member cached in DatasStore, not from a fresh request, so they reflect
     * whatever was stored when the view was created. When logged out, all four fields show "0".
     */
    private void confLogin() {
        if (DatasStore.IsLogin()) {
            MemberModel curMember = DatasStore.getCurMember();
            mSellingTV.setText(curMember.member_onsell_count + "");
            mSoldOutTV.setText(curMember.member_sellout_count + "");
            mNotSendTV.setText(curMember.member_nodelivery_count + "");
            mBanlanceTV.setText(curMember.available_predeposit + "");
        } else {
            mSellingTV.setText("0");
            mSoldOutTV.setText("0");
            mNotSendTV.setText("0");
            mBanlanceTV.setText("0");
        }
    }

    private void initevent() {
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMPublishBTNClick();
            }
        });
        RLV1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2GoodsListActivity();
            }
        });
        RLV2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2OrderManagerActivity();
            }
        });
        RLV3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2AccountActivity();
            }
        });
        mStoreSettingRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2StoreSetting();
            }
        });


    }

    private void onMPublishBTNClick() {
        if (DatasStore.IsLogin()) {
            jump2AddGoodsActivity();
        } else {
            jump2LoginPage();
        }

    }

    // Opens the account page if a payment password is set, otherwise the setup page.
    private void checkPaypwdState() {
        // Uses the current member's key. It is reached only through jump2AccountActivity, which
        // checks the login first.
        new MemberModel().CheckPaypwdSetting(DatasStore.getCurMember().key, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                // The dialog is shown here and dismissed in both result callbacks, so it stays up
                // only until the request answers.
                showDialog();
            }

            @Override
            public void successful(Object resultsModeObj) {
                // Dismissed before the isAdded check, so the dialog closes even when the fragment
                // is no longer attached.
                hideDialog();
                if (!isAdded()) { // the user has left the screen
                    return;
                }
                // The result must be a String. "yes" opens the account page, "no" opens the
                // password setup page, and any other value opens nothing.
                if (((String) resultsModeObj).equals("yes")) {
                    Intent mIntent = new Intent(mActivity, AccountActicity.class);
                    startActivity(mIntent);


                } else if (((String) resultsModeObj).equals("no")) {
                    jump2setPayPWDActivity();

                }

            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // A failure only shows the error message; no page is opened.
                hideDialog();
                ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
            }

        });
    }

    /**
     * The same gate is used by every entry point except jump2setPayPWDActivity and jump2LoginPage:
     * open the target when logged in, otherwise open Login_Activity.
     */
    protected void jump2AddGoodsActivity() {
        if (DatasStore.IsLogin()) {
            Intent mIntent = new Intent(mActivity, ChooseTypeActivity.class);
            startActivity(mIntent);
        } else {
            jump2LoginPage();
        }
    }

    protected void jump2GoodsListActivity() {
        if (DatasStore.IsLogin()) {
            Intent mIntent = new Intent(mActivity, GoodsListActicity.class);
            startActivity(mIntent);
        } else {
            jump2LoginPage();
        }
    }

    protected void jump2OrderManagerActivity() {
        if (DatasStore.IsLogin()) {
            Intent mIntent = new Intent(mActivity, OrderManagerActivity.class);
            startActivity(mIntent);
        } else {
            jump2LoginPage();
        }
    }

    protected void jump2AccountActivity() {
        if (DatasStore.IsLogin()) {
            checkPaypwdState();
        } else {
            jump2LoginPage();
        }
    }

    protected void jump2setPayPWDActivity() {
        Intent mIntent = new Intent(mActivity, PayPWDSetActivity.class);
        startActivity(mIntent);
    }

    private void jump2LoginPage() {
        Intent mIntent = new Intent(mActivity, Login_Activity.class);
        startActivity(mIntent);
    }

    private void jump2StoreSetting() {
        if (DatasStore.IsLogin()) {
            Intent intent = new Intent(mActivity, StoreSettingActivity.class);
            startActivity(intent);
        } else {
            jump2LoginPage();
        }
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already dismissed.
     */
    private void hideDialog() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * A dialog still showing from an earlier request is dismissed before the field is replaced.
     * Otherwise, repeated taps would leave a dialog on screen that nothing refers to and nothing
     * can close.
     */
    private void showDialog() {
        if (mLoading != null && mLoading.isShowing()) {
            hideDialog();
        }
        mLoading = new LoadingProgressDialog(mActivity, "数据加载中。。。", false);
        mLoading.show();
    }
}
