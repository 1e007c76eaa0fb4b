/*
 * Lists the payment methods as single-choice rows, with the row whose position equals index shown
 * as checked; index starts at 0, so the first method is checked until setChecked is called. Alipay
 * and WeChat Pay entries get a bundled icon; other codes keep the layout's default image.
 */
package com.torrato.localo2o.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.torrato.localo2o.R;
import com.torrato.localo2o.model.MemberPayModel;

import java.util.ArrayList;

public class PaymentAdapter extends ListViewAdapter<MemberPayModel> {
    private int index;

    public PaymentAdapter(ArrayList<MemberPayModel> mlist, Activity mContext) {
        super(mlist, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and does not reuse convertView, so each row starts from
        // the layout defaults.
        View view = View.inflate(mContext, R.layout.tht_item_payment, null);
        MyViewHolder holder = new MyViewHolder(view);
        MemberPayModel model = mlist.get(position);
        holder.paymentName.setText(model.payment_name);
        holder.paymentName2.setText(model.payment_name);
        // Hides the divider on the first row only.
        if (position == 0)
            holder.line.setVisibility(View.GONE);
        else
            holder.line.setVisibility(View.VISIBLE);

        if (position == index)
            holder.check.setChecked(true);
        else
            holder.check.setChecked(false);
        //使用Picasso把图片显示出来
        if (model.payment_code.equals("alipay"))
            Picasso.with(mContext).load(R.drawable.ic_alipay).into(holder.img);
        else if (model.payment_code.equals("wxpay"))
            Picasso.with(mContext).load(R.drawable.ic_wx).into(holder.img);

        return view;
    }

    /**
     * Moves the check to the given position and redraws all rows, so only one box stays checked.
     */
    public void setChecked(int position) {
        index = position;
        notifyDataSetChanged();
    }

    public class MyViewHolder {
        @ViewInject(R.id.cb_payment)
        CheckBox check;
        @ViewInject(R.id.iv_icon)
        ImageView img;
        @ViewInject(R.id.payment_name)
        TextView paymentName;
        @ViewInject(R.id.payment_name_again)
        TextView paymentName2;
        @ViewInject(R.id.line)
        View line;

        public MyViewHolder(View v) {
            // xUtils fills the annotated fields from the row view by their resource ids.
            ViewUtils.inject(this, v);
        }
    }
}
