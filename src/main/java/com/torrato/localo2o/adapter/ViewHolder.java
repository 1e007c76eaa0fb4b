/*
 * Holds view references for many different row layouts in one class, so each adapter in this
 * package fills only the fields its own layout has and leaves the rest null. Fields are
 * package-private and read directly by adapters, which store the holder as a row's tag and cast it
 * back when the row is recycled.
 */
package com.torrato.localo2o.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrato.localo2o.widgets.view.MyListView;

/**
 * 放置在listview中的控件<br>
 * 的引用
 */
public class ViewHolder {
	MyListView mCartList;
	RatingBar mScore;
	TextView mStroeName, mShopListTitle, mContent, mNowPrice, mSold,
			mOrderNumber, mOrderStorePrice, mShopListPrice,
			mShopListStore, mSellingTitle, mSellingPrice, mSellingstorage,
			mSellingGoodsID, mSoldOut, mOrderAmount, mOrderAmount2,
			mStoreTitle, mStoreNum, mStorePrice,mGoodsContent;
	TextView mOrderState, mOrderCount, mOrderMoney, mClassName, mClassCount,
			mClassName2, mClassCount2, mtxt, mText, mGoodsTitle, mDistance, mGoodsNumber;
	LinearLayout mOrderStore;
	ImageView mStoreImg, mClassImg, mClassImg2, mShopListImg, mSellingImg, mDeleteStore, mGoodsImage, mStoreIcon;
	TextView mTypesName, mTypeName, mTime, mCustomer, mCustomerName, mCustomerPhone, mCustomerAddress;
	Button mCancelOrder, mAgreeRefund;
	Button mEdit, mSaleOff, mContactBuyer;
	Button mRefuseRefund;
	Button mMoneyEdit;
	/**
	 * Unlike the view fields, these two ints hold plain values. lastPosition is public and starts
	 * at 0.
	 */
	int mPosition;
	public int lastPosition = 0;
	ImageButton mDelete;
	RelativeLayout mRL_CustomerInfo;
	ImageView mTypesIcon;
	View mDeleteView;
	TextView mContactSaler;
	RelativeLayout mRL_Send;
	View mLL_Refund;
	Button mDeliverGoods,mPurchase;
    Button mPay;
	TextView mArea,mCity,mCityCap;
	RelativeLayout mRL_Unpaid;
	ImageView mRecGoodsImg;
	TextView mRecGoodsName;
	TextView mGotTime;
	TextView mGotWay;
	//退款
	TextView mRefundApplyTime;
	TextView mRefundReason;
	TextView mGotAmount;



}
