/*
 * Lists every image path in the device's external media store in a grid, loaded off the main
 * thread, and lets the user tick images to build a selection. Ticked paths go into
 * mSelectedDataList, which the grid adapter also holds, and each gets a thumbnail in a horizontal
 * strip. mHashMap maps each selected path to its thumbnail, so adding and removePath keep the
 * strip and the list in step. onCreate must read the caller's "dataList" before init(), because
 * the adapter and initSelectImage both use that list. The ok button returns the list with
 * RESULT_OK.
 */
package com.torrato.localo2o.widgets.imagespicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.widgets.imagespicker.adapter.AlbumGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ShowToast")
public class AlbumActivity extends Activity {
	/**
	 * Hidden in init and shown only while the background media query runs.
	 */
	private ProgressBar mProgressBar;
	// 每个单行的图片GridView
	private GridView mGridView;
	// 每个Item中选中的数据源
	private ArrayList<String> mDataList = new ArrayList<String>();
	// 图像显示Adapter
	private AlbumGridViewAdapter mGridImageAdapter;

	// 已经选中的数据
	private HashMap<String, ImageView> mHashMap = new HashMap<String, ImageView>();
	/**
	 * The selection, shared by reference with the grid adapter and returned as the result.
	 * onCreate may replace it with the caller's list before the adapter is built.
	 */
	private ArrayList<String> mSelectedDataList = new ArrayList<String>();

	private LinearLayout mSelectedImageLayout;
	/**
	 * Its label carries the selection count, e.g. "(3)", and is rewritten after every add and
	 * removal.
	 */
	private Button mSelectedButton;
	// 照相机图片存放路径
	private String mCameraDir = "/DCIM/";
	private HorizontalScrollView mScrollview;
	/**
	 * One instance, created before init(), decodes every strip thumbnail.
	 */
	BitmapUtils mBitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBitmapUtils = new BitmapUtils(this.getApplicationContext());
		setContentView(R.layout.tht_widget_imagespick_activity_choose_album);
		mSelectedDataList = new ArrayList<String>();
		// This list is the one handed to the grid adapter in init(). A caller that sent no
		// "dataList" starts with the empty list above.
		if (getIntent().getStringArrayListExtra("dataList") != null) {
			// From here on, the caller's list itself is edited in place and later handed back.
			mSelectedDataList = getIntent().getStringArrayListExtra("dataList");
		}
		// 加载数据
		init();
		// 初始化事件
		initListener();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mProgressBar.setVisibility(View.GONE);
		mGridView = (GridView) findViewById(R.id.myGrid);

		// mDataList is still empty here. The adapter keeps this list object, which refreshData
		// fills later, so the list must be edited in place and never reassigned.
		mGridImageAdapter = new AlbumGridViewAdapter(this, mDataList,
				mSelectedDataList);
		mGridView.setAdapter(mGridImageAdapter);
		// The task's onPostExecute runs on the main thread only after this method has returned, so
		// the views looked up below are ready by then.
		refreshData();

		mSelectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		mSelectedButton = (Button) findViewById(R.id.ok_button);
		mScrollview = (HorizontalScrollView) findViewById(R.id.scrollview);

