/*
 * Holds the chosen image paths in a draggable grid whose list ends with a null entry that acts as
 * the add cell. Tapping that cell opens PickerDialog. The camera option writes to a timestamped
 * file under FileCache.getPath() and returns with request 0. The album option opens AlbumActivity
 * with request 1000. Tapping an image opens PreviewActivity, also with request 1000. Both
 * activities return a full list under "dataList" that replaces the grid. getImgagesPath returns
 * the current paths without the add cell.
 */
package com.torrato.localo2o.widgets.imagespicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.torrato.localo2o.R;
import com.torrato.localo2o.widgets.imagespicker.adapter.DragAdapter;
import com.torrato.localo2o.widgets.imagespicker.tools.FileCache;
import com.torrato.localo2o.widgets.imagespicker.view.DragGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagespickerFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private List<String> mDataSourceList = new ArrayList<String>();
	private DragGridView mDragGridView;
	private DragAdapter mDragAdapter;
	/**
	 * Path of the pending camera capture, set before the camera starts and checked when request 0
	 * returns.
	 */
	private String mImageUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The int overload inflates the layout and then calls initView below.
		return setContentView(R.layout.tht_widget_imagespick_frm_imagespicker);
	}

	@Override
	protected void initView() {
		mDragGridView = (DragGridView) findViewById(R.id.dragGridView);
		// The null item is the add cell, added once. getImgagesPath and the intent builders skip nulls.
		if (mDataSourceList.isEmpty()) {
			mDataSourceList.add(null);
		}
		mDragAdapter = new DragAdapter(getContext(), mDataSourceList,
				mDragGridView);
		mDragGridView.setAdapter(mDragAdapter);
		mDragGridView.setOnItemClickListener(this);
	}

	public ArrayList<String> getImgagesPath() {
		List<String> strings = mDragAdapter.getList();
		ArrayList<String> arrayList = new ArrayList<String>();
		// Copies only non-null entries, e.g. [a, b, null] gives [a, b].
		for (int i = 0; i < strings.size(); i++) {
			if (strings.get(i) != null)
				arrayList.add(strings.get(i));
		}
		return arrayList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String info = mDragAdapter.getItem(position);
		if (info == null) {
			PickerDialog myDialog = new PickerDialog(getActivity(),
					new PickerDialog.DialogListener() {

						@Override
						public void onCamera() {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							String path = FileCache.getPath();
							// Cleared first, so a failed start leaves null and a later result
							// shows the failure toast.
							mImageUrl = null;
							if (path == null) {
								Toast.makeText(getApplicationContext(),
										"启动照相机失败，没有SD卡", Toast.LENGTH_LONG).show();
							} else {
								// The file is named by the current time in milliseconds, e.g.
								// "<millis>.jpg", inside the cache directory.
								String imagePath = new File(path, System
										.currentTimeMillis() + ".jpg")
										.getAbsolutePath();
								// Passing a file URI as EXTRA_OUTPUT makes the camera write the
								// full image to that path.
								Uri uri = Uri.fromFile(new File(imagePath));
								mImageUrl = imagePath;
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								// Started with request code 0; the result comes back to this fragment.
								startActivityForResult(intent, 0);
							}
						}

						@Override
						public void onAlbum() {
							startActivityAlbum(mImageUrl);
						}
					});
			myDialog.show();
		} else {
			// A real image opens the preview at its grid position and toasts its path.
			startYuLan(position);
			System.out.println("开始预览");
			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both album and preview results come back here. The returned list replaces the grid, and
		// a null is appended to restore the add cell, e.g. [a, b] becomes [a, b, null]. Any
		// exception, such as missing data, is printed and leaves the grid unchanged.
		if (requestCode == 1000) {
			try {
				// 拿到传过来的数据List
				List<String> paths = data.getStringArrayListExtra("dataList");
				mDragAdapter.clear();
				paths.add(null);
				mDragAdapter.addLists(paths);
				mDragAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 相机; a cancelled capture leaves the grid as it is
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			if (mImageUrl == null) {
				Toast.makeText(getApplicationContext(), "照片失败",
						Toast.LENGTH_LONG).show();
			} else {
				// Checked because an OK result does not show the file was written.
				File file = new File(mImageUrl.toString());
				if (!file.exists()) {
					Toast.makeText(getApplicationContext(), "照片不存在",
							Toast.LENGTH_LONG).show();
				} else {
					// count − 1 is the add cell's index when that cell is last, e.g. 2 for [a, b,
					// null]. The guard gives 0 for an empty adapter.
					mDragAdapter.addItem(
							mDragAdapter.getCount() - 1 < 0 ? 0 : mDragAdapter
									.getCount() - 1, mImageUrl);
					mDragAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void startYuLan(int position) {
		Intent intent = new Intent();
		// 获得数据
		List<String> data = mDragAdapter.getList();
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (String string : data) {
			// Skips the null add cell and any literal "add" entry.
			if (string != null && !string.equals("add")) {
				imagePaths.add(string);
			}
		}
		intent.putStringArrayListExtra("dataList", imagePaths);
		intent.setClass(getApplicationContext(), PreviewActivity.class);
		// Grid position. Because the add cell is last, it matches the image's index in imagePaths.
		intent.putExtra("position", position);

		// Shares request code 1000 with the album, so both results take the same replace-the-list
		// branch.
		startActivityForResult(intent, 1000);
	}

	public void startActivityAlbum(String imageuri) {
		Intent intent = new Intent();
		// 获得数据
		List<String> data = mDragAdapter.getList();
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (String string : data) {
			if (string != null && !string.equals("add")) {
				imagePaths.add(string);
			}
		}

		intent.putStringArrayListExtra("dataList", imagePaths);
		intent.setClass(getApplicationContext(), AlbumActivity.class);
		startActivityForResult(intent, 1000);
	}

}
