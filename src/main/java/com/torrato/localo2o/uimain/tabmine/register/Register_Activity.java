/*
 * Runs a three-step sign-up screen. In step one the user enters a phone number and the server is
 * asked to send a captcha. In step two the captcha is checked, and in step three a nickname and
 * password are collected and the registration is submitted. Each MemberModel call reports through
 * a BaseModelIB callback: StartOp shows a progress indicator under a string tag, and both
 * successful and failed hide it under the same tag. The phoneNumber field set in step one is
 * reused by the captcha check and the registration call. On success the returned member is stored
 * in DatasStore and the screen closes.
 */
package com.torrato.localo2o.uimain.tabmine.register;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

/**
 * 注册页面
 */
public class Register_Activity extends Activity {

	// 返回按钮
	private ImageButton mBack;
	// 电话输入框
	private EditText mInputPhoneNumber;
	// 第一步布局
	private LinearLayout mStep1;
	// 第二步布局
	private LinearLayout mStep2;
	// 第三步布局
	private LinearLayout mStep3;
	// 获取验证码按钮
	private Button mGetKey;
	// 输入验证码编辑框
	private EditText mInputCode;
	// 重新获取按钮
	private Button mGetAgain;
	// 下一步按钮
	private Button mNext;

	// 输入密码编辑框
	private EditText mPassword;

	// 再次输入密码编辑框
	private EditText mPassword2;

