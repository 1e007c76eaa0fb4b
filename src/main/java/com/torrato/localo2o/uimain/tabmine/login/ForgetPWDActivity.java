/*
 * Walks a user through resetting a forgotten password in three steps on one screen: a phone number
 * requests an SMS code, that code is checked, and a new password typed twice is submitted.
 * switchStepView inflates each step's view into mFrameLayout. Each remote call goes through a
 * MemberModel callback whose StartOp shows a busy indicator, and whose successful or failed branch
 * hides it before advancing or showing the server's error. The phone number from step one and the
 * code from step two are kept in fields for later requests, so the steps must run in order.
 */
package com.torrato.localo2o.uimain.tabmine.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.ThtFunctions;

public class ForgetPWDActivity extends Activity{

	private FrameLayout mFrameLayout;
	/**
	 * Same object as this; used as the context for the busy indicators.
	 */
	private ForgetPWDActivity mActivity;
	private ImageButton mBack;
	private Button mGetKey;
	private EditText mPhoneNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity  = this;
		setContentView(R.layout.tht_forget_psw_activity);
		InitWidget();
		InitEvent();
	}
	
	private void InitWidget(){
		mGetKey = (Button) findViewById(R.id.btn_get_key);
		mFrameLayout = (FrameLayout) findViewById(R.id.fl_getback_psw);
		mPhoneNum = (EditText) findViewById(R.id.et_phone_number);
		mBack = (ImageButton) findViewById(R.id.ib_back);
	}
	
	private void InitEvent(){
		mGetKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到下一个getbackpsw页面
				getCode();
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回登录页面
				finish();
			}
		});
	}
	
	/**
	 * View of the current step; initStep2View and initStep3View look up their widgets in it, so
	 * switchStepView must run before either of them.
	 */
	private View mStepView;
	protected void switchStepView(int step)
	{
		// Clearing first means the frame holds one step at a time, e.g. step 2's view is removed
		// when step 3 is inflated.
		mFrameLayout.removeAllViews();
		mStepView = View.inflate(this, step, null);
		mFrameLayout.addView(mStepView);
	}
	
	private Button mGetCodeAgain;
	private EditText mCodeET;
	protected void initStep2View()
	{
		//部分控件的事件
		mGetCodeAgain = (Button) findViewById(R.id.btn_get_code_again);
		// Starts the 59-second resend countdown each time step 2 is shown, including when a resend
		// succeeds and step 2 is inflated afresh.
		mTimer.start();
		mCodeET = (EditText) mStepView.findViewById(R.id.et_code);
			
		Button mConfirmation = (Button) mStepView.findViewById(R.id.btn_confirmation);
		mConfirmation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in the field so resetPassword can send the same code with the new
				// password.
				mCaptcha = mCodeET.getText().toString().trim();
				checkCode(mCaptcha);
			}
		});
	}
	
	private EditText mPSW_ET,mPSW2_ET ;
	/**
	 * getCode sets phoneNumber and the step 2 confirm button sets mCaptcha; resetPassword reads
	 * both.
	 */
	private String phoneNumber,mCaptcha;
	protected void initStep3View()
	{
		mPSW_ET = (EditText) mStepView.findViewById(R.id.et_password);
		mPSW2_ET = (EditText) mStepView.findViewById(R.id.et_password_again);
		Button mBtn = (Button) mStepView.findViewById(R.id.btn_ok);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mPSW = mPSW_ET.getText().toString().trim();
				String mPSW2 = mPSW2_ET.getText().toString().trim();
				// Checks run in this order, so "12345" fails on length, while "123456" against
				// "123457" fails on mismatch.
				if(mPSW.length()<6){
					ThtFunctions.ShowToastAtCenter("密码不能少于6位！");
					return;
				}
				if(!mPSW.equals(mPSW2)){
					ThtFunctions.ShowToastAtCenter("两次密码不一致！");
					return;
				}
				if (TextUtils.isEmpty(mPSW) || TextUtils.isEmpty(mPSW2)) {
					ThtFunctions.ShowToastAtCenter("密码不能为空！");
					return;
				}
				resetPassword(mPSW, mPSW2);
			}
		});
	}
	
	protected void getCode() {
		// 请求获取短信验证码的接口.发送验证码到指定手机
		phoneNumber = mPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空!", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (phoneNumber.contains(" ")) {
			Toast.makeText(getApplicationContext(), "手机号码不能含有空格!",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (phoneNumber.length() != 11) {
			ThtFunctions.ShowToastAtCenter("手机号码不正确!");
			return;
		}
		MemberModel mMemberModel = new MemberModel();
		mMemberModel.forgetidentifycode(phoneNumber, new BaseModel.BaseModelIB() {

			@Override
			public void successful(Object result) {
				// Hides the "checkphone" indicator shown by StartOp before moving on to step 2.
				onPhoneChecked();
				// 获取验证码，跳2
				switchStepView(R.layout.tht_getback_psw_step2);
				initStep2View();
			}

			@Override
			public void failed(ResultsModel results) {
				onPhoneChecked();
				ThtFunctions.ShowToastAtCenter(results.getErrorMsg());
			}

			@Override
			public void StartOp() {
				onCheckPhone();
			}
		});
	}
	
	protected void checkCode(String mCaptcha)
	{
		// 请求校验短信验证码的接口
		
		if (TextUtils.isEmpty(mCaptcha)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT)
					.show();
			return;
		} 
		MemberModel mModel = new MemberModel();
		// Sends the phoneNumber saved by getCode alongside the entered code.
		mModel.CheckCaptcha(phoneNumber, mCaptcha, new BaseModel.BaseModelIB() {
			
			@Override
			public void successful(Object result) {
				onCaptchaChecked();
				//验证码通过
				switchStepView(R.layout.tht_getback_psw_step3);
				initStep3View();
			}
			
			@Override
			public void failed(ResultsModel results) {
				onCaptchaChecked();
				ThtFunctions.ShowToastAtCenter(results.getErrorMsg());
			}

			@Override
			public void StartOp() {
				onCaptchaChecking();
			}
		});
	}
	
	protected void resetPassword(String mPSW,String mPSW2)
	{
		//请求重置密码的接口
		MemberModel mMemberModel = new MemberModel();
		// Sends the phone number and code saved in earlier steps together with both password
		// entries.
		mMemberModel.modify_pwd1(phoneNumber, mCaptcha, mPSW, mPSW2, new BaseModel.BaseModelIB() {
			
			@Override
			public void successful(Object result) {
				ThtFunctions.ShowToastAtCenter("修改密码成功！");
				onNewPWDChecked();
				// Ends the flow; the login screen stays open beneath this one, so the user returns
				// to it.
				finish();
			}
			
			@Override
			public void failed(ResultsModel results) {
				onNewPWDChecked();
				ThtFunctions.ShowToastAtCenter(results.getErrorMsg());
			}

			@Override
			public void StartOp() {
				onEditNewPWD();
			}
		});
	}
	

	/**
	 * Counts down 59000 ms in 1000 ms ticks; onTick shows whole seconds by integer division, so
	 * 58999 ms remaining reads as 58.
	 */
	private CountDownTimer mTimer = new CountDownTimer(59000l, 1000l)
	{

		@Override
		public void onFinish() {
			mGetCodeAgain.setText("重新获取验证码");
			// The resend button gets a listener only once the countdown finishes, so tapping it
			// earlier does nothing.
			mGetCodeAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTimer.start();
					// Removing the listener keeps repeated taps from sending more codes while the
					// new countdown runs.
					mGetCodeAgain.setOnClickListener(null);
					// Re-reads mPhoneNum, the step 1 field. On success this inflates a new step 2
					// view and starts the timer again.
					getCode();
				}
			});
		}
		@Override
		public void onTick(long millisUntilFinished)
		{
			mGetCodeAgain.setText(millisUntilFinished / 1000 + "秒后可重新获取");
		}
	};
	
	/**
	 * Each show and hide pair uses the same tag, so one request's indicator is hidden by that
	 * request's own callbacks.
	 */
	private void onCheckPhone(){
		ThtFunctions.ShowIndicatorWithMsg(mActivity, "正在校验手机号。。。", "checkphone");
	}
	
	private void onPhoneChecked(){
		ThtFunctions.HideIndicatorAtContext(mActivity, "checkphone");
	}
	
	private void onEditNewPWD(){
		ThtFunctions.ShowIndicatorWithMsg(mActivity, "正在提交新密码...", "newpwd");
	}
	
	private void onNewPWDChecked(){
		ThtFunctions.HideIndicatorAtContext(mActivity, "newpwd");
	}
	
	private void onCaptchaChecking(){
		ThtFunctions.ShowIndicatorWithMsg(this, "验证码校验中。。。。", "checkCode");
	}
	private void onCaptchaChecked(){
		ThtFunctions.HideIndicatorAtContext(this, "checkCode");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running would keep updating this finished screen.
		mTimer.cancel();
	}
}
