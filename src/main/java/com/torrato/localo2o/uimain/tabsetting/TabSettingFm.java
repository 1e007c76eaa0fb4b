/*
 * Runs the settings tab: it shows the current version code and binds six rows to rating, feedback,
 * pay help, update check, about and VIP rule actions. Feedback opens the login screen instead when
 * no user is logged in. The update path runs from `checkUpdate`, which compares the server version
 * code with the local one, to `updateDialog`, then to `update`, which downloads and finally opens
 * the package installer. While downloading, `onLoading` rewrites the version label and rebinds the
 * update row to a stop-download prompt, and `checkVersion` plus `initEvent` restore both
 * afterwards. `mActivity` is set in `onAttach` and is used as the `Context` throughout.
 */
package com.torrato.localo2o.uimain.tabsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.SystemConfigModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;
import com.torrato.localo2o.uimain.tabsetting.about.AboutUsActivity;
import com.torrato.localo2o.uimain.tabsetting.help.PayHelpActivity;
import com.torrato.localo2o.uimain.tabsetting.rule.VipRuleActivity;
import com.torrato.localo2o.uimain.tabsetting.suggestion.FeedbackActivity;

import java.io.File;
import java.text.DecimalFormat;

public class TabSettingFm extends Fragment {

	/**
	 * Inflated in `onCreateView`; `initWidget` finds every row inside it, so it must be set first.
	 */
	private View rootView;
	private FragmentActivity mActivity;