		// Must come after the lookups above, because it adds views to mSelectedImageLayout and
		// sets mSelectedButton's label.
		initSelectImage();
	}

	/**
	 * 初始化已选择的图片
	 */
	private void initSelectImage() {
		if (mSelectedDataList != null) {
			for (final String path : mSelectedDataList) {
				final ImageView imageView = (ImageView) LayoutInflater.from(
						AlbumActivity.this).inflate(
						R.layout.tht_widget_imagespick_item_picker_imageview,
						mSelectedImageLayout, false);
				mSelectedImageLayout.addView(imageView);
				// Keys the thumbnail by path so removePath can find and detach it later.
				mHashMap.put(path, imageView);
				// 显示已选中的图片
				mBitmapUtils.configDefaultBitmapMaxSize(100, 100);
				mBitmapUtils.display(imageView, path);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The grid has no toggle reference here, so it is redrawn from the shared
						// selection list instead.
						removePath(path);
						mGridImageAdapter.notifyDataSetChanged();
					}
				});
			}
			mSelectedButton.setText("完成(" + mSelectedDataList.size() + ")");
		}
	}

	/**
	 * 设置监听
	 */
	private void initListener() {
		mGridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, final String path, boolean isChecked) {
						if (isChecked) {
							// A path that already has a thumbnail, such as one passed in by the
							// caller, is ignored so it is never shown or listed twice.
							if (mHashMap.containsKey(path)) {
								return;
							}
							// 重新添加一条显示
							final ImageView imageView = (ImageView) LayoutInflater
									.from(AlbumActivity.this)
									.inflate(
											R.layout.tht_widget_imagespick_item_picker_imageview,
											mSelectedImageLayout, false);

							mSelectedImageLayout.addView(imageView);

							// 滚动到最新添加的图片
							imageView.postDelayed(new Runnable() {
								@Override
								public void run() {
									int off = mSelectedImageLayout
											.getMeasuredWidth()
											- mScrollview.getWidth();
									if (off > 0) {
										mScrollview.smoothScrollTo(off, 0);
									}
								}
							}, 100);

							// Map and list are updated together, which is what removePath relies
							// on to undo both.
							mHashMap.put(path, imageView);
							mSelectedDataList.add(path);
							// 显示已选中的图片
							mBitmapUtils.configDefaultBitmapMaxSize(100, 100);
							mBitmapUtils.display(imageView, path);
							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Unticks the grid cell first so the grid agrees with the list
									// that removePath then shrinks.
									toggleButton.setChecked(false);
									removePath(path);
								}
							});

							mSelectedButton.setText("选择("
									+ mSelectedDataList.size() + ")");
						} else {
							// Does nothing when the path has no thumbnail.
							removePath(path);
						}
					}
				});
		mSelectedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// ImagespickerFragment reads this list back under request code 1000.
				bundle.putStringArrayList("dataList", mSelectedDataList);
				intent.putExtras(bundle);
				AlbumActivity.this.setResult(RESULT_OK, intent);
				AlbumActivity.this.finish();
			}
		});
	}

	/**
	 * 删除一个已选图片
	 * 
	 * @param path
	 */
	private boolean removePath(String path) {
		boolean isRemovePath = false;

		// Only paths with a strip thumbnail are removed. The list entry goes along with the view
		// and the map key.
		if (mHashMap.containsKey(path)) {
			// 删除显示的所选 imageview
			mSelectedImageLayout.removeView(mHashMap.get(path));
			mHashMap.remove(path);
			// 删除数据
			removeOneData(mSelectedDataList, path);
			mSelectedButton.setText("完成(" + mSelectedDataList.size() + ")");
			isRemovePath = true;
		}

		return isRemovePath;
	}

	/**
	 * 数组中移除选择图片数据
	 * 
	 * @param arrayList
	 */
	private void removeOneData(ArrayList<String> arrayList, String path) {
		// Removes the first equal entry only. The break also stops the loop right after the list
		// shifts.
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i).equals(path)) {
				arrayList.remove(i);
				break;
			}
		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// 获取照片路径
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
				// Runs on the main thread before doInBackground starts.
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			};

			@Override
			protected ArrayList<String> doInBackground(Void... unused) {
				// Runs on a background thread, so the content query stays off the UI thread.
				return getAllShownImagesPath(AlbumActivity.this);
			}

			@Override
			protected void onPostExecute(ArrayList<String> tmpList) {
				// A result that arrives while the activity is finishing is dropped without
				// touching the views.
				if (AlbumActivity.this == null
						|| AlbumActivity.this.isFinishing()) {
					return;
				}
				mProgressBar.setVisibility(View.GONE);
				// Filling the same list object is what lets the adapter, which holds a reference
				// to it, see the new paths.
				mDataList.clear();
				mDataList.addAll(tmpList);
				mGridImageAdapter.notifyDataSetChanged();
			}

		}.execute();
	}

	/**
	 * 获取所有图片的路径
	 * 
	 * @param activity
	 * @return
	 */
	private ArrayList<String> getAllShownImagesPath(Activity activity) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		// Only the DATA column, the file path, is read in the loop. A null selection and null sort
		// order return every row in the provider's default order.
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

		Cursor cursor = activity.getContentResolver().query(uri, projection,
				null, null, null);
		ArrayList<String> listOfAllImages = new ArrayList<String>();
		int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		int column_index_folder_name = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		// Copies each row's path in cursor order, then closes the cursor before returning.
		while (cursor.moveToNext()) {
			String absolutePathOfImage = cursor.getString(column_index_data);
			listOfAllImages.add(absolutePathOfImage);
		}
		cursor.close();

		return listOfAllImages;
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller receives the default cancelled result
		// with no data.
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
