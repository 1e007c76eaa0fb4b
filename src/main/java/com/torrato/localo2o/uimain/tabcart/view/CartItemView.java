/*
 * Builds and drives one cart line, which is either a single goods entry or a discount suit holding
 * several goods. The constructor picks the layout with isMutiView, injects the annotated widgets
 * and fills the matching part, and the public methods that touch widgets branch on that same test.
 * The quantity buttons call editNum, which sends the new count to the server; only on success does
 * onEdit change the local count and labels. Selection, deletion, clicks and confirmed edits are
 * reported through CartListener, and while none is set through setCartListener those events are
 * ignored.
 */
package com.torrato.localo2o.uimain.tabcart.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.BaseModel;
import com.torrato.localo2o.model.CartModel;
import com.torrato.localo2o.model.ResultsModel;
import com.torrato.localo2o.sys.DatasStore;
import com.torrato.localo2o.sys.LoadingProgressDialog;
import com.torrato.localo2o.sys.ToastUtil;
import com.torrato.localo2o.uimain.tabcart.adapter.SuitListAdapter;
import com.torrato.localo2o.widgets.view.MyListView;

public class CartItemView {

    /**
     * Only the single layout registers a click handler on this container; it reports the line
     * through onCartClicked.
     */
    @ViewInject(R.id.rl_single_item)
    public RelativeLayout mSingleItem;
    @ViewInject(R.id.rl_goods_info)
    public RelativeLayout mGoodsInfo;// 编辑模式时隐藏或显示
    @ViewInject(R.id.cb_goods)
    public CheckBox mGoodsCB;// 是否选中
    @ViewInject(R.id.iv_goods)
    public ImageView mGoodsImgIV;// 商品图片
    @ViewInject(R.id.tv_goods_name)
    public TextView mGoodsNameTV;// 商品名称
    @ViewInject(R.id.tv_goods_spec)
    public TextView mGoodsSpecTV;// 商品规格
    @ViewInject(R.id.tv_goods_price)
    public TextView mGoodsPriceTV;// 商品价格
    @ViewInject(R.id.tv_goods_num)
    public TextView mGoodsNumTV;// 商品购买数量
    @ViewInject(R.id.tv_goods_promotio)
    public TextView mGoodsPromotioTV;// 商品促销活动
    @ViewInject(R.id.ll_gift)
    public LinearLayout mGiftLL;// 赠品-隐藏/显示
    @ViewInject(R.id.ll_goods_edit)
    public LinearLayout mGoodsEdit;// 编辑模式时隐藏或显示
    @ViewInject(R.id.btn_goods_del)
    public Button mGoodsDelBtn;// 商品删除
    @ViewInject(R.id.ib_goods_minus)
    public Button mGoodsMinusBtn;
    @ViewInject(R.id.tv_goods_num_edit)
    public TextView mGoodsEditNumTV;
    @ViewInject(R.id.ib_goods_add)
    public Button mGoodsAddBtn;

    /**
     * Selection checkbox for a whole suit; isChecked, setChecked and the edit callbacks use it
     * instead of mGoodsCB when the line is a suit.
     */
    @ViewInject(R.id.cb_multi_goods)
    public CheckBox mSuitCB;
    @ViewInject(R.id.tv_suit_name)
    public TextView mSuitNameTV;// 优惠套装
    @ViewInject(R.id.tv_suit_desc)
    public TextView mSuitDescTV;// 优惠套装,单套直降￥50.00
    @ViewInject(R.id.tv_suit_num)
    public TextView mSuitNum;// 优惠套装数量
    @ViewInject(R.id.ll_suit_edit)
    public LinearLayout mSuitEdit;
    @ViewInject(R.id.tv_suit_del)
    public TextView mSuitDelTV;
    @ViewInject(R.id.ib_suit_minus)
    public Button mSuitMinusBtn;
    @ViewInject(R.id.tv_suit_edit_num)
    public TextView mSuitNumTV;
    @ViewInject(R.id.ib_suit_add)
    public Button mSuitAddBtn;

    @ViewInject(R.id.lv_multi_goods)
    public MyListView mGoodsListView;

    /**
     * Directions passed from the buttons to editNum and onEdit; onEdit treats any value other than
     * EDIT_ADD as a decrement.
     */
    private final int EDIT_ADD = 1;
    private final int EDIT_MINUS = 0;
    private View rootView;
    private Activity activity;
    /**
     * The shown cart line; onEdit changes goods_num in place, so holders of the object returned by
     * getCartModel see the new count.
     */
    private CartModel model;
    private CartListener listener;

