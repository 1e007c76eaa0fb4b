/*
 * Builds and drives the cart section for one store: the constructor inflates the layout, injects
 * the widgets, creates one CartItemView per cart entry, and wires the click handlers. ViewList and
 * the child views of mCartList are kept in step, so each add or removal touches both. Changes to
 * item selection, editing or deletion recompute the store subtotal from ViewList and are passed on
 * to the StoreListener. The listener is set after construction, so every call to it is
 * null-checked.
 */
package com.torrato.localo2o.uimain.tabcart.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.CartModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.DisplayUtil;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ToastUtil;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.GoodsDetailsActivity;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;

import java.util.ArrayList;

public class StoreItemView {
	private StoreModel model;
	private View rootView;
	private Activity activity;
	/**
	 * Item views in display order, matching the children of mCartList; the sum, selection and
	 * delete logic all read this list.
	 */
	private ArrayList<CartItemView> ViewList;
	@ViewInject(R.id.ll_store)
	public LinearLayout mStoreLL;
	@ViewInject(R.id.cb_store)
	public CheckBox mStoreCb;
	@ViewInject(R.id.iv_store_icon)
	public ImageView mStoreIconIv;
	@ViewInject(R.id.tv_store_promotio)
	public TextView mStorePromotioTv;
	@ViewInject(R.id.tv_store_sum)
	public TextView mStoreSumTv;
	@ViewInject(R.id.tv_store_name)
	public TextView mStoreNameTv;
	@ViewInject(R.id.tv_store_edit)
	public CheckedTextView mStoreEditTv;
	@ViewInject(R.id.ll_cart_list)
	public LinearLayout mCartList;
	
	private StoreListener listener;
	
	
	
	public interface StoreListener{
		/**
		 * 刷新总计sum
		 */
		void onStoreSumChanged();
		/**
		 * 刷新checkBox状态
		 */
		void onStoreChecked();
		/**
		 * 删除最后一条item
		 */
		void onDeleteAll();
		 
		
	}
	
	public void setStoreListener(StoreListener listener) {
		this.listener = listener;
	}
	
	/**
	 * No listener exists yet while initView runs, so setup never fires callbacks.
	 */
	public StoreItemView(Activity activity,StoreModel model) {
		this.model = model;
		this.activity = activity;
		initView();
	}
	
	

	private View initView(){
		rootView = View.inflate(activity, R.layout.tht_cart_store_item, null);
		// Injection has to run before initWidget, which reads the annotated widget fields.
		ViewUtils.inject(this, rootView);
		initWidget();
		return rootView;
	}
	
	
	
