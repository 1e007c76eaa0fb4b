/*
 * Shows and edits the seller's store: it loads the current store name and logo from the server,
 * shows a store location, and sends the edited name, logo path and location back with `editStore`.
 * The location comes from the last saved location in `DatasStore` if one exists. Otherwise it
 * comes from reverse-geocoding the current coordinates, or from the picker activity started for
 * request code 4. The logo path `mImageUrl` is filled either by the album query or just before the
 * camera starts, and `submitEdit` reads it later. `setMselectLocation` keeps the field, the label
 * and `DatasStore` in step, and `submitEdit` reads its location back from `DatasStore`.
 */
package com.torrato.localo2o.uimain.tabsaler.storesetting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsLocationModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabsaler.addgoods.SelectLocatioActivity;
import com.torrato.localo2o.widgets.imagespicker.PickerDialog;
import com.torrato.localo2o.widgets.imagespicker.tools.FileCache;

import java.io.File;

public class StoreSettingActivity extends Activity {
	@ViewInject(R.id.iv_store_logo)
	private ImageView storeLogo;
	@ViewInject(R.id.et_store_name)
	private EditText storeNameEt;
	@ViewInject(R.id.tv_store_position)
	private TextView storePosTv;
	@ViewInject(R.id.ll_store_pos)
	private LinearLayout storePosLl;
	@ViewInject(R.id.ib_back)
	private ImageButton backButton;
	@ViewInject(R.id.tv_finish)
	private TextView setFinishTv;

