/*
 * Checks that the username and password are filled in and sends them through MemberModel.DoLogin.
 * On success it sets result code 1 and signs in to the chat service through ThtHuanXin before
 * closing. A busy indicator tagged "onLoging" covers the login request, and a ProgressDialog
 * covers the chat sign-in; progressShow tracks whether that dialog still needs dismissing. The
 * forgot-password link opens ForgetPWDActivity on top of this screen, while the register button
 * replaces it.
 */
package com.torrato.localo2o.uimain.tabmine.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.R;
import com.torrato.localo2o.common.ThtHuanXin;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabmine.register.Register_Activity;

/**
 * 这个activity是登录的入口。是用于登录和跳转到注册的activity之前
 * **/
public class Login_Activity extends Activity{

	private EditText mName,mPsw;
	private Button mLogin,mRegister;
	private ImageButton mBack;
	private Login_Activity mActivity;
	private TextView mLostPsw,mFastLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_login_activity);
		
		mActivity = this;
		initWidget();
		initEvent();
	}

	private void initWidget() {
		mLostPsw = (TextView) findViewById(R.id.tv_lost_psw);
		mBack = (ImageButton) findViewById(R.id.ib_login_back);
		mName = (EditText) findViewById(R.id.et_username);
		mPsw = (EditText) findViewById(R.id.et_password);
		mLogin = (Button) findViewById(R.id.btn_login);
		mRegister = (Button) findViewById(R.id.tv_register);
	}
	
	private void initEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击回到前页
				finish();
			}
		});
		
		mLostPsw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳出forgetpsw的activity
				jump2ForgetPWDActivity();
			}
		});
		
		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取输入的用户名和密码
				String mUsername = mName.getText().toString().trim();
				String mPassword = mPsw.getText().toString().trim();
				// Both fields were trimmed, so input made only of spaces counts as empty.
				if (!TextUtils.isEmpty(mUsername) &&
						!TextUtils.isEmpty(mPassword)) {
					Login(mUsername, mPassword);
				} else {
					ThtFunctions.ShowToastAtCenter("用户名或密码不能为空！");
				}
			}
		});
		
		mRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jump2RegisterActivity();
			}
		});
	}

	protected void jump2ForgetPWDActivity() {
		Intent mIntent= new Intent(this,ForgetPWDActivity.class);
		// This screen stays open, so finishing ForgetPWDActivity returns here.
		startActivity(mIntent);
	}

	private void jump2RegisterActivity() {
		Intent mIntent = new Intent(mActivity, Register_Activity.class);
		startActivity(mIntent);
		// Finishing here means backing out of registration does not come back to this screen.
		finish();
	}

	
	private void Login(String mUsername, String mPassword) {
		MemberModel mMemberModel = new MemberModel();
		mMemberModel.DoLogin(mUsername, mPassword,new BaseModel.BaseModelIB() {
			
			@Override
			public void successful(Object result) {
				onLoged();
				// Set before the chat sign-in, so the caller receives result 1 whether that
				// sign-in succeeds or fails, since both paths finish this activity.
				Login_Activity.this.setResult(1);
				enterHX();
			}
			
			@Override
			public void failed(ResultsModel results) {
				// Hides the "onLoging" indicator in both branches, pairing with onLoging from
				// StartOp.
				onLoged();
				ThtFunctions.ShowToastAtCenter(results.getErrorMsg());
			}

			@Override
			public void StartOp() {
				onLoging();
			}
		});		
	
		
	}
	//登录我的消息聊天程序
	private void enterHX() {
		// The listener drives the dialog: start shows it, and success or error hides it and then
		// closes this screen.
		MyApp.getInstance().getThtHuanXin().EnterHX(mActivity, null, true, new ThtHuanXin.ShowHxChatViewListener() {
			// One dialog per sign-in attempt, created with this activity as its context and shared
			// by all callbacks of this listener.
			private ProgressDialog pd = new ProgressDialog(mActivity);

			
			@Override
			public void onShowHxChatViewError(int code, String message) {
				hidePdOfHX(pd);
				ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
				// Finishes even on failure, after showing the error code and message; the
				// completed login is not undone here.
				finish();
			}

			@Override
			public void onShowHxChatViewProgress(int progress, String status) {
				
			}

			@Override
			public void onShowHxChatViewStart() {
				showPdOfHX(pd);
			}

			@Override
			public void onShowHxChatViewSuccessful() {
				hidePdOfHX(pd);
				finish();
			}
			
		});
	}
	/**
	 * True only while the dialog is showing and has not been cancelled, so hidePdOfHX dismisses it
	 * at most once.
	 */
	private boolean progressShow = false;
	private void showPdOfHX(ProgressDialog pd)
	{
		progressShow = true;
		// Touches outside the dialog don't cancel it, but the back key still can, which is why the
		// cancel listener clears the flag.
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage("正在登陆...");
		pd.show();
	}
	
	private void hidePdOfHX(ProgressDialog pd)
	{
		// Skipping dismiss when the flag is false avoids acting on a dialog the user already
		// cancelled or one that was never shown.
		if (progressShow)
		{
			pd.dismiss();
			progressShow = false;
		}
		
	}
	private void onLoging(){
		ThtFunctions.ShowIndicatorWithMsg(mActivity, "登录中。。。。", "onLoging");
	}
	private void onLoged(){
		ThtFunctions.HideIndicatorAtContext(mActivity, "onLoging");
	}
}
