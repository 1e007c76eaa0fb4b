/*
 * Lets the member set a first payment password; PayPWDEditActivity opens it when the server
 * reports that none is set. The OK button trims both fields and requires at least six characters
 * and matching entries. setPassword then sends both values with the current member's key through
 * MemberModel.set_paypwd. onSetPWD shows an indicator tagged "paypwd" and onPWDsetted removes it
 * on both success and failure. Only success closes the screen, so after a failed attempt the typed
 * values stay in place for another try.
 */
package com.torrato.localo2o.uimain.tabmine.paypwd;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

public class PayPWDSetActivity extends Activity
{
	private ImageButton mBack;
	private Button mBtn;

	private EditText mPSW_ET;
	private EditText mPSW2_ET;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_set_paypsw_activity);
		InitWidget();
		InitEvent();
	}

	private void InitWidget()
	{
		mBack = (ImageButton) findViewById(R.id.ib_back);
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

				if (mPSW.length() < 6)
					ThtFunctions.ShowToastAtCenter("密码不能少于6位！");
				else if (!mPSW.equals(mPSW2))
					ThtFunctions.ShowToastAtCenter("两次密码不一致！");
				else if ((TextUtils.isEmpty(mPSW) || TextUtils.isEmpty(mPSW2)))
					ThtFunctions.ShowToastAtCenter("密码不能为空！");

				else
				{
					// Both entries are passed on, even though they are already known to be equal
					// here.
					setPassword(mPSW, mPSW2);
				}
			}
		});
	}

	protected void setPassword(String mPSW, String mPSW2)
	{
		new MemberModel().set_paypwd(DatasStore.getCurMember().key, mPSW, mPSW2, new BaseModel.BaseModelIB() {

			@Override
			public void StartOp()
			{
				onSetPWD();
			}

			@Override
			public void successful(Object obj)
			{
				// Hiding the indicator before finish keeps the show and hide calls for the
				// "paypwd" tag paired on every outcome.
				onPWDsetted();
				ThtFunctions.ShowToastAtCenter("设置支付密码成功！");
				finish();
			}

			@Override
			public void failed(ResultsModel resultsModel)
			{
				onPWDsetted();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}
		});
	}

	private void onSetPWD()
	{
		ThtFunctions.ShowIndicatorWithMsg(this, "正在提交新密码...", "paypwd");
	}

	private void onPWDsetted()
	{
		ThtFunctions.HideIndicatorAtContext(this, "paypwd");
	}
}