	/**
	 * Kept so the anonymous callbacks below can pass the activity as a `Context`.
	 */
	private StoreSettingActivity mActivity;
	/**
	 * Local file path of the newly chosen logo. It is null when no new logo has been chosen, when
	 * the camera was cancelled, or when the album lookup found no path, and it is passed as-is to
	 * `editStore`.
	 */
	private String mImageUrl;
	private GoodsLocationModel mSelectLocation;
	/**
	 * The loading dialog currently on screen, if any; `showDialog` replaces it and `hideDialog`
	 * closes it.
	 */
	private LoadingProgressDialog mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_activity_store_setting);
		mActivity = this;
		// Injection must come before `initDatas`, because that call writes to `storePosTv`
		// straight away.
		ViewUtils.inject(this);
		initDatas();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 4 is the location picker started by `onStorePosClicked`. It returns the
		// location as JSON under "selectedLocation", and a parse error is only logged, leaving the
		// old location in place.
		if (requestCode == 4 && data != null) {
			try {
				String str = data.getStringExtra("selectedLocation");
				if (str != null) {
					GoodsLocationModel glm = (GoodsLocationModel) new GoodsLocationModel().fromJson(str);
					setMselectLocation(glm);
				}
			} catch (Exception e) {
				Log.e("blueam", e.getMessage());
			}

		}

		switch (requestCode) {
			case 8911:
				onPhotoPicked(data);
				break;
			case 871:
				// The camera wrote into the file chosen in `onCamera`, so on success that path is
				// shown. On any other result code the path is dropped, so `submitEdit` sends no
				// logo.
				if (resultCode != RESULT_OK) {
					mImageUrl = null;
				} else if(mImageUrl != null){
					BitmapUtils bu = new BitmapUtils(mActivity);
					bu.display(storeLogo, mImageUrl);
				}
				break;
		}
	}

	@OnClick(R.id.ib_back)
	public void onBack(View v){
		finish();
	}

	@OnClick(R.id.tv_finish)
	public void onEditFinish(View v){
		submitEdit();
	}

	@OnClick(R.id.ll_store_pos)
	public void onStorePosClicked(View v){
		Intent mIntent = new Intent(this, SelectLocatioActivity.class);
		startActivityForResult(mIntent, 4);
	}

	@OnClick(R.id.iv_store_logo)
	public void onLogoClicked(View v){
		// `PickerDialog` calls back either `onAlbum` or `onCamera`, and both start an activity
		// whose result comes back to `onActivityResult`.
		PickerDialog myDialog = new PickerDialog(mActivity, new PickerDialog.DialogListener() {
			@Override
			public void onAlbum() {
				Intent picture = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture, 8911);
			}

			@Override
			public void onCamera() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String path = FileCache.getPath();
				// Cleared first so a failed camera start leaves no earlier path to upload.
				mImageUrl = null;
				// A null cache path stops the capture and shows a toast instead.
				if (path == null) {
					Toast.makeText(mActivity, "启动照相机失败，没有SD卡", Toast.LENGTH_LONG).show();
				} else {

					// Naming the file by the current milliseconds gives each capture its own file,
					// so earlier captures are not overwritten.
					String imagePath = new File(path, System.currentTimeMillis() + ".jpg").getAbsolutePath();
					Uri uri = Uri.fromFile(new File(imagePath));
					// Stored before launch because the 871 branch of `onActivityResult` reads this
					// path rather than anything in the returned intent.
					mImageUrl = imagePath;
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 871);
				}
			}
		});
		myDialog.show();
	}


	private void initDatas() {
		// For example, "A" + "B" + "C" + "D" is shown as "ABCD": the four parts are joined with no
		// separator. Without a saved location the label is filled later and asynchronously by the
		// geocoder callback.
		mSelectLocation = DatasStore.getLastAddGoodsLocation();
		if (mSelectLocation != null) {
			String addressStr = mSelectLocation.province_name + mSelectLocation.city_name + mSelectLocation.district_name + mSelectLocation.address_name;
			storePosTv.setText(addressStr);
		} else {
			LatLng ll = DatasStore.getCurLatLng();
			requestGoodsLocationWithLatLong(ll.latitude, ll.longitude);
		}

		// The store info request runs in both cases, independent of the location lookup.
		getLastestStoreInfo();
	}

	private void getLastestStoreInfo() {
		// `StartOp` shows the loading dialog, and both outcomes hide it before touching the views.
		new StoreModel().getStoreInfo(DatasStore.getCurMember().key, new BaseModel.BaseModelIB() {
			@Override
			public void successful(Object o) {
				hideDialog();
				StoreModel model = (StoreModel) o;
				storeNameEt.setText(model.store_name);
				Picasso picasso = Picasso.with(mActivity);
				// `skipMemoryCache` makes Picasso fetch the logo instead of reusing an in-memory
				// copy of the same URL.
				picasso.load(model.store_avatar).skipMemoryCache().into(storeLogo);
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

	private void submitEdit() {
		// The request is sent only when the member key and a saved location are present; otherwise
		// the tap does nothing and shows no message.
		String store_name = storeNameEt.getText().toString().trim();
		String key = DatasStore.getCurMember().key;
		GoodsLocationModel location = DatasStore.getLastAddGoodsLocation();
		if((key != null) &&(store_name != null) && (location != null)){
			// `mImageUrl` may be null here when no new logo was picked. The `onLoading` progress
			// callback of `BaseModelIB2` is left empty.
			new StoreModel().editStore(key, mImageUrl, store_name, location, new BaseModel.BaseModelIB2() {
				@Override
				public void successful(Object o) {
					hideDialog();
					ThtFunctions.ShowToastAtCenter("店铺编辑成功！");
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

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}
			});
		}
	}

	private void requestGoodsLocationWithLatLong(double latitude, double longitude) {
		// Declared final so the listener can destroy this geocoder as soon as the reverse result
		// arrives.
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				geoCoder.destroy();
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(mActivity, "抱歉，获取商品位置失败", Toast.LENGTH_LONG).show();
					OnGetGeoCodeResultFailed();
				} else {
					OnGetGeoCodeResultSuccess(result);
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

				// Only `reverseGeoCode` is requested below, so this forward-geocode callback only
				// routes errors to the failure text.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					OnGetGeoCodeResultFailed();
				}
			}
		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
	}

	private void onPhotoPicked(Intent data) {
		if (data != null) {
			Uri selectedImage = data.getData();
			// Asks the content provider for the `DATA` column to turn the picked content URI into
			// a file path.
			String[] filePathColumns = {MediaStore.Images.Media.DATA};
			Cursor c = mActivity.getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			// Cleared before the lookup so a failed query cannot leave an earlier path to be
			// uploaded.
			mImageUrl = null;
			if (c != null) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				// `moveToFirst` is false for an empty cursor, and `getColumnIndex` returns -1 when
				// the provider lacks the column; either case leaves the path null.
				if (c.moveToFirst() && columnIndex >= 0) {
					mImageUrl = c.getString(columnIndex);
				}
				c.close();
			}
			if (mImageUrl != null) {
				BitmapUtils bu = new BitmapUtils(mActivity);
				bu.display(storeLogo, mImageUrl);
			} else {
				ThtFunctions.ShowToastAtCenter("图片地址为空！");
			}

		}
	}

	private void OnGetGeoCodeResultSuccess(ReverseGeoCodeResult result) {

		String provinceString = result.getAddressDetail().province;
		String cityString = result.getAddressDetail().city;
		String districtString = result.getAddressDetail().district;
		// Street name and number are joined directly, for example "Main St" + "12" gives "Main
		// St12".
		String streetString = result.getAddressDetail().street
				+ result.getAddressDetail().streetNumber;

		GoodsLocationModel glm = new GoodsLocationModel();
		glm.province_name = provinceString;
		glm.city_name = cityString;
		glm.district_name = districtString;
		glm.address_name = streetString;
		glm.Latitude = result.getLocation().latitude;
		glm.Longitude = result.getLocation().longitude;
		setMselectLocation(glm);

	}

	private void OnGetGeoCodeResultFailed() {

		storePosTv.setText("获取失败");
	}

	/**
	 * The only place the location field, its label and the stored last location are changed
	 * together, which keeps `submitEdit` and `initDatas` in agreement.
	 */
	private void setMselectLocation(GoodsLocationModel glm) {
		mSelectLocation = glm;
		storePosTv.setText(glm.province_name + glm.city_name + glm.district_name + glm.address_name);
		DatasStore.setLastAddGoodsLocation(mSelectLocation);
	}


	private void hideDialog() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
			mLoading.cancel();
		}

	}

	private void showDialog() {
		// Any previous dialog is closed first, so overlapping requests do not stack dialogs.
		hideDialog();
		mLoading = new LoadingProgressDialog(mActivity, "数据加载中。。。", false);
		mLoading.show();
	}
}
