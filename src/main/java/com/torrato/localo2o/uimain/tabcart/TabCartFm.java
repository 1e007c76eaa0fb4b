/*
 * Cart tab. Each time it becomes visible and the member is logged in, checkLoginState loads the
 * cart if needed. showStores then builds one StoreItemView per store and records it in mStores.
 * The stores report changes through StoreListener, and the fragment recomputes the total, the
 * select-all box and the empty view from mStores. Edit mode switches the bottom button from
 * checkout to delete. Both actions collect the selected CartModels from all stores. A logged-out
 * member sees only the login panel, and mStores is dropped.
 */
package com.torrato.localo2o.uimain.tabcart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrato.localo2o.Constants;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.CartModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.model.StoreModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ThtFunctions;
import com.torrato.localo2o.sys.ToastUtil;
import com.torrato.localo2o.uimain.tabcart.view.StoreItemView;
import com.torrato.localo2o.uimain.tabhome.goodsdetail.purchase.PurchaseStep1;
import com.torrato.localo2o.uimain.tabmine.login.Login_Activity;

import java.util.ArrayList;

/**
 * 选项卡页面之购物车
 * One StoreItemView per store of member_cart/cart_list; select, edit, delete and check out. The
 * list reloads when Constants.isRefresh is set (add to cart, login, logout, an order placed).
 */