	private LinearLayout mScore, mSuggestion, mPayHelp, mUpdateCheck, mAboutUs, mVipRule;
	private TextView mVersionNameTV;
	private ImageView mCheckIndicator;
	/**
	 * Last version info from the server. `updateDialog` reads `version_url` from it, so it is only
	 * meaningful after a successful `checkUpdate`.
	 */
	private SystemConfigModel mVersionModel;
	private Dialog mLoading;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// `initWidget` must run before `initEvent` because the listeners are attached to the views
		// it finds.
		rootView = inflater.inflate(R.layout.tht_tab_c, null);
		initWidget();
		initEvent();
		checkVersion();
		return rootView;
	}

	private void initWidget() {
		mScore = (LinearLayout) rootView.findViewById(R.id.ll_grade);
		mSuggestion = (LinearLayout) rootView.findViewById(R.id.ll_suggestion);
		mPayHelp = (LinearLayout) rootView.findViewById(R.id.ll_pay_help);
		mUpdateCheck = (LinearLayout) rootView.findViewById(R.id.ll_update_check);
		mAboutUs = (LinearLayout) rootView.findViewById(R.id.ll_about_us);
		mVipRule = (LinearLayout) rootView.findViewById(R.id.ll_vip_rule);
		mVersionNameTV = (TextView) rootView.findViewById(R.id.tv_version_name);
		mCheckIndicator = (ImageView) rootView.findViewById(R.id.iv_checking);
	}

	private void initEvent() {
		mScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getScoreUrl();
			}
		});
		mSuggestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DatasStore.IsLogin()) {
					jump2SuggestionActivity();
				} else {
					jump2LoginActivity();
				}
			}
		});
		mPayHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2PayHelpActivity();
			}
		});
		mUpdateCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		mAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2AboutUsActivity();
			}
		});
		mVipRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump2VipRuleActivity();
			}
		});
	}

	private void checkVersion() {
		// The label shows the local version code, prefixed with "v", taken from `DatasStore`.
		mVersionNameTV.setText("当前版本：v" + DatasStore.getCurrVersionCode(mActivity));
	}

	protected void checkUpdate() {
		new SystemConfigModel().mb_version(new BaseModel.BaseModelIB() {
			@Override
			public void successful(Object o) {
				mCheckIndicator.clearAnimation();
				mVersionModel = (SystemConfigModel) o;
				// Any difference in code, higher or lower, opens the update dialog; only an exact
				// match shows the "already latest" toast.
				if (mVersionModel.version_code != DatasStore.getCurrVersionCode(mActivity)) {
					updateDialog();
				} else {
					ThtFunctions.ShowToastAtCenter("已是最新版本");
				}
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				mCheckIndicator.clearAnimation();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				// `StartOp` starts the spinning indicator, and both `successful` and `failed`
				// clear it.
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation);
				mCheckIndicator.startAnimation(hyperspaceJumpAnimation);
			}
		});
	}

	protected void update(final String version_url) {
		new SystemConfigModel().update(version_url, new BaseModel.BaseModelIB2() {
			@Override
			public void successful(Object o) {
				// The label and listeners are restored first, because `onLoading` replaced both
				// during the download. `o` is then passed on as the downloaded file path.
				mCheckIndicator.clearAnimation();
				checkVersion();
				initEvent();
				jump2install(o);
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				mCheckIndicator.clearAnimation();
				checkVersion();
				initEvent();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_animation);
				mCheckIndicator.startAnimation(hyperspaceJumpAnimation);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Bytes are turned into MB with two decimals; for example, current 1572864 and
				// total 10485760 show as "1.50MB/10.00MB".
				DecimalFormat df = new DecimalFormat("######0.00");
				double curValue = (current / 1024.0 / 1024.0);
				double totalValue = (total / 1024.0 / 1024.0);
				mVersionNameTV.setText("版本更新中：" + df.format(curValue) + "MB/" + df.format(totalValue) + "MB");
				// Rebound on every progress call, so tapping the update row during a download
				// offers to stop it instead of starting another check.
				mUpdateCheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getActivity())
								.setTitle("正在更新。。。")
								.setMessage("是否停止更新？")
								.setNegativeButton("取消", null)
								.setPositiveButton("停止更新", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancels the shared download task on `SystemConfigModel`.
										// The row is then rebound straight to `updateDialog`,
										// reusing `mVersionModel` without asking the server again.
										SystemConfigModel.download.cancel(true);
										mCheckIndicator.clearAnimation();
										checkVersion();
										mUpdateCheck.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												updateDialog();
											}
										});
									}
								}).show();

					}
				});

			}
		});
	}

	protected void getScoreUrl() {
		// Sends the local version code; the success value is the rating URL string, which is
		// opened with `ACTION_VIEW`.
		new SystemConfigModel().android_score_urlOP(DatasStore.getCurrVersionCode(mActivity), new BaseModel.BaseModelIB() {
			@Override
			public void successful(Object o) {
				hideDialog();
				String scoreUrl = (String) o;
				jump2ScoreActivity(scoreUrl);
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				hideDialog();
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				showDialog();
			}
		});
	}

	private void updateDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("检测到新版本")
				.setMessage("是否立即更新？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the URL from the most recent successful `checkUpdate`.
						update(mVersionModel.version_url);
					}
				}).show();
	}

	protected void jump2ScoreActivity(String scoreUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(scoreUrl));
		startActivity(intent);
	}

	private void jump2LoginActivity() {
		Intent mIntent = new Intent(mActivity, Login_Activity.class);
		startActivity(mIntent);
	}

	private void jump2install(Object o) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The package-archive MIME type on the file URI lets the system package installer handle
		// the downloaded file.
		intent.setDataAndType(Uri.fromFile(new File((String) o)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	protected void jump2SuggestionActivity() {
		Intent mIntent = new Intent(mActivity, FeedbackActivity.class);
		startActivity(mIntent);
	}

	protected void jump2VipRuleActivity() {
		Intent mIntent = new Intent(mActivity, VipRuleActivity.class);
		startActivity(mIntent);
	}

	protected void jump2AboutUsActivity() {
		Intent mIntent = new Intent(mActivity, AboutUsActivity.class);
		startActivity(mIntent);
	}

	protected void jump2PayHelpActivity() {
		Intent mIntent = new Intent(mActivity, PayHelpActivity.class);
		startActivity(mIntent);
	}

	private void hideDialog() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	private void showDialog() {
		// An open dialog is closed before the new one is created, so only one loading dialog is
		// shown at a time.
		if (mLoading != null && mLoading.isShowing()) {
			hideDialog();
		}
		mLoading = new LoadingProgressDialog(mActivity, "数据加载中。。。", false);
		mLoading.show();
	}
}
