/*
 * Generic BaseAdapter that keeps its items in a protected list, which subclasses read directly.
 * Every mutator creates the list on demand, so calls made before any data is set still work.
 * getCount and getItem go through getList. None of the mutators call notifyDataSetChanged, so that
 * is left to the caller. Subclasses supply getView.
 */
package com.torrato.localo2o.widgets.imagespicker.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class IBaseAdapter<T> extends BaseAdapter {
	protected List<T> lists = null;
	protected Context mContext = null;

	public IBaseAdapter(Context context) {
		this.mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void clear() {
		if (lists == null) {
			lists = new ArrayList<T>();
		} else {
			lists.clear();
		}
	}

	public List<T> getList() {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		return lists;
	}

	/**
	 * Replaces the contents in place instead of swapping in the given list object.
	 */
	public void setLists(List<T> lists) {
		clear();
		addLists(lists);
	}

	public void addLists(List<T> list) {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		if (list != null) {
			lists.addAll(list);
		}
	}

	public void addLists(int location, List<T> list) {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		if (list != null) {
			lists.addAll(location, list);
		}
	}

	public void addItem(T t) {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		lists.add(t);
	}

	public void addItem(int location, T t) {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		lists.add(location, t);
	}

	/**
	 * An index past the end appends instead of throwing. Example: with size 3, index 2 inserts at
	 * 2 and index 5 appends.
	 */
	public void addItem(T t, int index) {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		if (lists.size() >= index + 1) {
			lists.add(index, t);
		} else {
			lists.add(t);
		}
	}

	public void remove(T t) {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		lists.remove(t);
	}

	public void remove(int index) {
		if (lists == null) {
			lists = new ArrayList<T>();
		}
		// Indexes at or beyond the size are ignored.
		if (lists.size() >= index + 1) {
			lists.remove(index);
		}
	}

	@Override
	public int getCount() {
		return getList().size();
	}

	@Override
	public T getItem(int position) {
		return getList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they change when items move.
		return position;
	}

}