public class TabCartFm extends Fragment {
    private View rootView;
    private LinearLayout mStoresLL;
    private TextView mEmptyTV;
    private LinearLayout mLoginLL;
    private Button mLoginBtn;
    private CheckedTextView mEditTV;
    private LinearLayout mBottomLL;
    private CheckBox mAllCB;
    private TextView mTotalTV;
    private Button mCheckoutBtn;
    private Button mDeleteBtn;
    // null until the first load
    private ArrayList<StoreItemView> mStores;
    /**
     * Shared by the load and the delete request; each StartOp replaces it with a new dialog.
     */
    private LoadingProgressDialog mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tht_tab_cart, container, false);
        // The widgets are looked up before InitEvent, which sets listeners on them.
        InitWidget();
        InitEvent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while MainActivity keeps this tab hidden, so only the visible tab
        // checks; onHiddenChanged covers being shown by a tab switch.
        if (!isHidden()) {
            checkLoginState();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkLoginState();
        }
    }

    private void InitWidget() {
        mStoresLL = (LinearLayout) rootView.findViewById(R.id.ll_cart_stores);
        mEmptyTV = (TextView) rootView.findViewById(R.id.tv_cart_empty);
        mLoginLL = (LinearLayout) rootView.findViewById(R.id.ll_cart_login);
        mLoginBtn = (Button) rootView.findViewById(R.id.btn_cart_login);
        mEditTV = (CheckedTextView) rootView.findViewById(R.id.tv_cart_edit);
        mBottomLL = (LinearLayout) rootView.findViewById(R.id.ll_cart_bottom);
        mAllCB = (CheckBox) rootView.findViewById(R.id.cb_cart_all);
        mTotalTV = (TextView) rootView.findViewById(R.id.tv_cart_total);
        mCheckoutBtn = (Button) rootView.findViewById(R.id.btn_cart_checkout);
        mDeleteBtn = (Button) rootView.findViewById(R.id.btn_cart_delete);
    }

    private void InitEvent() {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Login_Activity.class));
            }
        });
        // A click listener, so the setChecked calls of onStoreChecked do not select everything.
        mAllCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAllCB.isChecked already holds the new state here; every store follows it.
                for (StoreItemView store : mStores) {
                    store.selectAll(mAllCB.isChecked());
                    // Each store's sum is recomputed before refreshSum adds them up.
                    store.setStoreSum();
                }
                refreshSum();
            }
        });
        mEditTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles edit mode on every store.
                setEdit(!mEditTV.isChecked());
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        mCheckoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });
    }

    private void checkLoginState() {
        if (!DatasStore.IsLogin()) {
            // Dropping the list makes the next login reload the cart even when isRefresh is false.
            mStores = null;
            mStoresLL.removeAllViews();
            mEmptyTV.setVisibility(View.GONE);
            mEditTV.setVisibility(View.GONE);
            mBottomLL.setVisibility(View.GONE);
            mLoginLL.setVisibility(View.VISIBLE);
        } else if (Constants.isRefresh || mStores == null) {
            mLoginLL.setVisibility(View.GONE);
            loadCartList();
        }
    }

    private void loadCartList() {
        // Cleared before the request; failed sets it again, so the next resume or show retries.
        Constants.isRefresh = false;
        new StoreModel().getCartList(DatasStore.getCurMember().key, new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                // Uses the activity at the time the request starts.
                mLoading = new LoadingProgressDialog(getActivity(), "正在加载", true);
                mLoading.show();
            }

            @Override
            public void successful(Object o) {
                mLoading.dismiss();
                // The model returns the stores as an ArrayList<StoreModel>.
                showStores((ArrayList<StoreModel>) o);
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                // StoreModel has already shown the server's message.
                mLoading.dismiss();
                // A failed load stays flagged so it is retried.
                Constants.isRefresh = true;
            }
        });
    }

    private void showStores(ArrayList<StoreModel> list) {
        // Old rows are removed and the list is replaced, so nothing from an earlier load stays on
        // screen.
        mStoresLL.removeAllViews();
        mStores = new ArrayList<StoreItemView>();
        for (StoreModel model : list) {
            // Final, so onDeleteAll removes this row's view.
            final StoreItemView store = new StoreItemView(getActivity(), model);
            store.setStoreListener(new StoreItemView.StoreListener() {
                @Override
                public void onStoreSumChanged() {
                    refreshSum();
                }

                @Override
                public void onStoreChecked() {
                    refreshAllChecked();
                }

                @Override
                public void onDeleteAll() {
                    // Called when a store has no rows left; it is taken out of the list and the
                    // layout, and the totals and empty view are refreshed.
                    mStores.remove(store);
                    mStoresLL.removeView(store.getInstance());
                    refreshSum();
                    refreshAllChecked();
                    refreshEmpty();
                }
            });
            mStores.add(store);
            mStoresLL.addView(store.getInstance());
        }
        // Runs after all stores are added, because setEdit applies edit mode to each one in
        // mStores.
        setEdit(false);
        // setChecked does not trigger the click listener, so no store is selected here.
        mAllCB.setChecked(false);
        refreshSum();
        refreshEmpty();
    }

    private void refreshSum() {
        // Adds each store's own sum: stores at 12.5 and 7 show 合计：¥19.50.
        double sum = 0;
        for (StoreItemView store : mStores) {
            sum += store.getStoreSum();
        }
        mTotalTV.setText(String.format("合计：¥%.2f", sum));
    }

    private void refreshAllChecked() {
        // Starts false for an empty list, so an empty cart never shows select-all; one unchecked
        // store clears it.
        boolean all = !mStores.isEmpty();
        for (StoreItemView store : mStores) {
            all = all && store.isChecked();
        }
        mAllCB.setChecked(all);
    }

    private void refreshEmpty() {
        // The empty text replaces the edit button and the bottom bar.
        boolean empty = mStores.isEmpty();
        mEmptyTV.setVisibility(empty ? View.VISIBLE : View.GONE);
        mEditTV.setVisibility(empty ? View.GONE : View.VISIBLE);
        mBottomLL.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * In edit mode every row shows its edit panel, the stores hide their own edit buttons, and the
     * bottom button deletes instead of checking out.
     */
    private void setEdit(boolean state) {
        mEditTV.setChecked(state);
        mEditTV.setText(state ? "完成" : "编辑");
        for (StoreItemView store : mStores) {
            // Every row opens or closes its edit panel, and the stores' own edit buttons are
            // hidden or shown to match.
            store.editAll(state);
            store.setEditBtnVisibility(state);
        }
        mCheckoutBtn.setVisibility(state ? View.GONE : View.VISIBLE);
        mDeleteBtn.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    private ArrayList<CartModel> getSelectedModel() {
        ArrayList<CartModel> list = new ArrayList<CartModel>();
        for (StoreItemView store : mStores) {
            // The selected rows of all stores, in store order.
            list.addAll(store.getSelectedModel());
        }
        return list;
    }

    private void deleteSelected() {
        StringBuilder ids = new StringBuilder();
        for (CartModel model : getSelectedModel()) {
            // Joins cart ids with commas: rows 12 and 15 give "12,15".
            ids.append(ids.length() > 0 ? "," : "").append(model.cart_id);
        }
        // With nothing selected, no request is sent.
        if (ids.length() == 0) {
            ThtFunctions.ShowToastAtCenter("请选择商品");
            return;
        }
        new CartModel().deleteGoods(DatasStore.getCurMember().key, ids.toString(), new BaseModel.BaseModelIB() {
            @Override
            public void StartOp() {
                mLoading = new LoadingProgressDialog(getActivity(), "正在删除。。");
                mLoading.show();
            }

            @Override
            public void successful(Object o) {
                mLoading.dismiss();
                // A copy is iterated because empty stores are removed from mStores inside the
                // loop, which would otherwise throw ConcurrentModificationException.
                for (StoreItemView store : new ArrayList<StoreItemView>(mStores)) {
                    // The server has deleted the rows, so each store drops its selected rows and
                    // recomputes its sum, and stores left empty are removed.
                    store.deleteSelected();
                    store.setStoreSum();
                    if (store.isEmpty()) {
                        mStores.remove(store);
                        mStoresLL.removeView(store.getInstance());
                    }
                }
                // The totals, select-all box and empty view are recomputed from the remaining
                // stores.
                refreshSum();
                refreshAllChecked();
                refreshEmpty();
            }

            @Override
            public void failed(ResultsModel resultsModel) {
                mLoading.dismiss();
                // On failure nothing is removed locally.
                ToastUtil.showToast("删除失败：" + resultsModel.getErrorMsg());
            }
        });
    }

    /**
     * buy_step1 takes the cart rows as "cart_id|quantity,cart_id|quantity" with ifcart 1.
     */
    private void checkout() {
        StringBuilder ids = new StringBuilder();
        for (CartModel model : getSelectedModel()) {
            // Rows 12 with 2 pieces and 15 with 1 give "12|2,15|1".
            ids.append(ids.length() > 0 ? "," : "").append(model.cart_id).append("|").append(model.goods_num);
        }
        if (ids.length() == 0) {
            ThtFunctions.ShowToastAtCenter("请选择商品");
            return;
        }
        // The order takes the rows out of the cart, so the list is loaded again on return.
        Constants.isRefresh = true;
        // PurchaseStep1 gets the rows string as "goodsJson" and ifCart 1.
        Intent intent = new Intent(getActivity(), PurchaseStep1.class);
        intent.putExtra("goodsJson", ids.toString());
        intent.putExtra("ifCart", 1);
        startActivity(intent);
    }
}
