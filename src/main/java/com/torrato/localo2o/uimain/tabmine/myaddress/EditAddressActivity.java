/*
 * Edits one saved delivery address. The address arrives as JSON in the "edit" intent extra and
 * fills the form. The chosen province, city and district are kept in the static fields sfa, sfb
 * and sfc. Tapping a region label clears the levels below it and opens ChioceCityActivity with a
 * level in "DUG_MODEL" (0, 1 or 2); onRestart then shows whatever those fields hold. On save,
 * addAddress validates the form and copies it into the model, and submitAddress sends it; on
 * success the returned model is left in MyAddressActivity.updatedMember and the screen closes.
 */
package com.torrato.localo2o.uimain.tabmine.myaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberAddressModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

public class EditAddressActivity extends Activity {
	private ImageButton mBack;
	EditText receiverName;
	EditText receiverMobile;
	EditText receiverTelephone;
	EditText streetAddress;
	EditText postCodeText;

	TextView provinceText;
	TextView cityText;
	TextView districtText;

	/**
	 * Public and static, so their values outlive this instance and can be read from other classes;
	 * null means that level is not chosen, which blocks saving and the pickers below it.
	 */
	public static AreaModel sfa = null;
	public static AreaModel sfb = null;
	public static AreaModel sfc = null;

	/**
	 * Parsed from the intent; addAddress overwrites the form fields on this same object and sends
	 * it, so fields not on the form keep their incoming values.
	 */
	MemberAddressModel address;