    /**
     * The view tree is built here, so getInstance can return it right after construction.
     */
    public CartItemView(Activity activity, CartModel model) {
        this.model = model;
        this.activity = activity;
        initView();
    }

    /**
     * rootView must be inflated before inject, which looks the annotated ids up inside it. The
     * layout choice and the fill step use the same isMutiView test, which reads only the model, so
     * they always agree.
     */
    private View initView() {
        rootView = null;
        if (isMutiView()) {
            rootView = View.inflate(activity, R.layout.tht_cart_multi_goods_item, null);
        } else {
            rootView = View.inflate(activity, R.layout.tht_cart_single_goods_item, null);
        }
        ViewUtils.inject(this, rootView);

        if (isMutiView()) {
            initMultiView(model);
        } else {
            initSingleView(model);
        }
        return rootView;
    }

    private void initMultiView(final CartModel model) {
        mSuitNameTV.setText(String.format("优惠套装："));
        // The suit header shows the discount per suit; for down_price 50.00 it reads
        // "优惠套装，单套直降¥50.00".
        mSuitDescTV.setText(String.format("优惠套装，单套直降¥%s", model.down_price));

        // mSuitNum is the display label ("×2"), mSuitNumTV the bare number in the edit panel;
        // onEdit rewrites both after a change.
        mSuitNum.setText("×" + model.goods_num);
        mSuitNumTV.setText(String.valueOf(model.goods_num));

        // The member goods are listed read-only; their own checkboxes are hidden by
        // SuitListAdapter.
        SuitListAdapter suitAdapter = new SuitListAdapter(activity, model.bl_goods_list);
        mGoodsListView.setAdapter(suitAdapter);

        mSuitCB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCartChecked();
                }
            }
        });

        mSuitMinusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editNum(EDIT_MINUS, true);
            }
        });

        mSuitAddBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editNum(EDIT_ADD, true);
            }
        });

        mSuitDelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The current selection is passed along, so the listener can tell whether the
                    // removed line was counted in the total.
                    listener.onDelete(isChecked(), model);
                }
            }
        });
    }

    private void initSingleView(final CartModel model) {
        Picasso.with(activity).load(model.goods_image_url).placeholder(R.drawable.tht_ic_pic_normal).error(R.drawable.tht_image_download_failure).into(mGoodsImgIV);
        mGoodsNameTV.setText(model.goods_name);

        // The spec label is hidden when there are no specs; otherwise it reads like
        // "Color:Red;Size:L".
        if (model.spec_name != null && model.spec_name.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (CartModel.GoodsSpec spec : model.spec_name) {
                if (sb.length() > 0) {
                    sb.append(";" + spec.spec_name + ":" + spec.spec_value_name);
                } else {
                    sb.append(spec.spec_name + ":" + spec.spec_value_name);
                }
            }
            mGoodsSpecTV.setText(sb.toString());
            mGoodsSpecTV.setVisibility(View.VISIBLE);
        } else {
            mGoodsSpecTV.setVisibility(View.GONE);
        }

        // A limited-time discount wins over a group-buy when both are present; lower_limit 100 and
        // down_price 10 give "限时折扣：满100减10".
        if (model.xianshi_info != null) {
            mGoodsPromotioTV.setText("限时折扣：满" + model.xianshi_info.lower_limit + "减" + model.xianshi_info.down_price);
            mGoodsPromotioTV.setVisibility(View.VISIBLE);
        } else if (model.groupbuy_info != null) {
            mGoodsPromotioTV.setText("抢购");
            mGoodsPromotioTV.setTextColor(Color.RED);
            mGoodsPromotioTV.setVisibility(View.VISIBLE);
        } else {
            mGoodsPromotioTV.setVisibility(View.GONE);
        }

        // The gift row is only shown or hidden here; none of its content is filled.
        if (model.gift_list != null && model.gift_list.size() > 0) {
            mGiftLL.setVisibility(View.VISIBLE);
        } else {
            mGiftLL.setVisibility(View.GONE);
        }

        mGoodsPriceTV.setText(String.format("¥%s", model.goods_price));
        mGoodsNumTV.setText(String.format("×%s", model.goods_num));
        // mGoodsNumTV is the display label and mGoodsEditNumTV the number shown in edit mode;
        // onEdit keeps both in step.
        mGoodsEditNumTV.setText(String.valueOf(model.goods_num));

        mGoodsCB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCartChecked();
                }
            }
        });

        mGoodsMinusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editNum(EDIT_MINUS, false);
            }
        });

        mGoodsAddBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editNum(EDIT_ADD, false);
            }
        });

        mGoodsDelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete(isChecked(), model);
                }
            }
        });

        mSingleItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCartClicked(model);
                }
            }
        });
    }

    /**
     * Computes the requested count and sends it with the current member's key; the local count is
     * left alone until the server confirms, so a failed request changes neither model nor labels.
     * With goods_num 3, EDIT_ADD sends 4 and EDIT_MINUS sends 2.
     */
    private void editNum(final int type, final boolean isSuit) {
        int quantity = 0;
        switch (type) {
        case EDIT_MINUS:
            // A line keeps at least one piece; the delete button removes it.
            if (model.goods_num <= 1) {
                return;
            }
            quantity = model.goods_num - 1;
            break;
        case EDIT_ADD:
            quantity = model.goods_num + 1;
            break;
        default:
            break;
        }

        CartModel cartModel = new CartModel();
        cartModel.updateCartNum(DatasStore.getCurMember().key, model.cart_id, model.goods_id, quantity,
                new BaseModel.BaseModelIB() {
                    // Created in StartOp; successful and failed dereference it, so they rely on
                    // StartOp having run first.
                    private LoadingProgressDialog mLoading;

                    @Override
                    public void successful(Object obj) {
                        if (mLoading.isShowing()) {
                            mLoading.dismiss();
                        }

                        // Applies the same one-step change locally only after the server has
                        // accepted it.
                        onEdit(type, isSuit);
                    }

                    @Override
                    public void failed(ResultsModel resultsModel) {
                        if (mLoading.isShowing()) {
                            mLoading.dismiss();
                        }
                        // The server's error message is shown and the displayed count keeps its
                        // old value.
                        ToastUtil.showToast(resultsModel.getErrorMsg());
                    }

                    @Override
                    public void StartOp() {
                        mLoading = new LoadingProgressDialog(activity, "");
                        mLoading.show();
                    }
                });
    }

    /**
     * A line is a suit only when it has a positive bl_id and a non-empty member list; bl_id 5 with
     * an empty list is drawn as a single line.
     */
    private boolean isMutiView() {
        return model.bl_id > 0 && model.bl_goods_list != null && model.bl_goods_list.size() > 0;
    }

    /**
     * Steps goods_num by one to match the quantity editNum sent, so it must run only after a
     * successful update. The listener is told only when the line is selected, since an unselected
     * line adds 0 to getCartSum.
     */
    private void onEdit(int type, boolean isSuit) {
        if (isSuit) {
            if (type == EDIT_ADD) {
                model.goods_num += 1;
            } else {
                model.goods_num -= 1;
            }
            mSuitNum.setText("×" + model.goods_num);
            mSuitNumTV.setText(String.valueOf(model.goods_num));

            if (mSuitCB.isChecked() && listener != null) {
                listener.onCartEdit();
            }
        } else {
            if (type == EDIT_ADD) {
                model.goods_num += 1;
            } else {
                model.goods_num -= 1;
            }
            mGoodsNumTV.setText("×" + model.goods_num);
            mGoodsEditNumTV.setText(String.valueOf(model.goods_num));

            if (mGoodsCB.isChecked() && listener != null) {
                listener.onCartEdit();
            }
        }
    }

    public View getInstance() {
        return rootView;
    }

    public CartModel getCartModel() {
        return model;
    }

    public double getCartSum() {
        // goods_num 2 and goods_price 10 give 20 when selected, 0 otherwise; a suit uses the
        // line's own goods_price, not its member goods.
        return isChecked() ? model.goods_num * model.goods_price : 0;
    }

    public boolean isChecked() {
        return isMutiView() ? mSuitCB.isChecked() : mGoodsCB.isChecked();
    }

    public void setChecked(boolean flag) {
        if (isMutiView()) {
            mSuitCB.setChecked(flag);
        } else {
            mGoodsCB.setChecked(flag);
        }
    }

    /**
     * A single line swaps its info block for the edit panel, while a suit only shows or hides its
     * edit panel and keeps the goods list visible.
     */
    public void setEdit(boolean flag) {
        int editState = flag ? View.VISIBLE : View.GONE;
        if (isMutiView()) {
            mSuitEdit.setVisibility(editState);
        } else {
            mGoodsInfo.setVisibility(flag ? View.GONE : View.VISIBLE);
            mGoodsEdit.setVisibility(editState);
        }
    }

    public void setCartListener(CartListener l) {
        this.listener = l;
    }

    /**
     * onCartChecked fires on a checkbox click, onCartEdit after a confirmed quantity change to a
     * selected line, onCartClicked on a click of a single line, and onDelete with the line's
     * current selection.
     */
    public static interface CartListener {
        public void onCartChecked();

        public void onCartEdit();

        public void onCartClicked(CartModel model);

        public void onDelete(boolean isChecked, CartModel model);
    }

}
