/*
 * Shows a goods' large images in a swipeable gallery with a "position/total" counter. The goods id
 * comes from the "GoodsId" extra. getMaxThumb returns a list of image URL strings, which goes to
 * GalleryAdapter and sets the counter. The screen size is stored in public static fields before
 * the views are built. A tap on an image closes the activity, and a double tap zooms the selected
 * MyImageView back to its minimum zoom through a GestureDetector given to the gallery.
 */
package com.torrato.localo2o.uimain.tabhome.goodsdetail.images;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.images.utils.GalleryAdapter;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.images.utils.GalleryImages;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.images.utils.MyImageView;

import java.util.ArrayList;

/**
 * 看到的所有图片的展示
 * 
 */
public class MoreImagesActivity extends Activity {
	/**
	 * These fields are static, so the activity instance created most recently sets them for every
	 * reader.
	 */
	public static float screenWidth;
	public static float screenHeight;
	// 当前的页面
	private int curr_page = 0;
	// 按下和抬起时的点x的位置
	private float downX;
	private float upX;
	// 当前图片是第几张
	private TextView mCurrPic;
	private GalleryImages gallery;
	private GalleryAdapter mAdapter;
	// image urls
	private ArrayList<String> mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tht_tab_a_more_images_activity);
		curr_page = 0;
		// Runs before initViews, so the static sizes are set before the gallery and its adapter
		// exist.
		initScreenSize();
		initViews();
		initData();
	}

	/**
	 * 页面初始化
	 */
	private void initViews() {
		mCurrPic = (TextView) findViewById(R.id.curr_size);
		gallery = (GalleryImages) findViewById(R.id.pic_gallery);
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        // The detector is built around MySimpleGesture, so its double-tap and single-tap-confirmed
        // handlers apply to the events that GalleryImages passes to it.
        gallery.setDetector(new GestureDetector(this, new MySimpleGesture()));
        mAdapter = new GalleryAdapter(this);
        gallery.setAdapter(mAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions start at 0; for example, selecting the third of 5 images shows "3/5".
				mCurrPic.setText((position+1)+"/"+mImages.size());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping any image closes the gallery.
				finish();
			}
		});
	}

	private void initScreenSize() {
		// 获取屏幕的宽度 高度
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	@SuppressLint("NewApi")
	private void initData() {
		// -1 means the extra was missing; then no request is made and the gallery stays empty.
		int goods_id = getIntent().getIntExtra("GoodsId",-1);
		if(goods_id != -1){
			new GoodsModel().getMaxThumb(goods_id, new BaseModel.BaseModelIB() {
				@Override
				public void successful(Object obj) {
					mImages= (ArrayList<String>) obj;
					if (mImages != null) {
						mAdapter.setData(mImages);
						// Sets the counter for the first position right away; onItemSelected
						// updates it as the user moves through the images.
						mCurrPic.setText("1/"+mImages.size());
					}
				}
				@Override
				public void failed(ResultsModel resultsModel) {
					ThtFunctions.ShowToastAtCenter(resultsModel.getErrorMsg());
				}
				@Override
				public void StartOp() {
				}
			});
		}
	}
	
    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        // 双击的 listener
        public boolean onDoubleTap(MotionEvent e) {
            View view = gallery.getSelectedView();
            if (view instanceof MyImageView) {
                 MyImageView imageView = (MyImageView)view;
                 // Only a MyImageView is zoomed back to its minimum zoom; any other selected view
                 // is left unchanged.
                 imageView.zoomTo(imageView.getMiniZoom());
            }
            return true;
        }
        // 单击的 listener
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Returning true marks a confirmed single tap as handled.
            return true;
        }
    }
	
	

}
