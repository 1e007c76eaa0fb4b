/*
 * Bottom-anchored dialog, 70% of the screen wide, offering camera, album and cancel buttons.
 * Camera and album call the matching DialogListener method and then dismiss. Cancel, or a tap
 * outside, only dismisses, so the listener is not told.
 */
package com.torrato.localo2o.widgets.imagespicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torrato.localo2o.R;

public class PickerDialog extends Dialog implements View.OnClickListener {
	DialogListener mDialogListener;

	public PickerDialog(Context context, DialogListener linstener) {
		// The window look comes from the app's CustomDialog style.
		super(context, R.style.CustomDialog);
		mDialogListener = linstener;
		setContentView(View.inflate(getContext(),
				R.layout.tht_widget_imagespick_dialog_picker, null));
		setCanceledOnTouchOutside(true);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_xiangce).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// Must run after setContentView so the window attributes apply to the inflated layout.
		initWindow();
	}

	void initWindow() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Width is 70% of the display width, truncated, e.g. 1080 gives 756 pixels. The height
		// stays at its existing attribute value.
		p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
		dialogWindow.setAttributes(p);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_camera) {
			// The listener runs before dismiss, so it can start an activity while the dialog is
			// still attached.
			mDialogListener.onCamera();
			dismiss();

		} else if (v.getId() == R.id.btn_xiangce) {
			mDialogListener.onAlbum();
			dismiss();

		} else if (v.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}

	/**
	 * 
	 * @note 功能：拍照，相册回调接口
	 */
	public interface DialogListener {
		/**
		 * Implemented by the caller. Each method is invoked at most once per button tap, just
		 * before the dialog closes.
		 */
		void onCamera();

		void onAlbum();
	}
}
