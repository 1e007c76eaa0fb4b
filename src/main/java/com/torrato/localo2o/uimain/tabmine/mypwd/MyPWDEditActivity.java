/*
 * Lets the signed-in member change the login password. InitWidget binds the three password fields
 * and the buttons. InitEvent wires back to finish and OK to validation, and resetPassword sends
 * the old and new passwords with the current member's key through MemberModel. The request
 * callbacks show and hide a progress indicator under the tag "editmypwd". On failure they show the
 * server's error message; on success they set result code 982 and close the screen.
 */
package com.torrato.localo2o.uimain.tabmine.mypwd;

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

public class MyPWDEditActivity extends Activity
{
	private ImageButton mBack;
	private Button mBtn;

	private EditText mOld_PSW_ET;
	private EditText mPSW_ET;
	private EditText mPSW2_ET;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_edit_mypsw_activity);
		// InitWidget must run before InitEvent, since the listeners are attached to the views it
		// looks up.
		InitWidget();
		InitEvent();
	}

	private void InitWidget()
	{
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

				// Checks run in order and only the first failure is shown. A blank new password
				// fails the length test first, so the empty check below can only catch a blank old
				// password. Input is trimmed first, so "  abc12 " counts as 5 characters and is
				// rejected.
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

	protected void resetPassword(String mPSW, String mPSW2, String mOldPSW)
	{
		new MemberModel().modify_pwd2(DatasStore.getCurMember().key, mOldPSW, mPSW, mPSW2, new BaseModel.BaseModelIB() {

			@Override
			public void StartOp()
			{
				showIndicator();
			}

			@Override
			public void successful(Object obj)
			{
				hideIndicator();
				ThtFunctions.ShowToastAtCenter("修改登录密码成功,请重新登录");
				setResult(982);
				finish();
			}

			@Override
			public void failed(ResultsModel resultsModel)
			{
				hideIndicator();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}
		});
	}

	private void showIndicator()
	{
		ThtFunctions.ShowIndicatorWithMsg(this, "正在提交新密码...", "editmypwd");
	}

	private void hideIndicator()
	{
		ThtFunctions.HideIndicatorAtContext(this, "editmypwd");
	}

}