	/**
	 * Key of the current member, set in doMainAffair and used only when submitting.
	 */
	private String userKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_tab_c_address_edit_address);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
		doMainAffair();
	}

	private void doMainAffair() {
		userKey = DatasStore.getCurMember().key;
	}

	private void initData() {
		address = (MemberAddressModel) new MemberAddressModel().fromJson(getIntent().getStringExtra("edit"));
		// Seeding all three levels from the stored ids and names lets an unchanged address pass
		// the region check in addAddress.
		sfa = new AreaModel(address.province_id, address.province_name);
		sfb = new AreaModel(address.city_id, address.city_name);
		sfc = new AreaModel(address.area_id, address.area_name);
		receiverName.setText(address.true_name);
		receiverMobile.setText(address.mob_phone);
		receiverTelephone.setText(address.tel_phone);
		receiverName.setText(address.true_name);
		streetAddress.setText(address.address);
		postCodeText.setText(address.post_code);

		provinceText.setText(sfa.area_name);
		cityText.setText(sfb.area_name);
		districtText.setText(sfc.area_name);
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.ib_back);
		receiverName = (EditText) findViewById(R.id.user_name);
		receiverMobile = (EditText) findViewById(R.id.phone_num);
		receiverTelephone = (EditText) findViewById(R.id.telephone_num);
		provinceText = (TextView) findViewById(R.id.tx_sf);
		cityText = (TextView) findViewById(R.id.tx_cs);
		districtText = (TextView) findViewById(R.id.tx_dq);
		streetAddress = (EditText) findViewById(R.id.jd_addr);
		postCodeText = (EditText) findViewById(R.id.post_code);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		provinceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new province invalidates city and district, so both are cleared and reset to
				// placeholder text before the picker opens at level 0.
				cityText.setText("城市");
				sfb = null;

				sfc = null;
				districtText.setText("地区");

				Intent inte = new Intent(EditAddressActivity.this, ChioceCityActivity.class);
				inte.putExtra("is_edit", true);
				inte.putExtra("DUG_MODEL", 0);
				startActivity(inte);
			}
		});
		cityText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the district is cleared here; the city picker opens only when a province is
				// set, and that province is passed as JSON under "ProvinceAM".
				districtText.setText("地区");
				sfc = null;

				if (sfa != null) {
					Intent inte = new Intent(EditAddressActivity.this, ChioceCityActivity.class);
					inte.putExtra("is_edit", true);
					inte.putExtra("DUG_MODEL", 1);
					inte.putExtra("ProvinceAM", sfa.toJson());
					startActivity(inte);
				}
			}
		});
		districtText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The district picker needs both province and city chosen; only the city is
				// passed, under "CityAM".
				if (sfb != null && sfa != null) {
					Intent inte = new Intent(EditAddressActivity.this, ChioceCityActivity.class);
					inte.putExtra("is_edit", true);
					inte.putExtra("DUG_MODEL", 2);
					inte.putExtra("CityAM", sfb.toJson());
					startActivity(inte);
				}
			}
		});

		this.findViewById(R.id.bcdz).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAddress();
			}
		});
	}

	/**
	 * Each check shows the first failure as a toast and stops. At least one of mobile and landline
	 * is required, and the mobile pattern applies only when the landline is empty: "13812345678"
	 * with no landline passes, "12812345678" fails, and with any landline text the mobile field is
	 * not checked. An empty street and one under three characters get the same message.
	 */
	protected void addAddress() {
		String name = receiverName.getText().toString();
		String phone = receiverMobile.getText().toString();
		String gdphone = receiverTelephone.getText().toString();
		String xsdz = streetAddress.getText().toString();
		String jzbm = postCodeText.getText().toString();
		// Whole-string match via String.matches: a 1, then one of 3, 5, 7 or 8, then nine digits,
		// eleven digits in all.
		String telRegex = "[1][3578]\\d{9}";
		// Six digits with a non-zero first digit: "100000" passes, "012345" fails.
		String postCodeRegex = "^[1-9][0-9]{5}$";

		if (TextUtils.isEmpty(name))
			uiHelper("收件人地址不能为空！");
		else if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(gdphone))
			uiHelper("手机号码和固话至少有一个不为空！");
		else if (TextUtils.isEmpty(gdphone) && !phone.matches(telRegex))
			uiHelper("手机号码不正确！");
		else if (sfa == null || sfb == null || sfc == null)
			uiHelper("地区不能为空");
		else if (TextUtils.isEmpty(xsdz))
			uiHelper("街道地址不能小于3个字");
		else if (xsdz.length() < 3)
			uiHelper("街道地址不能小于3个字");
		else if (TextUtils.isEmpty(jzbm))
			uiHelper("邮编不能为空");
		else if (!jzbm.matches(postCodeRegex))
			uiHelper("邮编不正确");
		else {
			address.true_name = name;
			address.mob_phone = phone;
			address.tel_phone = gdphone;
			address.area_id = sfc.area_id;
			address.city_id = sfb.area_id;
			address.province_id = sfa.area_id;
			address.area_name = sfc.area_name;
			address.city_name = sfb.area_name;
			address.province_name = sfa.area_name;
			address.post_code = jzbm;
			address.address = xsdz;
			// Joins the three region names with single spaces, province first.
			address.area_info = sfa.area_name + " " + sfb.area_name + " " + sfc.area_name;

			// The checks run again on the local values after the copy; the model is submitted only
			// when all of them pass.
			if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(gdphone))
				uiHelper("手机号码和固话至少有一个不为空！");
			else if (TextUtils.isEmpty(gdphone) && !phone.matches(telRegex))
				uiHelper("手机号码不正确！");
			else if (sfa == null || sfb == null || sfc == null)
				uiHelper("地区不能为空");
			else if (TextUtils.isEmpty(xsdz))
				uiHelper("街道地址不能小于3个字");
			else if (xsdz.length() < 3)
				uiHelper("街道地址不能小于3个字");
			else if (TextUtils.isEmpty(jzbm))
				uiHelper("邮编不能为空");
			else if (!jzbm.matches(postCodeRegex))
				uiHelper("邮编不正确");
			else {
				submitAddress(userKey, address);
			}
		}
	}

	/**
	 * StartOp shows a modal indicator tagged "edtaddr", and both outcomes hide it by that tag. On
	 * success the server's model is handed to MyAddressActivity through its static updatedMember,
	 * which that screen reads in onResume.
	 */
	private void submitAddress(String key, MemberAddressModel address) {
		new MemberAddressModel().address_edit(key, address, new BaseModel.BaseModelIB() {

			@Override
			public void successful(Object o) {
				ThtFunctions.HideIndicatorAtContext(EditAddressActivity.this, "edtaddr");
				final MemberAddressModel mEditAddressModel = (MemberAddressModel) o;
				MyAddressActivity.updatedMember = mEditAddressModel;
				finish();
			}

			@Override
			public void failed(ResultsModel resultsModel) {
				ThtFunctions.HideIndicatorAtContext(EditAddressActivity.this, "edtaddr");
				ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
			}

			@Override
			public void StartOp() {
				ThtFunctions.ShowIndicatorWithMsg(EditAddressActivity.this, "正在上传编辑后的地址。。。", "edtaddr");

			}
		});
	}

	private void uiHelper(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs when this screen comes back from the picker. Only non-null levels are written, so
	 * labels cleared by the click handlers keep their placeholders.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (sfa != null)
			provinceText.setText(sfa.area_name);
		if (sfb != null)
			cityText.setText(sfb.area_name);
		if (sfc != null)
			districtText.setText(sfc.area_name);
	}
}