	// 完成按钮
	private Button mOk;
	//上下文
	private Register_Activity mActivity;
	//保存的sp参数存储
	private SharedPreferences mSp;
	//昵称输入框
	private EditText mInputNickName;
	//电话号码
	private String phoneNumber;
	private String captcha;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.tht_register_activity);
		InintDatas();
		// InitWidget must run before InitEvent, because the listeners are attached to views that
		// InitWidget looks up.
		InitWidget();
		InitEvent();
	}

	private void InintDatas() {
		getIntent();
	}

	/**
	 * 初始化控件，获取控件对象
	 */
	private void InitWidget() {
		mBack =  (ImageButton) findViewById(R.id.ib_back);
		mInputPhoneNumber =  (EditText) findViewById(R.id.et_phone_number);

		mStep1 = (LinearLayout) findViewById(R.id.ll_step1);
		mStep2 = (LinearLayout) findViewById(R.id.ll_step2);
		mStep3 = (LinearLayout) findViewById(R.id.ll_step3);
		mGetKey = (Button) findViewById(R.id.btn_get_key);

		mInputCode = (EditText) findViewById(R.id.et_code);

		mGetAgain = (Button) findViewById(R.id.btn_get_code_again);

		mNext = (Button) findViewById(R.id.btn_register_next);

		mPassword = (EditText) findViewById(R.id.et_password);
		mPassword2 = (EditText) findViewById(R.id.et_password_again);

		mOk = (Button) findViewById(R.id.btn_ok);

		mInputNickName = (EditText) findViewById(R.id.et_nickname);
	}
	
	/**
	 * 为控件添加点击事件
	 */
	private void InitEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {  
			@Override 
			public void onClick(View v) {  
				finish();
			}
		});
		mGetKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMGetKeyBTNClick();
			}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMNextBTNClick();
			}
		});
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three inputs are trimmed, so leading or trailing spaces never become part of
				// a password or nickname.
				String nickName = mInputNickName.getText().toString().trim();
				String psw = mPassword.getText().toString().trim();
				String psw2 = mPassword2.getText().toString().trim();
				if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw2)) {
					Toast.makeText(getApplicationContext(), "密码不能为空!", Toast.LENGTH_SHORT).show();
				} else if(!psw.equals(psw2)){
					Toast.makeText(getApplicationContext(), "两次密码不一致!", Toast.LENGTH_SHORT).show();
				}else if(psw.length() < 6  ) {
					ThtFunctions.ShowToastAtCenter("密码不能少于6位");
				} else {
					// psw2 is passed along even though it already equals psw at this point.
					register(nickName,psw,psw2);
				}
			}
		});
		
	}

	/**
	 * 获取验证码按钮事件处理
	 */
	private void onMGetKeyBTNClick() {
		// 获取输入的手机号
		phoneNumber = mInputPhoneNumber.getText().toString().trim();
		// 判断输入手机号是否为空、是否含空格、长度是否为11位
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空!",
					Toast.LENGTH_SHORT).show();
		} else if (phoneNumber.contains(" ")) {
			// Because the input was trimmed, this only catches spaces inside the number, e.g. "138
			// 00138000".
			Toast.makeText(getApplicationContext(), "手机号码不能含有空格!",Toast.LENGTH_SHORT).show();
		} else if (phoneNumber.length() != 11) {
			// Any trimmed, space-free input of exactly 11 characters passes to the server request.
			ThtFunctions.ShowToastAtCenter("手机号码不正确!");
		} else {
			// phoneNumber stays in the field, and the later checkCode and register calls read it
			// from there.
			getCode();
		}
	}
	
	


	/**
	 * 下一步按钮事件处理
	 */
	private void onMNextBTNClick() {
		// 获取输入框内的内容
		String mCaptcha = mInputCode.getText().toString().trim();
		// 判断验证码是否为空
		if (TextUtils.isEmpty(mCaptcha)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// 校验验证码
			checkCode(mCaptcha);
		}
	}
	
	/**
	 * 注册
	 */
	private void register(String nickName,String psw,String psw2) {
		MemberModel model = new MemberModel();
		// The phone number comes from step one, so this call depends on getCode having run first.
		model.DoRegister(phoneNumber,nickName, psw,psw2, new BaseModel.BaseModelIB() {

			@Override
			public void StartOp() {
				onRegisting();
			}

			@Override
			public void successful(Object params) {
				// The indicator is hidden before finishing on success, and also on failure, so it
				// never outlives the request.
				onRegisted();
				MemberModel mModel = (MemberModel) params;
		        // Other screens read the logged-in member from here, e.g. MemberScoreActivity uses
		        // getCurMember().key and member_points.
		        DatasStore.setCurMember(mModel);
				Register_Activity.this.finish();
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				onRegisted();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}
		});
	}

	// 获取验证码倒计时
	private CountDownTimer mTimer = new CountDownTimer(59000, 1000) {

		@Override
		// count是剩余时间量（毫秒）
		public void onTick(long count) {
			// Integer division truncates the remaining time, e.g. 58500 ms left shows "58秒后可重新获取".
			mGetAgain.setText(String.valueOf(count / 1000) + "秒后可重新获取");
		}

		@Override
		public void onFinish() {
			// mGetAgain gets a click listener only when the countdown ends, so tapping it during
			// the countdown does nothing.
			mGetAgain.setText("重新获取验证码");
			// 重新获取验证码逻辑处理
			mGetAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 再一次倒计时
					mTimer.start();
					// 重新执行发送验证码处理逻辑
					mGetAgain.setOnClickListener(null);
					// The listener is cleared first so repeated taps cannot send several requests.
					// A successful getCode calls mTimer.start() again, which restarts the same
					// 59-second countdown.
					getCode();

				}
			});
		}
	};

	private void checkCode(String mCaptcha) {
		MemberModel mModel = new MemberModel();
		mModel.CheckCaptcha(phoneNumber, mCaptcha, new BaseModel.BaseModelIB() {
			@Override
			public void successful(Object data) {
				// The indicator is hidden on both outcomes, but only a successful check moves the
				// screen to step three.
				onCaptchaChecked();
				//检测验证码成功
				showLayOut2();
			}

			@Override
			public void failed(ResultsModel mModel) {
				onCaptchaChecked();
				ThtFunctions.ShowToastAtCenter(mModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				onCaptchaChecking();

			}
		});
	}
	
	private void onCaptchaChecking() {
		// The tag must match the one passed to HideIndicatorAtContext in onCaptchaChecked, or the
		// indicator stays visible.
		ThtFunctions.ShowIndicatorWithMsg(this, "验证码校验中。。。。","checkCode");
	}

	private void onCaptchaChecked() {
		ThtFunctions.HideIndicatorAtContext(this	, "checkCode");
	}
	
	private void onRegisting() {
		ThtFunctions.ShowIndicatorWithMsg(this, "注册中。。。。","onRegisteTag");
	}

	private void onRegisted() {
		ThtFunctions.HideIndicatorAtContext(this	, "onRegisteTag");
	}

	private void onGetCode() {
		// mActivity is the same object as this; the "checkphonenum" tag pairs with
		// onPhoneInfoChecked.
		ThtFunctions.ShowIndicatorWithMsg(mActivity, "正在校验手机信息","checkphonenum");
	}
	private void onPhoneInfoChecked() {
		ThtFunctions.HideIndicatorAtContext(mActivity	, "checkphonenum");
	}
	
	private void getCode() {
		MemberModel mMemberModel = new MemberModel();
		mMemberModel.registidentifycode(phoneNumber, new BaseModel.BaseModelIB() {

			@Override
			public void successful(Object data) {
				// 检测手机号码成功
				onPhoneInfoChecked();
				// 验证码发送成功，进入步骤二，同时开始倒计时
				mStep1.setVisibility(View.GONE);
				// Step one is swapped for step two only after the server accepts the number; on
				// failure the user stays on step one and sees the error.
				mStep2.setVisibility(View.VISIBLE);
				mTimer.start();
			}

			@Override
			public void failed(ResultsModel mModel) {
				// 检测手机号码失败
				onPhoneInfoChecked();
				ThtFunctions.ShowToastAtCenter(mModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				onGetCode();
			}
		});
	}
	
	/**
	 * 显示第三步布局
	 */
	private void showLayOut2(){
		// This is reached only from checkCode's success callback, which reveals the nickname and
		// password inputs.
		mStep2.setVisibility(View.GONE);
		mStep3.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running would keep updating this finished screen.
		mTimer.cancel();
	}
}
