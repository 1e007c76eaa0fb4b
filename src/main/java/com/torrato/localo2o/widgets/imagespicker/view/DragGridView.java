/*
 * dispatchTouchEvent records each down point before the children see it, because the long-press
 * callback carries no coordinates. A long press calls startDrag, which snapshots the cell into a
 * bitmap and sets mDragPosition; from then on onTouchEvent takes every event, swaps items as the
 * finger crosses other cells, and clears the drag on up or cancel. dispatchDraw paints the
 * snapshot over the cells at the finger minus the grab offset.
 */
package com.torrato.localo2o.widgets.imagespicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose cells are reordered by long-press and drag. The adapter must implement
 * DragGridBaseAdapter: while a cell is dragged its place is hidden (setHideItem) and a copy of
 * it follows the finger; passing over another cell moves the item there (reorderItems). A null
 * item (the picker's add cell) is neither dragged nor dropped on.
 */
public class DragGridView extends GridView {
	/**
	 * INVALID_POSITION means no drag; any other value sends touches to the drag handling.
	 */
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	/**
	 * Where the finger held the cell when the drag began, so the copy keeps that point under the
	 * finger.
	 */
	private int mOffsetX, mOffsetY;
	private int mTouchX, mTouchY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchX = (int) ev.getX();
			mTouchY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean startDrag(View view, int position) {
		if (getAdapter().getItem(position) == null) {
			return false;
		}
		// Math.max(1, …) because createBitmap throws for a zero width or height.
		mDragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// Example: down at (150, 220) on a cell at (100, 200) gives an offset of (50, 20); a
		// finger later at (300, 400) draws the copy at (250, 380).
		mOffsetX = mTouchX - view.getLeft();
		mOffsetY = mTouchY - view.getTop();
		mDragPosition = position;
		// Keeps a scrolling parent from taking over the gesture while dragging.
		getParent().requestDisallowInterceptTouchEvent(true);
		((DragGridBaseAdapter) getAdapter()).setHideItem(position);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		mTouchX = (int) ev.getX();
		mTouchY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(mTouchX, mTouchY);
			// Only a real cell other than the dragged one, and not the null add cell, becomes a
			// target.
			if (position != INVALID_POSITION && position != mDragPosition
					&& getAdapter().getItem(position) != null) {
				DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
				// After moving, e.g. from 2 to 4, the dragged item sits at 4, so 4 is hidden and
				// becomes the drag position.
				adapter.reorderItems(mDragPosition, position);
				adapter.setHideItem(position);
				mDragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			mDragBitmap = null;
			((DragGridBaseAdapter) getAdapter()).setHideItem(INVALID_POSITION);
			break;
		}
		// Redraws on every event so the copy follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the copy lies above the cells.
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, null);
		}
	}
}