	private void initWidget() {
		mStoreNameTv.setText(model.store_name);
		Picasso.with(activity)
		.load(model.store_avatar)
		.placeholder(R.drawable.tht_ic_pic_normal)
		.error(R.drawable.tht_image_download_failure)
		.into(mStoreIconIv);
		
		ArrayList<CartModel> cartList = model.cart_list;
		ViewList = new ArrayList<CartItemView>();
		
		// A single params object is shared by every item view, each with a 2dp bottom margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = DisplayUtil.dip2px(activity, 2);
		for (int i = 0; i < cartList.size(); i++) {
			final CartItemView cartView = new CartItemView(activity, cartList.get(i));
			
			ViewList.add(cartView);
			
			cartView.setCartListener(new CartItemView.CartListener() {
				
				@Override
				public void onCartEdit() {
					// The subtotal is formatted to two decimals, so a sum of 12.5 shows as 12.50.
					mStoreSumTv.setText(String.format("店铺合计：%.2f元", getStoreSum()));
					if (listener != null) {
						listener.onStoreSumChanged();
					}
				}
				
				@Override
				public void onCartClicked(CartModel model) {
					Intent intent = new Intent(activity,GoodsDetailsActivity.class);
					intent.putExtra("goodsJson", model.toJson());
					activity.startActivity(intent);
				}
				
				@Override
				public void onCartChecked() {
					mStoreSumTv.setText(String.format("店铺合计：%.2f元", getStoreSum()));
					// The store box is ticked only when every item is selected, for example 3 of
					// 3; 2 of 3 clears it.
					if (getSelectedView().size() == ViewList.size()) {
						mStoreCb.setChecked(true);
					}else{
						mStoreCb.setChecked(false);
					}
					if (listener != null) {
						listener.onStoreChecked();
						listener.onStoreSumChanged();
					}
				}
				
				@Override
				public void onDelete(final boolean isChecked,CartModel model) {
					//删除商品
					CartModel cartModel = new CartModel();
					// Asks the server to delete this cart_id for the current member; the local
					// views change only after the success callback.
					cartModel.deleteGoods(DatasStore.getCurMember().key, String.valueOf(model.cart_id), new BaseModel.BaseModelIB() {
						// Created in StartOp and dismissed in both the success and failure
						// callbacks.
						private LoadingProgressDialog mLoading;

						@Override
						public void successful(Object object) {
							if (mLoading.isShowing()) {
								mLoading.dismiss();
							}
							// Uses the cartView captured for this listener, so the row that raised
							// the delete is the one removed.
							onDelete(cartView, isChecked);
						}
						
						@Override
						public void failed(ResultsModel results) {
							if (mLoading.isShowing()) {
								mLoading.dismiss();
							}
							ToastUtil.showToast("删除失败："+ results.getErrorMsg());
						}
						
						@Override
						public void StartOp() {
							mLoading = new LoadingProgressDialog(activity, "正在删除。。");
							mLoading.show();
						}
					});
				}
				
				// Removes the row from both ViewList and the layout. A checked row changes the
				// subtotal, so the sum is refreshed. An unchecked row leaves the sum unchanged,
				// but it may leave every remaining row selected: with 3 rows and 2 checked,
				// deleting the unchecked one leaves 2 of 2, which ticks the store box.
				private void onDelete(CartItemView cartView, boolean isChecked) {
					ViewList.remove(cartView);
					mCartList.removeView(cartView.getInstance());
					if (isChecked) {
						// An empty store reports onDeleteAll instead of updating its own labels.
						if (ViewList.size() == 0) {
							if (listener != null) {
								listener.onDeleteAll();
							}
						}else {
							mStoreSumTv.setText(String.format("店铺合计：%.2f元", getStoreSum()));
						}
						if (listener != null) {
							listener.onStoreSumChanged();
						}
					}else {
						if (ViewList.size() == 0) {
							if (listener != null) {
								listener.onDeleteAll();
							}
						}else if (getSelectedView().size() == ViewList.size()) {
							mStoreCb.setChecked(true);
							if (listener != null) {
								listener.onStoreChecked();
							}
						}
					}
				}
			});
			
			View mView = cartView.getInstance();
			mView.setLayoutParams(params);
			mCartList.addView(mView);
		}

		
		mStoreSumTv.setText(String.format("店铺合计：%.2f元", getStoreSum()));		
		
		// A non-empty mansong rule list shows fixed promotion text; otherwise a non-empty
		// free_freight_list string is shown as it is; with neither, the label is hidden.
		if (model.mansong_rule_list != null&& model.mansong_rule_list.size()>0) {
			mStorePromotioTv.setText("满300送88");
			mStorePromotioTv.setVisibility(View.VISIBLE);
		}else if (model.free_freight_list != null&& !model.free_freight_list.isEmpty()) {
			mStorePromotioTv.setText(model.free_freight_list);
			mStorePromotioTv.setVisibility(View.VISIBLE);
		}else {
			mStorePromotioTv.setVisibility(View.GONE);
		}
		
		
		mStoreEditTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toggle flips the checked state before it is read; editAll then applies that same
				// state to the label and to every item.
				mStoreEditTv.toggle();
				if (mStoreEditTv.isChecked()) {
					mStoreEditTv.setText("完成");
					editAll(true);
				}else {
					mStoreEditTv.setText("编辑");
					editAll(false);
				}
				
			}
		});
		
		mStoreLL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,StoreActivity.class);
				intent.putExtra("store", model.toJson());
				activity.startActivity(intent);
			}
		});
		
		mStoreCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already flipped the checkbox, so its new
				// state is pushed down to every item.
				selectAll(mStoreCb.isChecked());
				mStoreSumTv.setText(String.format("店铺合计：%.2f元", getStoreSum()));
				if (listener != null) {
					listener.onStoreSumChanged();
					listener.onStoreChecked();
				}
				
			}
		});
		
	}
	
	public View getInstance(){
		return rootView;
	}

	/**
	 * Adds each item's getCartSum; with no items it returns 0.
	 */
	public double getStoreSum() {
		double sum = 0;
		
		for (int i = 0; i < ViewList.size(); i++) {
			sum += ViewList.get(i).getCartSum();
		}
		return sum;
	}
	
	/**
	 * Sets the store box directly, without going through the item callbacks, so no listener call
	 * is made from here.
	 */
	public void selectAll(boolean state){
		mStoreCb.setChecked(state);
		for (int i = 0; i < ViewList.size(); i++) {
			ViewList.get(i).setChecked(state);
		}
	}
	
	/**
	 * Sets the edit toggle, its label and each item's edit mode together, so they cannot disagree.
	 */
	public void editAll(boolean state){
		mStoreEditTv.setChecked(state);
		
		if (mStoreEditTv.isChecked()) {
			mStoreEditTv.setText("完成");
		}else {
			mStoreEditTv.setText("编辑");
		}
		
		for (int i = 0; i < ViewList.size(); i++) {
			ViewList.get(i).setEdit(state);
		}
	}
	
	/**
	 * Only drops the checked rows from the list and the layout; the sum label and the listener are
	 * left to the caller, for example through setStoreSum.
	 */
	public void deleteSelected(){
		ArrayList<CartItemView> mList = getSelectedView();
		ViewList.removeAll(mList);
		for (int i = 0; i < mList.size(); i++) {
			mCartList.removeView(mList.get(i).getInstance());
		}
	}
	
	/**
	 * Returns the checked items' models in display order; the list is empty when nothing is
	 * checked.
	 */
	public ArrayList<CartModel> getSelectedModel(){
		ArrayList<CartModel> list = new ArrayList<CartModel>();
		for (int i = 0; i < ViewList.size(); i++) {
			CartItemView cartView = ViewList.get(i);
			if (cartView.isChecked()) {
				list.add(cartView.getCartModel());
			}
		}
		return list;
	}
	
	/**
	 * Compared against ViewList.size() to decide whether the store box should be ticked.
	 */
	public ArrayList<CartItemView> getSelectedView(){
		ArrayList<CartItemView> list = new ArrayList<CartItemView>();
		for (int i = 0; i < ViewList.size(); i++) {
			CartItemView cartView = ViewList.get(i);
			if (cartView.isChecked()) {
				list.add(cartView);
			}
		}
		return list;
	}
	
	public boolean isChecked(){
		return mStoreCb.isChecked();
	}

	public boolean isEmpty() {
		// True once every row has been removed, whether by per-item deletes or by deleteSelected.
		return ViewList.size() ==0;
	}
	
	/**
	 * The argument is inverted: true hides the edit button and false shows it.
	 */
	public void setEditBtnVisibility(boolean state){
		if (state) {
			mStoreEditTv.setVisibility(View.GONE);
		}else {
			mStoreEditTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recomputes the subtotal label from the current rows, for use after changes made from outside
	 * this class.
	 */
	public void setStoreSum() {
		mStoreSumTv.setText(String.format("店铺合计：%.2f元", getStoreSum()));	
	}
}
