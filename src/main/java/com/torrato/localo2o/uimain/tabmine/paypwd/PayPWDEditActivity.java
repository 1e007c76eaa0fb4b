/*
 * Lets the member change the payment password, but only after the server confirms that one has
 * been set. onCreate binds the views, hides the form layout and calls checkPaypwdState. A "yes"
 * reply reveals the form and removes the loading spinner, while "no" opens PayPWDSetActivity and
 * closes this screen. A failure turns the loading text into a tap-to-retry control. Submitting
 * runs trimmed, ordered checks before resetPassword posts the old and new passwords with the
 * current member's key, showing an indicator tagged "editmypwd" until the reply arrives.
 */
package com.torrato.localo2o.uimain.tabmine.paypwd;

import android.app.Activity;
import android.content.Intent;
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

public class PayPWDEditActivity extends Activity
{
	/**
	 * mIndicator and mLoadingTv make up the loading state shown while the setting check runs;
	 * mRootView is the form, hidden until the check answers yes.
	 */
	private View mIndicator;// 转圈圈
	private TextView mLoadingTv;
	private View mRootView;

	private ImageButton mBack;
	private Button mBtn;

	private EditText mOld_PSW_ET;
	private EditText mPSW_ET;
	private EditText mPSW2_ET;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_edit_paypsw_activity);
		InitWidget();
		// Runs after InitWidget because its callbacks touch mLoadingTv and mRootView, and the form
		// stays hidden until it answers.
		checkPaypwdState();
		InitEvent();
	}

	private void InitWidget()
	{
		mIndicator = findViewById(R.id.LocatingIndicator);

		mRootView = findViewById(R.id.ll_pay_pwd);
		mRootView.setVisibility(View.GONE);
		mLoadingTv = (TextView) findViewById(R.id.tv_loading);

		mBack = (ImageButton) findViewById(R.id.ib_back);
		mOld_PSW_ET = (EditText) findViewById(R.id.et_old_password);
		mPSW_ET = (EditText) findViewById(R.id.et_password);
		mPSW2_ET = (EditText) findViewById(R.id.et_password_again);
		mBtn = (Button) findViewById(R.id.btn_ok);
	}

	private void InitEvent()
	{
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				String mPSW = mPSW_ET.getText().toString().trim();
				String mPSW2 = mPSW2_ET.getText().toString().trim();
				String mOldPSW = mOld_PSW_ET.getText().toString().trim();

				// Only the first failing check is reported. A short or blank new password fails
				// here first, so the empty test can only catch a blank old password.
				if (mPSW.length() < 6)
					ThtFunctions.ShowToastAtCenter("密码不能少于6位！");
				else if (!mPSW.equals(mPSW2))
					ThtFunctions.ShowToastAtCenter("两次密码不一致！");
				else if ((TextUtils.isEmpty(mPSW) || TextUtils.isEmpty(mPSW2) || TextUtils.isEmpty(mOldPSW)))
					ThtFunctions.ShowToastAtCenter("密码不能为空！");

				else
				{
					resetPassword(mPSW, mPSW2, mOldPSW);
				}
			}
		});
	}

	private void checkPaypwdState()
	{
		new MemberModel().CheckPaypwdSetting(DatasStore.getCurMember().key, new BaseModel.BaseModelIB() {

			@Override
			public void successful(Object obj)
			{
				// The reply object is cast to String. Any value other than "yes" or "no" leaves
				// the form hidden and only shows an error toast.
				if (((String) obj).equals("yes"))
					hideIndicator();
				else if (((String) obj).equals("no"))
				{
					jump2PWDSetActivity();
					finish();
				}
				else
					ThtFunctions.ShowToastAtCenter("服务器返回值出错！");
			}

			@Override
			public void failed(ResultsModel resultsModel)
			{
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
				mLoadingTv.setText("连接失败，点击刷新");
				// Tapping reruns the whole check, whose StartOp resets the text to the loading
				// message.
				mLoadingTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						checkPaypwdState();
					}
				});
			}

			@Override
			public void StartOp()
			{
				mLoadingTv.setText("努力加载中...");
			}
		});
	}

	protected void resetPassword(String mPSW, String mPSW2, String mOldPSW)
	{
		new MemberModel().modify_paypwd(DatasStore.getCurMember().key, mOldPSW, mPSW, mPSW2, new BaseModel.BaseModelIB() {

			@Override
			public void StartOp()
			{
				showEditPWDIndicator();
			}

			@Override
			public void successful(Object obj)
			{
				ThtFunctions.ShowToastAtCenter("修改支付密码成功！");
				hideEditPWDIndicator();
				finish();
			}

			@Override
			public void failed(ResultsModel resultsModel)
			{
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
				hideEditPWDIndicator();
			}
		});
	}

	private void hideIndicator()
	{
		mRootView.setVisibility(View.VISIBLE);
		mIndicator.setVisibility(View.GONE);
	}

	private void showEditPWDIndicator()
	{
		ThtFunctions.ShowIndicatorWithMsg(this, "正在提交新密码...", "editmypwd");
	}

	private void hideEditPWDIndicator()
	{
		ThtFunctions.HideIndicatorAtContext(this, "editmypwd");
	}

	private void jump2PWDSetActivity()
	{
		Intent mIntent = new Intent(this, PayPWDSetActivity.class);
		this.startActivity(mIntent);
	}
}
