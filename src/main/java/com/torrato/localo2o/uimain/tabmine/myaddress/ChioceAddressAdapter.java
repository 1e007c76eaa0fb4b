/*
 * Shows a member's saved addresses as list rows with a radio icon, name, phone, region, street and
 * post code, plus edit and delete actions on each row. Edit passes the row to EditAddressActivity
 * both as JSON and through MyAddressActivity.oldMember. Delete asks for confirmation, calls the
 * server, and removes the row from the adapter only after the server reports success.
 */
package com.torrato.localo2o.uimain.tabmine.myaddress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberAddressModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

import java.util.List;

public class ChioceAddressAdapter extends ArrayAdapter<MemberAddressModel> {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * -1 means no explicit choice, and rows then mark the address flagged is_default; any other
	 * value marks only the row at that position.
	 */
	private int mChoice = -1;

	public ChioceAddressAdapter(Context context,
			List<MemberAddressModel> objects) {
		super(context, 0, objects);
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Redraws every visible row so the radio icons follow the new index.
	 */
	public void setChoiceAddress(int index) {
		mChoice = index;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MemberAddressModel address = getItem(position);
		// Rows are inflated once and reuse the Holder stored in the view's tag. All fields are
		// rebound below on every call, because a recycled row still shows the previous item.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.tht_tab_c_address_chioce_address, null);
			Holder holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.pic_icon);
			holder.name = (TextView) convertView.findViewById(R.id.addr_name);
			holder.phone = (TextView) convertView.findViewById(R.id.addr_phone);
			holder.address = (TextView) convertView
					.findViewById(R.id.addr_address);
			holder.addr_jddz = (TextView) convertView
					.findViewById(R.id.addr_xxdz);
			holder.yzbm = (TextView) convertView.findViewById(R.id.addr_yb);
			holder.editor = (TextView) convertView
					.findViewById(R.id.addr_editor);
			holder.delete = (TextView) convertView
					.findViewById(R.id.addr_delete);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		if (mChoice == -1) {
			if (address.is_default) {
				holder.icon.setBackgroundResource(R.drawable.radio_press);
			} else {
				holder.icon.setBackgroundResource(R.drawable.radio);
			}
		} else if (mChoice == position) {
			holder.icon.setBackgroundResource(R.drawable.radio_press);
		} else {
			holder.icon.setBackgroundResource(R.drawable.radio);
		}
		holder.name.setText(address.true_name);
		// Shows whichever phone is present, or both joined by "/", e.g. "13812345678/01012345678"
		// when both are set.
		if (TextUtils.isEmpty(address.mob_phone)) {
			holder.phone.setText(address.tel_phone);
		} else if (TextUtils.isEmpty(address.tel_phone)) {
			holder.phone.setText(address.mob_phone);
		} else {
			holder.phone.setText(address.mob_phone + "/" + address.tel_phone);
		}
		holder.address.setText(address.area_info);
		holder.addr_jddz.setText(address.address);
		holder.yzbm.setText(address.post_code);
		// Listeners are reattached on each bind so that a recycled row acts on its current
		// address, not on the one it was created for.
		holder.editor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MyAddressActivity.oldMember = address;
				Intent inte = new Intent(context, EditAddressActivity.class);
				inte.putExtra("edit", address.toJson());
				context.startActivity(inte);
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialog(address);
			}
		});
		return convertView;
	}

	/**
	 * Deletes by address_id with the current member's key. The dialog stays open while the request
	 * runs and is dismissed only on success, while a failure shows the server's message.
	 */
	protected void showDialog(final MemberAddressModel address) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		alertDialog.setTitle("删除");
		alertDialog.setMessage("您确定删除？");
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new MemberAddressModel().address_del(
						DatasStore.getCurMember().key, address.address_id,
						new BaseModel.BaseModelIB() {

							@Override
							public void successful(Object o) {
								ThtFunctions
										.HideIndicatorAtContext(context, "del");
								// remove on the ArrayAdapter also drops the item from the backing
								// list.
								remove(address);
								notifyDataSetChanged();
								alertDialog.dismiss();
							}

							@Override
							public void failed(ResultsModel resultsModel) {
								ThtFunctions
										.HideIndicatorAtContext(context, "del");
								ThtFunctions.ShowToastAtCenter(resultsModel
										.getErrorMsg());
							}

							@Override
							public void StartOp() {
								ThtFunctions.ShowIndicatorWithMsg(context,
										"正在删除。。。", "del");
							}
						});
			}
		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	class Holder {
		ImageView icon;
		TextView name;
		TextView phone;
		TextView address;
		TextView yzbm;
		TextView addr_jddz;
		TextView editor;
		TextView delete;
	}

}
