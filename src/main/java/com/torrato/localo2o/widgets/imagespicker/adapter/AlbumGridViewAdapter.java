package com.torrato.localo2o.widgets.imagespicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;

import java.util.ArrayList;

/**
 * Album grid: one cell per image path, a thumbnail with a toggle that is checked when the path is
 * in the selected list. The lists belong to the caller, which changes them and then calls
 * notifyDataSetChanged; a tap on a toggle is reported to the OnItemClickListener.
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private BitmapUtils mBitmapUtils;
	private ArrayList<String> mDataList;
	private ArrayList<String> mSelectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<String> dataList,
			ArrayList<String> selectedDataList) {
		mInflater = LayoutInflater.from(context);
		mBitmapUtils = new BitmapUtils(context);
		mBitmapUtils.configDefaultBitmapMaxSize(200, 200);
		mDataList = dataList;
		mSelectedDataList = selectedDataList;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public String getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tht_widget_imagespick_item_album_grid, parent, false);
		}
		final String path = mDataList.get(position);
		mBitmapUtils.display((ImageView) convertView.findViewById(R.id.iv_album_image), path);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.tb_album_check);
		toggleButton.setChecked(mSelectedDataList != null && mSelectedDataList.contains(path));
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(toggleButton, position, path,
							toggleButton.isChecked());
				}
			}
		});
		return convertView;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, String path, boolean isChecked);
	}
}
