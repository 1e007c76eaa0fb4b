/*
 * Shows refund records in the shared order-row layout. Each row gets a store header, an
 * applied-time line, the refund amount, a nested list of goods and a status label. The status and
 * whether the row can be deleted come from seller_state and refund_state. The contact button first
 * asks the server for the store's seller, then opens a HuanXin chat with that seller's chat user
 * name. The seller lookup and the delete request both report progress through the one mLoading
 * dialog. The chat login uses its own ProgressDialog, and the progressShow flag tracks whether it
 * is showing.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.MyApp;
import com.torrato.localo2o.R;
import com.torrato.localo2o.common.ThtHuanXin;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.GoodsModel;
import com.torrato.localo2o.model.MemberModel;
import com.torrato.localo2o.model.MemberOrderModel;
import com.torrato.localo2o.model.RefundModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.uimain.tabhome.store.StoreActivity;
import com.torrato.localo2o.widgets.view.MyListView;

import java.util.ArrayList;

public class MyRefundAdapter extends ListViewAdapter<RefundModel> {
	/**
	 * Only one loading dialog is referenced at a time; showDialog replaces it and hideDialog
	 * closes it.
	 */
	private Dialog mLoading;
	/**
	 * Read once from the current member at construction and reused for every delete request.
	 */
	private String key;
	/**
	 * True only while the chat login dialog is up; hidePdOfHX checks it so the dialog is not
	 * dismissed twice.
	 */
	private boolean progressShow;

	public MyRefundAdapter(ArrayList<RefundModel> mlist, Activity mContext) {
		super(mlist, mContext);
		key = DatasStore.getCurMember().key;
	}

	/**
	 * Looks up the store's seller. If the seller has a chat user name and the user is logged in,
	 * it starts a chat. If the user is not logged in, nothing further happens and no message is
	 * shown. An empty name gives a toast instead.
	 */
	private void requestGoodsSeller(final int position) {
		GoodsModel mGoodsModel = new GoodsModel();
		mGoodsModel.getSellerWithStore_id(mlist.get(position).store_id,new BaseModel.BaseModelIB() {
			@Override
			public void successful(Object o) {
				hideDialog();
				MemberModel mmMemberModel = (MemberModel) o;
				if (!mmMemberModel.HX_userName.isEmpty()) {
					if (DatasStore.IsLogin()) {
						startChat(mmMemberModel.HX_userName);
					}
				} else {
					ThtFunctions.ShowToastAtCenter("卖家聊天用户名无效！");
				}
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
	
	/**
	 * Each call builds a new listener with its own ProgressDialog, shown at start and hidden on
	 * success or error; progress updates are ignored.
	 */
	private void startChat(String hX_userName) {
		MyApp.getInstance().getThtHuanXin().EnterHX(mContext, hX_userName, false, new ThtHuanXin.ShowHxChatViewListener() {
			
			private ProgressDialog pd = new ProgressDialog(mContext);

			@Override
			public void onShowHxChatViewSuccessful() {
				hidePdOfHX(pd);
			}
			
			@Override
			public void onShowHxChatViewStart() {
				showPdOfHX(pd);
			}
			
			@Override
			public void onShowHxChatViewProgress(int progress, String status) {
				
			}
			
			@Override
			public void onShowHxChatViewError(int code, String message) {
				hidePdOfHX(pd);
				ThtFunctions.ShowToastAtCenter("我的消息初始化失败，错误代码：" + code + "," + message);
			}
		});
		
	}
	
	/**
	 * Cancelling the dialog with back clears the flag, so a later success or error callback does
	 * not dismiss it again.
	 */
	private void showPdOfHX(ProgressDialog pd)
	{
		progressShow = true;
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("正在登陆...");
        pd.show();
	}
	
	private void hidePdOfHX(ProgressDialog pd)
	{
		if (progressShow) {
            pd.dismiss();
            progressShow = false;
        }
	}

	/**
	 * Asks for confirmation first, and the cancel button just closes the dialog. Confirming sends
	 * member_deleteOP with the stored key and this row's order_id. Only on success is the row
	 * removed from mlist and the list refreshed.
	 */
	private void onBuyerOrderDelete(final int position, final Integer order_id) {
        AlertDialog ad = new AlertDialog.Builder(mContext).setTitle("删除订单").setMessage("确定要删除该订单？")
        .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new MemberOrderModel().member_deleteOP(key, order_id, new BaseModel.BaseModelIB() {

                    @Override
                    public void successful(Object o) {
                        hideDialog();
                        ThtFunctions.ShowToastAtCenter("删除订单成功");
                        mlist.remove(position);
                        notifyDataSetChanged();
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
        }).create();
        ad.show();
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		final RefundModel refundModel = mlist.get(position);
        // Captured before binding so the delete listener built below uses this record's order id.
        final Integer order_id = refundModel.order_id;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.tht_item_myorder_list,
					null);
			// 卖家
			mHolder.mStoreImg = (ImageView) convertView
					.findViewById(R.id.iv_store_icon);
			mHolder.mOrderStore = (LinearLayout) convertView
					.findViewById(R.id.ll_store);
			mHolder.mStoreTitle = (TextView) convertView
					.findViewById(R.id.tv_store_name);
			mHolder.mOrderStorePrice = (TextView) convertView
					.findViewById(R.id.tv_order_store_price);
			// 按钮-- 取消订单
			mHolder.mCancelOrder = (Button) convertView
					.findViewById(R.id.tv_cancel);
			// 退款状态
			mHolder.mOrderState = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			// 支付
			mHolder.mPay = (Button) convertView.findViewById(R.id.btn_pay);
			// 删除
			mHolder.mDelete = (ImageButton) convertView.findViewById(R.id.ib_delete);
			// 联系卖家
			mHolder.mContactSaler = (Button) convertView.findViewById(R.id.tv_contact_saler);
			// 申请时间
			mHolder.mStoreNum = (TextView) convertView
					.findViewById(R.id.tv_order_store_num);
			
			mHolder.mStorePrice = (TextView) convertView
					.findViewById(R.id.tv_order_store_price);
			mHolder.mtxt = (TextView) convertView
					.findViewById(R.id.txt);
			
			mHolder.mCartList = (MyListView) convertView.findViewById(R.id.lv_order_store_list);
			

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
        // seller_state 3 shows refused. seller_state 2 with refund_state 3 shows refund succeeded
        // and is the only deletable case, with a red bin. seller_state 2 with any other
        // refund_state shows agreed and refunding. Any other seller_state shows in progress. The
        // non-deletable branches clear the listener so a recycled row cannot keep one.
        if(refundModel.seller_state == 3){
            mHolder.mOrderState.setText("卖家已拒绝");
            mHolder.mOrderState.setTextColor(mContext.getResources().getColor(R.color.my_red));
            mHolder.mDelete
                    .setImageResource(R.drawable.icon_grey_dustbin);
            mHolder.mDelete.setOnClickListener(null);
        }else if(refundModel.seller_state == 2){
            if(refundModel.refund_state == 3){
                mHolder.mOrderState.setText("退款成功");
                mHolder.mOrderState.setTextColor(mContext.getResources().getColor(R.color.my_green));
                mHolder.mDelete.setImageResource(R.drawable.icon_red_dustbin);
                mHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBuyerOrderDelete(position , order_id);
                    }
                });
            }else{
                mHolder.mOrderState.setText("卖家已同意，退款中");
                mHolder.mOrderState.setTextColor(Color.BLUE);
                mHolder.mDelete
                        .setImageResource(R.drawable.icon_grey_dustbin);
                mHolder.mDelete.setOnClickListener(null);
            }
        }else {
            mHolder.mOrderState.setText("卖家处理中");
            mHolder.mOrderState.setTextColor(Color.BLACK);
            mHolder.mDelete
                    .setImageResource(R.drawable.icon_grey_dustbin);
            mHolder.mDelete.setOnClickListener(null);
        }
		
		// The layout is shared with order rows, so the state label's icons are cleared and the pay
		// button is hidden for refunds.
		mHolder.mOrderState.setCompoundDrawables(null, null, null, null);
		mHolder.mPay.setVisibility(View.GONE);
		// 联系卖家
		mHolder.mContactSaler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestGoodsSeller(position);
			}
		});
		// Goods of this refund are shown through a nested OrderCartListAdapter; item clicks in it
		// do nothing.
		mHolder.mCartList.setAdapter(new OrderCartListAdapter(refundModel.extend_order_goods, mContext));
		mHolder.mCartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		mHolder.mOrderStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoreActivity.class);
				// The whole refund record is passed as JSON under "store" to open the store page.
				intent.putExtra("store",refundModel.toJson());
				mContext.startActivity(intent);
			}
		});

		// The delete button is always visible; its grey or red image and listener from the state
		// branches decide whether it works.
		mHolder.mCancelOrder.setVisibility(View.GONE);
		mHolder.mDelete.setVisibility(View.VISIBLE);
		// Keeps only the first 11 characters of add_time; substring throws
		// StringIndexOutOfBoundsException if the value is shorter.
		mHolder.mStoreNum.setText("申请时间:    " + refundModel.add_time.substring(0, 11));
		mHolder.mtxt.setText("退款金额:");
		
		BitmapUtils bu = new BitmapUtils(mContext);
		bu.display(mHolder.mStoreImg, refundModel.store_avatar);
		mHolder.mStoreTitle.setText(refundModel.store_name);
		mHolder.mOrderStorePrice.setText("¥"+refundModel.refund_amount);
		

		return convertView;
	}

	/**
	 * Safe to call when no dialog was ever created or it is already closed.
	 */
	private void hideDialog() {
		if (mLoading != null) {
			if (mLoading.isShowing()) {
				mLoading.dismiss();
			}
		}
	}

	/**
	 * Closes any earlier loading dialog before creating a new one, so a second request never
	 * leaves an unreachable dialog on screen.
	 */
	private void showDialog() {
		hideDialog();
		mLoading = new LoadingProgressDialog(mContext, "数据加载中。。。", false);
		mLoading.show();
	}

}
