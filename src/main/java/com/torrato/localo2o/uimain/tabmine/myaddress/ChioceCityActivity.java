/*
 * Lists one level of the region hierarchy, chosen by the DUG_MODEL extra: 0 for provinces, 1 for
 * cities of the province in ProvinceAM, 2 for districts of the city in CityAM. Tapping a row
 * stores it in the static sfa, sfb or sfc of either EditAddressActivity or AddAddressActivity,
 * depending on is_edit. For levels 0 and 1 it then starts a fresh instance for the next level and
 * finishes itself. The chain therefore leaves a single picker on the back stack, and after a
 * district is picked the form screen is shown again.
 */
package com.torrato.localo2o.uimain.tabmine.myaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.MemberAddressModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.ThtFunctions;

import java.util.ArrayList;

/**
 * 选择地址
 */
public class ChioceCityActivity extends Activity {
	private ImageButton mBack;
	/**
	 * Stays 0 when the extra is absent, so a launch without DUG_MODEL lists provinces.
	 */
	private int dugModel = 0;
	/**
	 * Selects which form's static fields receive the picks; false targets AddAddressActivity.
	 */
	private boolean is_edit = false;
	private AreaModel mProvinceAreaModel;
	private AreaModel mCityAreaModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_tab_c_address_choice_main);
		initData();
		doMainAffair();
	}

	private void initData() {
		mBack = (ImageButton) findViewById(R.id.ib_back);
		dugModel = getIntent().getIntExtra("DUG_MODEL", 0);
		is_edit = getIntent().getBooleanExtra("is_edit", false);
		String mProvinceAM = getIntent().getStringExtra("ProvinceAM");
		String mCityAM = getIntent().getStringExtra("CityAM");
		// Absent extras leave the models null. Level 1 needs the province and level 2 needs the
		// city, because doMainAffair reads their area_id.
		if (mProvinceAM != null) {
			mProvinceAreaModel = (AreaModel) new AreaModel().fromJson(mProvinceAM);
		}
		if (mCityAM != null) {
			mCityAreaModel = (AreaModel) new AreaModel().fromJson(mCityAM);
		}
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void doMainAffair() {
		String userKey = DatasStore.getCurMember().key;
		switch (dugModel) {
		case 0:
			// Parent id 0 asks for the top level.
			getAreaList(userKey, 0);// 省
			break;
		case 1:
			getAreaList(userKey, mProvinceAreaModel.area_id);// 市
			break;
		case 2:
			getAreaList(userKey, mCityAreaModel.area_id);// 地区
			break;

		// Any other level issues no request, so the list stays empty.
		default:
			break;
		}
	}

	private void getAreaList(String key, int area_id) {
		// StartOp shows the indicator tagged "getadd" and both outcomes hide it; on failure the
		// list is never built.
		new MemberAddressModel().area_list(key, area_id,
				new BaseModel.BaseModelIB() {
					@Override
					public void successful(Object o) {
						ThtFunctions.HideIndicatorAtContext(
								ChioceCityActivity.this, "getadd");
						@SuppressWarnings("unchecked")
						ArrayList<AreaModel> mAreaList = (ArrayList<AreaModel>) o;
						confAreaList(mAreaList);
					}

					@Override
					public void failed(ResultsModel resultsModel) {
						ThtFunctions.HideIndicatorAtContext(
								ChioceCityActivity.this, "getadd");
						ThtFunctions.ShowToastAtCenter(resultsModel
								.getErrorMsg());
					}

					@Override
					public void StartOp() {
						ThtFunctions.ShowIndicatorWithMsg(
								ChioceCityActivity.this, "正在获取列表。。。", "getadd");
					}
				});
	}

	private void confAreaList(ArrayList<AreaModel> mAreaList) {
		ListView list = (ListView) findViewById(R.id.listView1);
		final CityChioceAdapter adapter = new CityChioceAdapter(this, mAreaList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AreaModel model = (AreaModel) parent.getAdapter().getItem(
						position);
				// Marks the tapped row before navigating away.
				adapter.setCityName(model.area_name);
				if (dugModel == 0) {
					if (is_edit) {
						EditAddressActivity.sfa = model;
					} else {
						AddAddressActivity.sfa = model;
					}
					Intent inte = new Intent(ChioceCityActivity.this,
							ChioceCityActivity.class);
					// is_edit is forwarded so that every level of the chain writes to the same
					// form.
					inte.putExtra("is_edit", is_edit);
					inte.putExtra("DUG_MODEL", 1);
					inte.putExtra("ProvinceAM", model.toJson());
					startActivity(inte);
					// Finishing here keeps only one picker on the back stack, so pressing back on
					// the next level returns straight to the form.
					finish();
				} else if (dugModel == 1) {
					if (is_edit) {
						EditAddressActivity.sfb = model;
					} else {
						AddAddressActivity.sfb = model;
					}
					Intent inte = new Intent(ChioceCityActivity.this,
							ChioceCityActivity.class);
					inte.putExtra("is_edit", is_edit);
					inte.putExtra("DUG_MODEL", 2);
					inte.putExtra("CityAM", model.toJson());
					startActivity(inte);
					finish();
				} else if (dugModel == 2) {
					if (is_edit) {
						EditAddressActivity.sfc = model;
					} else {
						AddAddressActivity.sfc = model;
					}
					// The last level only finishes; the form's onRestart reads the stored values.
					finish();
				}
			}
		});
		// Pre-marks this level's previous pick by name, so reopening a level shows the current
		// choice.
		if (dugModel == 0) {
			if (is_edit) {
				if (EditAddressActivity.sfa != null) {
					adapter.setCityName(EditAddressActivity.sfa.area_name);
				}
			} else {
				if (AddAddressActivity.sfa != null) {
					adapter.setCityName(AddAddressActivity.sfa.area_name);
				}
			}
		} else if (dugModel == 1) {
			if (is_edit) {
				if (EditAddressActivity.sfb != null) {
					adapter.setCityName(EditAddressActivity.sfb.area_name);
				}
			} else {
				if (AddAddressActivity.sfb != null) {
					adapter.setCityName(AddAddressActivity.sfb.area_name);
				}
			}
		} else if (dugModel == 2) {
			if (is_edit) {
				if (EditAddressActivity.sfc != null) {
					adapter.setCityName(EditAddressActivity.sfc.area_name);
				}
			} else {
				if (AddAddressActivity.sfc != null) {
					adapter.setCityName(AddAddressActivity.sfc.area_name);
				}
			}
		}
	}
}
