/*
 * Pages full screen through the image paths passed under "dataList", starting at "position", with
 * an "n/total" label and a delete button. The pager setup is posted to the pager, so it runs after
 * onCreate returns. Delete removes the current path from the adapter's list, which is the intent's
 * list itself. The overridden finish, reached by the title back button, by deleting the last image
 * or by the system back key, returns the remaining paths as RESULT_OK under "dataList". Tapping a
 * photo toggles the prompt overlay.
 */
package com.torrato.localo2o.widgets.imagespicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.widgets.imagespicker.view.HackyViewPager;
import com.torrato.localo2o.widgets.imagespicker.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends Activity {
	private HackyViewPager mViewPager;
	private View mFl_photo_prompt;
	/**
	 * Zero-based current page, while the label shows it one-based.
	 */
	int mIndex;
	TextView mPhoto_pro_textView;
	Button mDelete_button = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.tht_widget_imagespick_activity_preview);
		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
		mViewPager = (HackyViewPager) findViewById(R.id.hvp_photo);
		mFl_photo_prompt = findViewById(R.id.fl_photo_prompt);
		mDelete_button = (Button) findViewById(R.id.btn_delete);
		mPhoto_pro_textView = (TextView) findViewById(R.id.tv_photo_prompt);
		mViewPager.post(new Runnable() {
			@Override
			public void run() {

				Intent data = getIntent();
				Bundle bundle = data.getExtras();
				List<String> tDataList = getIntent().getStringArrayListExtra(
						"dataList");
				if (tDataList != null) {
					// The position is read only when a list was passed, defaulting to 0. Position
					// 2 of 5 images shows "3/5".
					mIndex = bundle.getInt("position", 0);
					mPhoto_pro_textView.setText((mIndex + 1) + "/"
							+ tDataList.size());
				}
				// Registered before setAdapter, so page changes caused by the initial
				// setCurrentItem also update the label.
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						mIndex = position;
						SamplePagerAdapter samplePagerAdapter = (SamplePagerAdapter) mViewPager
								.getAdapter();
						List<String> ss = samplePagerAdapter.getDataList();
						mPhoto_pro_textView
								.setText((mIndex + 1) + "/" + ss.size());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
				// The adapter wraps the intent's list directly, so every deletion edits that list.
				mViewPager
						.setAdapter(new SamplePagerAdapter(tDataList));

				mViewPager.setCurrentItem(mIndex);

				mDelete_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SamplePagerAdapter samplePagerAdapter = (SamplePagerAdapter) mViewPager
								.getAdapter();
						List<String> ss = samplePagerAdapter.getDataList();
						if (ss.size() == 0) {
							finish();
						} else {
							// After the removal, notifyDataSetChanged arms getItemPosition to
							// rebuild the existing pages. The label is then reset from the current
							// item, e.g. "2/3" when the second of four is deleted and the pager
							// stays at index 1.
							ss.remove(mViewPager.getCurrentItem());
							if (ss.size() == 0) {
								// Deleting the last image closes the screen, which returns an
								// empty list.
								finish();
							} else {
								samplePagerAdapter.notifyDataSetChanged();
								update(mViewPager.getCurrentItem() + 1);
							}

						}
					}
				});
			}
		});
		findViewById(R.id.tv_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Expects a one-based index, as written into the label.
	 */
	private void update(int index) {
		SamplePagerAdapter samplePagerAdapter = (SamplePagerAdapter) mViewPager
				.getAdapter();
		List<String> ss = samplePagerAdapter.getDataList();
		mPhoto_pro_textView.setText(index + "/" + ss.size());
	}

	@Override
	public void finish() {
		SamplePagerAdapter samplePagerAdapter = (SamplePagerAdapter) mViewPager
				.getAdapter();
		List<String> ss = samplePagerAdapter.getDataList();
		ArrayList<String> data = new ArrayList<String>();
		// Copies into an ArrayList, which is the type putStringArrayList requires.
		for (int i = 0; i < ss.size(); i++) {
			data.add(ss.get(i));
		}
		// 处理返回数据
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("dataList", data);
		intent.putExtras(bundle);
		// Sets RESULT_OK however the screen is closed, so the caller always replaces its grid with
		// this list.
		PreviewActivity.this.setResult(RESULT_OK, intent);
		super.finish();
	}

	private class SamplePagerAdapter extends PagerAdapter {
		/**
		 * Counts how many more getItemPosition calls should answer POSITION_NONE after a data
		 * change.
		 */
		int mChildCount;
		private List<String> Strings = new ArrayList<String>();

		public SamplePagerAdapter(List<String> Strings) {
			// Keeps the caller's list reference, which is why getDataList edits are seen by
			// finish.
			this.Strings = Strings;
			bitmapUtils = new BitmapUtils(getApplicationContext());
		}

		public List<String> getDataList() {
			return Strings;
		}

		@Override
		public int getCount() {
			return Strings.size();
		}

		BitmapUtils bitmapUtils;

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			bitmapUtils.display(photoView, Strings.get(position));
			// 便于view获取position
			photoView.setId(position + 10000);
			photoView.setOnClickListener(onclick);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void notifyDataSetChanged() {
			// Arms the counter with the new item count before the pager asks for positions.
			// Without it, the default POSITION_UNCHANGED would keep showing the deleted image's
			// page.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			// 数据变化后强制重建已有页面
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

	}

	/**
	 * Shared by every PhotoView, so tapping any page shows or hides the prompt overlay.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mFl_photo_prompt.getVisibility() == View.VISIBLE) {
				mFl_photo_prompt.setVisibility(View.GONE);
			} else {
				mFl_photo_prompt.setVisibility(View.VISIBLE);
			}
		}

	};
}
