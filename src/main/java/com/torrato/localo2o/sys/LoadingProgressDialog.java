/*
 * Dialog that shows the view_load_progress layout centred, with no background dimming and an
 * optional message. Both constructors build the same view: non-null content is shown in the
 * progress_msg TextView, and null leaves that view invisible. The first constructor always allows
 * dismissal by touching outside the dialog; the second takes that choice from cancelable.
 */
package com.torrato.localo2o.sys;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrato.localo2o.R;

public class LoadingProgressDialog extends Dialog {
	private LayoutInflater inflater;
	private Context mContext;
	private WindowManager.LayoutParams lp; // 窗口的属性
	private TextView loadtext;

	/**
	 * Only sets the text; if the dialog was built with null content, the TextView stays invisible
	 * and the message does not appear.
	 */
	public void setMessage(String message) {
		loadtext.setText(message);
	}

	public LoadingProgressDialog(Context context, String content) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		inflater = (LayoutInflater) mContext.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_load_progress, null);
		loadtext = (TextView) layout.findViewById(R.id.progress_msg);
		if (content != null) {
			loadtext.setText(content);
			loadtext.setVisibility(View.VISIBLE);
		} else {
			loadtext.setVisibility(View.INVISIBLE);
		}

		super.setContentView(layout);

		// The attributes are edited and then passed back through setAttributes so the window
		// applies the changes.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER; // 居中
		lp.dimAmount = 0.0F; // 去背景遮盖
		lp.alpha = 1.0F; // 透明属性
		this.getWindow().setAttributes(lp);

	}

	public LoadingProgressDialog(Context context, String content,
			boolean cancelable) {
		super(context, R.style.Dialog);
		mContext = context;
		setCanceledOnTouchOutside(cancelable);
		inflater = (LayoutInflater) mContext.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.view_load_progress, null);
		loadtext = (TextView) layout.findViewById(R.id.progress_msg);
		if (content != null) {
			loadtext.setText(content);
			loadtext.setVisibility(View.VISIBLE);
		} else {
			loadtext.setVisibility(View.INVISIBLE);
		}

		super.setContentView(layout);

		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER; // 居中
		lp.dimAmount = 0.0F; // 去背景遮盖
		lp.alpha = 1.0F; // 透明属性
		this.getWindow().setAttributes(lp);

	}

}
