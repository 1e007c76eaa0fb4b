/*
 * Lists the current member's saved addresses and either returns one to the caller or makes one the
 * default. The "requestCode" extra chooses the mode: -1, also used when it is absent, means
 * browse. The list loads asynchronously with the member key, and the adapter is built only once it
 * arrives. Tapping a row in pick mode returns its JSON with result code 10; in browse mode it asks
 * for confirmation and then sets that address as default. onResume reads the static fields that
 * other screens fill, putting added or edited addresses at the top.
 */
package com.torrato.localo2o.uimain.tabmine.myaddress;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberAddressModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

import java.util.ArrayList;

public class MyAddressActivity extends Activity {

	private ImageButton mBack;
	private View mIndicator;
	private ListView mlistView;
	private ArrayList<MemberAddressModel> addresses;

	private int mPurchaseTag;
	/**
	 * Null until the address list has loaded.
	 */
	private ChioceAddressAdapter mAdapter;

	/**
	 * Handoff slots filled by other screens; onResume clears each one after it is used.
	 */
	public static MemberAddressModel addNewsMember = null;
	public static MemberAddressModel oldMember = null;
	public static MemberAddressModel updatedMember = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_tab_c_address_main_address);
		initData();
		initWidget();
		initEvent();
		DoMainAffair();
	}

	private void initData() {
		mPurchaseTag = getIntent().getIntExtra("requestCode", -1);
	}

	private void initWidget() {
		mIndicator = findViewById(R.id.LocatingIndicator);
		mlistView = (ListView) findViewById(R.id.list_addresses);
		mBack = (ImageButton) findViewById(R.id.ib_back);
	}

	private void initEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}

		});
		this.findViewById(R.id.add_new_addr).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jump2AddAddressActivity();

			}
		});
	}

	private void DoMainAffair() {
		String key = DatasStore.getCurMember().key;
		getAddressList(key);
	}

	private void jump2AddAddressActivity() {
		Intent inte = new Intent(this, AddAddressActivity.class);
		startActivity(inte);
	}

	/**
	 * The indicator view is shown in StartOp and hidden on either outcome; only success builds the
	 * list.
	 */
	private void getAddressList(String key) {
		new MemberAddressModel().address_list(key, new BaseModel.BaseModelIB() {

			@Override
			public void successful(Object o) {
				mIndicator.setVisibility(View.GONE);
				addresses = (ArrayList<MemberAddressModel>) o;
				confAddressListView();
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				mIndicator.setVisibility(View.GONE);
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				mIndicator.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * On success the row at position moves to index 0: for [A, B, C] and position 2 the list
	 * becomes [C, A, B]. Row 0 is then marked as chosen and scrolled into view. position must
	 * still point at the tapped item when the reply arrives.
	 */
	private void editDefaultAddress(String key, int address_id, final int position) {
		new MemberAddressModel().modify_defaut_address(key, address_id, new BaseModel.BaseModelIB() {

			@Override
			public void successful(Object o) {
				ThtFunctions.HideIndicatorAtContext(MyAddressActivity.this, "edtadd");
				ThtFunctions.ShowToastAtCenter("设置默认地址成功！");
				MemberAddressModel mSelectedModel = addresses.get(position);
				addresses.remove(mSelectedModel);
				addresses.add(0, mSelectedModel);
				mAdapter.notifyDataSetChanged();
				mAdapter.setChoiceAddress(0);
				mlistView.setSelection(0);
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				ThtFunctions.HideIndicatorAtContext(MyAddressActivity.this, "edtadd");
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				ThtFunctions.ShowIndicatorWithMsg(MyAddressActivity.this, "正在上传默认地址信息。。。", "edtadd");

			}
		});
	}

	private void confAddressListView() {
		mAdapter = new ChioceAddressAdapter(this, addresses);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Pick mode sends the tapped address as JSON under "addressJson" with result code
				// 10 and closes.
				if (mPurchaseTag != -1) {
					mAdapter.setChoiceAddress(position);
					Intent mData = new Intent();
					mData.putExtra("addressJson", addresses.get(position).toJson());
					setResult(10, mData);
					mPurchaseTag = -1;
					finish();
				} else {
					showMyDialog(position);
				}

			}
		});
	}

	/**
	 * Confirming sends the row's address_id to be the new default; cancelling only dismisses.
	 */
	private void showMyDialog(final int position) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("是否设为默认收货地址？");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The member key is read again from DatasStore at the moment of the click.
				editDefaultAddress(DatasStore.getCurMember().key, addresses.get(position).address_id, position);

			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (addNewsMember != null && mAdapter != null) {
			addresses.add(0, addNewsMember);
			mAdapter.notifyDataSetChanged();
			mlistView.setSelection(0);
		}
		// Without a shown list (its request failed or is still running) the new address is not
		// added here; it is dropped all the same, so a later list does not get it twice.
		addNewsMember = null;

		// The edited address replaces oldMember in the adapter and goes to the top, after which
		// both slots are cleared.
		if (updatedMember != null) {
			mAdapter.remove(oldMember);
			mAdapter.insert(updatedMember, 0);
			mlistView.setSelection(0);
			oldMember = null;
			updatedMember = null;
		}

	}
}
