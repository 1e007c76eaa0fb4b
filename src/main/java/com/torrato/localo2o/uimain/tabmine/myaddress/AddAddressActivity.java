/*
 * Collects a new delivery address, validates it and posts it to the server for the current member.
 * Province, city and district are not typed in: tapping each label starts ChioceCityActivity,
 * which writes the picked AreaModel into the static fields sfa, sfb and sfc. When this screen is
 * shown again, onRestart copies their names back into the labels. The levels depend on each other,
 * so picking a higher level clears the lower ones, and a successful save hands the returned
 * address to MyAddressActivity through its static field before this screen closes.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 新增地址
 */
public class AddAddressActivity extends Activity {
	EditText receiverTelephone;// 固话
	EditText receiverMobile;// 手机号
	EditText receiverName;// 姓名
	EditText streetAddress;// 详细地址
	EditText receiverPostCode;// 邮编

	TextView provinceText;// 省
	TextView cityText;// 市
	TextView districtText;// 区
	private String userKey;
	/**
	 * Written by ChioceCityActivity when it was started without is_edit. They are static so the
	 * picker can reach them without a result callback, and they are cleared in onDestroy so a
	 * later visit begins with nothing chosen.
	 */
	public static AreaModel sfa = null;// 选择的省份地址
	public static AreaModel sfb = null;// 选择的城市地址
	public static AreaModel sfc = null;// 选择的地区地址
	private ImageButton backButton;
	List<AreaModel> provinceList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_tab_c_address_add_address);
		initView();
		initData();
		doMainAffair();
	}

	/**
	 * 业务处理
	 */
	private void doMainAffair() {
		// The member key is read once here and later sent with the save request in submitAddress.
		userKey = DatasStore.getCurMember().key;
	}

	private void initData() {
		provinceList = new ArrayList<AreaModel>();
		for (int i = 0; i < 10; i++) {
			AreaModel area = new AreaModel();
			area.area_id = i;
			area.area_name = "省份" + i;
			provinceList.add(area);
		}
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		receiverName = (EditText) findViewById(R.id.user_name);
		receiverMobile = (EditText) findViewById(R.id.phone_num);
		receiverTelephone = (EditText) findViewById(R.id.telephone_num);
		provinceText = (TextView) findViewById(R.id.tx_sf);
		cityText = (TextView) findViewById(R.id.tx_cs);
		districtText = (TextView) findViewById(R.id.tx_dq);
		streetAddress = (EditText) findViewById(R.id.jd_addr);
		receiverPostCode = (EditText) findViewById(R.id.post_code);
		provinceText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new province invalidates any city and district, so both labels and sfb/sfc are
				// reset before the picker opens at level 0.
				cityText.setText("城市");
				sfb = null;
				sfc = null;
				districtText.setText("地区");
				Intent inte = new Intent(AddAddressActivity.this,
						ChioceCityActivity.class);
				inte.putExtra("DUG_MODEL", 0);
				startActivity(inte);
			}
		});
		cityText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city list is fetched under the chosen province's id, so nothing happens
				// until a province is set; the province goes along as JSON under ProvinceAM.
				if (sfa != null) {
					districtText.setText("地区");
					sfc = null;
					Intent inte = new Intent(AddAddressActivity.this,
							ChioceCityActivity.class);
					inte.putExtra("DUG_MODEL", 1);
					inte.putExtra("ProvinceAM", sfa.toJson());
					startActivity(inte);
				}
			}
		});
		districtText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The district lookup needs the city's id, which is passed as CityAM JSON; both a
				// province and a city must already be chosen.
				if (sfa != null && sfb != null) {
					Intent inte = new Intent(AddAddressActivity.this,
							ChioceCityActivity.class);
					inte.putExtra("DUG_MODEL", 2);
					inte.putExtra("CityAM", sfb.toJson());
					startActivity(inte);
				}
			}
		});
		findViewById(R.id.bcdz).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAddress();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (sfa != null) {
			provinceText.setText(sfa.area_name);
		}
		if (sfb != null) {
			cityText.setText(sfb.area_name);
		}
		if (sfc != null) {
			districtText.setText(sfc.area_name);
		}
	}

	@Override
	protected void onDestroy() {
		sfa = null;
		sfb = null;
		sfc = null;
		super.onDestroy();
	}

	/**
	 * Checks run in order and only the first failure is shown as a toast; the request is sent only
	 * when every check passes.
	 */
	protected void addAddress() {
		String name = receiverName.getText().toString();// 名字
		String phone = receiverMobile.getText().toString();// 手机
		String gdphone = receiverTelephone.getText().toString();// 固话
		String xsdz = streetAddress.getText().toString();// 街道地址
		String jzbm = receiverPostCode.getText().toString();// 邮编
		// String.matches must match the whole input. The mobile needs 11 digits starting with 1
		// then 3, 7, 5 or 8, so "13812345678" passes and "12812345678" fails. A post code is six
		// digits not starting with 0, so "100080" passes and "012345" fails.
		String telRegex = "[1][3758]\\d{9}";
		String postCodeRegex = "^[1-9][0-9]{5}$";
		if (TextUtils.isEmpty(name)) {
			uiHelper("收件人地址不能为空！");
		} else if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(gdphone)) {
			uiHelper("手机号码和固话至少有一个不为空！");
		} else if (TextUtils.isEmpty(gdphone) && !phone.matches(telRegex)) {
			uiHelper("手机号码不正确！");
		} else if (sfa == null || sfb == null
				|| sfc == null) {
			uiHelper("省市区不能为空");
		} else if (TextUtils.isEmpty(xsdz)) {
			uiHelper("街道地址不能小于3个字");
		} else if (xsdz.length() < 3) {
			uiHelper("街道地址不能小于3个字");
		} else if (TextUtils.isEmpty(jzbm)) {
			uiHelper("邮编不能为空");
		} else if (!jzbm.matches(postCodeRegex)) {
			uiHelper("邮编不正确");
		} else {
			MemberAddressModel model = new MemberAddressModel();
			model.province_id = sfa.area_id;
			model.true_name = name;
			model.mob_phone = phone;
			model.tel_phone = gdphone;
			model.city_id = sfb.area_id;
			model.address = xsdz;
			model.area_id = sfc.area_id;
			model.province_name = sfa.area_name;
			model.city_name = sfb.area_name;
			model.area_name = sfc.area_name;
			model.post_code = jzbm;
			// area_info joins the three names with single spaces, e.g. "A B C"; the address list
			// adapter shows this field as the region line.
			model.area_info = sfa.area_name + " "
					+ sfb.area_name + " "
					+ sfc.area_name;
			submitAddress(userKey, model);
		}
	}

	/**
	 * 提交地址
	 * 
	 * @param key
	 * @param model
	 */
	private void submitAddress(String key, MemberAddressModel model) {
		// StartOp shows a progress indicator tagged "add", and both outcomes hide it with the same
		// tag; a failure shows the server's error message and leaves the form open.
		new MemberAddressModel().address_add(key, model,
				new BaseModel.BaseModelIB() {
					@Override
					public void successful(Object o) {
						ThtFunctions.HideIndicatorAtContext(
								AddAddressActivity.this, "add");
						ThtFunctions.ShowToastAtCenter("新增地址成功");
						MemberAddressModel mNewAddress = (MemberAddressModel) o;
						// Passes the saved address back through a static field of
						// MyAddressActivity rather than an activity result.
						MyAddressActivity.addNewsMember = mNewAddress;
						finish();
					}

					@Override
					public void failed(ResultsModel resultsModel) {
						ThtFunctions.HideIndicatorAtContext(
								AddAddressActivity.this, "add");
						ThtFunctions.ShowToastAtCenter(resultsModel
								.getErrorMsg());
					}

					@Override
					public void StartOp() {
						ThtFunctions.ShowIndicatorWithMsg(
								AddAddressActivity.this, "正在提交新增地址。。。", "add");
					}
				});
	}

	private void uiHelper(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
