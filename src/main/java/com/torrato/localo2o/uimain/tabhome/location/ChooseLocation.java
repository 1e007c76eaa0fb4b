/*
 * Activity that, on creation, starts two requests: the list of all cities through
 * AreaModel.getAllCity and the device location through BaiduApiSingleton. Each request reports its
 * start and end through hook methods: onCitiesLoading and onCitiesLoaded for the cities,
 * onLocating and onLocated for the location. A city choice is routed from onClickAtCity to
 * jump2DetailPageWithGoods.
 */
package com.torrato.localo2o.uimain.tabhome.location;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.torrato.localo2o.common.BaiduApiSingleton;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.ResultsModel;

import java.util.ArrayList;

public class ChooseLocation extends Activity{
	private AreaModel curAreaModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InintDatas();
		InitWidget();
		InitEvent();
		DoMainAffair();
	}

	private void InintDatas() {
		getIntent();
	}

	private void InitWidget() {
	}

	private void InitEvent() {
	
	}

	private void onClickAtCity(AreaModel am) {
		jump2DetailPageWithGoods(am);
	}

	/**
	 * The city request is issued before the location request.
	 */
	private void DoMainAffair() {
		requestGoodsDatas();
		requestLocation();
	}

	private void requestGoodsDatas() {
	
		new AreaModel().getAllCity(new BaseModel.BaseModelIB() {

			@Override
			public void successful(Object object) {
				// The success payload is cast unchecked to a list of AreaCapModel, so any other
				// payload type throws ClassCastException here.
				ArrayList<AreaModel.AreaCapModel> resultsModeList = (ArrayList<AreaModel.AreaCapModel>)object;
				bindDatasWithAreas(resultsModeList);
				onCitiesLoaded();

			}

			@Override
			public void failed(ResultsModel resultsModel) {
				
				// Failure also calls onCitiesLoaded, so the loading state ends on both outcomes.
				onCitiesLoaded();
			}

			@Override
			public void StartOp() {
				onCitiesLoading();
			}
		});
	}
	
	private void requestLocation(){
		BaiduApiSingleton.getInstance().requestLocation(new BaiduApiSingleton.requestLocationListener() {
			
			@Override
			public void onRequestLocationSuccessful(AreaModel am,LatLng latLng) {
			}
			
			@Override
			public void onRequestLocationStart() {
				onLocating();
			}
			
			@Override
			public void onRequestLocationFinal() {
				onLocated() ;
			}
			
			@Override
			public void onRequestLocationFailed(int errorcode) {
			
			}
		});
	}

	private void bindDatasWithAreas(ArrayList<AreaModel.AreaCapModel> resultsModeList) {
	}

	private void onCitiesLoading() {

	}

	private void onCitiesLoaded() {

	}

	private void onLocating() {
		
	}
	
	private void onLocated() {
		
	}
	

	private void jump2DetailPageWithGoods(AreaModel am) {
		
	}
	

}
