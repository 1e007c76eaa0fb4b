/*
 * Supplies a GridView with image paths and draws each one as a square cell, with a null entry
 * shown as an add-photo icon. The item list comes from IBaseAdapter. The DragGridBaseAdapter
 * methods let a dragging grid move an entry with reorderItems and blank out one cell with
 * setHideItem. Cell size is computed from the grid's measured width on first use and then cached
 * in width.
 */
package com.torrato.localo2o.widgets.imagespicker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.widgets.imagespicker.view.DragGridBaseAdapter;

import java.util.Collections;
import java.util.List;

@SuppressLint("NewApi")
public class DragAdapter extends IBaseAdapter<String> implements DragGridBaseAdapter {
    private LayoutInflater mInflater;
    private BitmapUtils mBitmapUtils;
    /**
     * Position drawn invisible during a drag; INVALID_POSITION hides nothing.
     */
    private int mHidePosition = AdapterView.INVALID_POSITION;
    private GridView mView;

    int mSpacing = 4;

    public DragAdapter(Context context, List<String> list, GridView v) {
        super(context);
        mView = v;
        mSpacing = (int) mContext.getResources().getDimension(R.dimen.grid_spacing);

        mBitmapUtils = new BitmapUtils(mContext);
        // Initial decode cap only; getView resets it to the cell width before each load.
        mBitmapUtils.configDefaultBitmapMaxSize(100, 100);

        addLists(list);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Cached cell side in pixels; stays at zero or below until the grid has been measured.
     */
    int width=0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String info = lists.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tht_widget_imagespick_item_grid_picker, null);
        }

        // Square cells: column width derived from the grid's width, padding and spacing
        if(width<=0){
            int w = mView.getWidth();
            int num = mView.getNumColumns();
            // Example: a 720 px grid with no padding, 4 columns and spacing 4 gives (720 - 12) / 4
            // = 177. On an unmeasured grid the result is zero or negative, so it is recomputed on
            // a later call.
            width = (w - mView.getPaddingLeft() - mView.getPaddingRight() - (mSpacing * (num - 1))) / num;
        }
        // Before measurement the view keeps whatever layout params it already has.
        if (width > 0) {
            AbsListView.LayoutParams ll = new AbsListView.LayoutParams(width, width, 1);
            convertView.setLayoutParams(ll);
        }
        // INVISIBLE rather than GONE, so the dragged item's cell still holds its slot.
        convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
        ImageView mImageView = (ImageView) convertView.findViewById(R.id.item_image);
        // A null path marks the add-photo cell.
        if (info == null) {
            mImageView.setImageResource(R.drawable.icon_add_photo);
        } else {
            mBitmapUtils.configDefaultBitmapMaxSize(width, width);
            mBitmapUtils.display(mImageView, info);
        }
        return convertView;
    }

    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Adjacent swaps carry the item step by step. Example: [A,B,C,D] moving 0 to 2 becomes
        // [B,A,C,D], then [B,C,A,D], and the other items each shift back one. No notification is
        // sent here.
        String temp = lists.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(lists, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(lists, i, i - 1);
            }
        }
        lists.set(newPosition, temp);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        // Redraws so that both the newly hidden cell and any previously hidden one update.
        notifyDataSetChanged();
    }

}
