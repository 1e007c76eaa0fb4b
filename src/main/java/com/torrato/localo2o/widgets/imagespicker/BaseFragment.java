/*
 * Base class for fragments built around one root view. setContentView(int) inflates the layout,
 * stores it, and then calls the subclass's initView, so findViewById calls inside initView already
 * search that root. setContentView(View) stores the view without calling initView. The context
 * helpers forward to the host activity, so they need the fragment to be attached.
 */
package com.torrato.localo2o.widgets.imagespicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
	/**
	 * findViewById dereferences this, so it throws until one of the setContentView overloads has
	 * run.
	 */
	private View rootView = null;

	protected View setContentView(View rootView) {
		this.rootView = rootView;
		return this.rootView;
	}

	protected View setContentView(int layout) {
		rootView = View.inflate(getContext(), layout, null);
		// Called after rootView is assigned so initView can look up child views.
		initView();
		return rootView;
	}

	protected abstract void initView();

	protected View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/**
	 * Return the Context this Fragment is currently associated with.
	 */
	protected Context getContext() {
		// getActivity() returns null while the fragment is detached, and the helpers below would
		// then throw.
		return getActivity();
	}

	/**
	 * Return the application Context of the associated activity.
	 */
	protected Context getApplicationContext() {
		return getContext().getApplicationContext();
	}

	protected ContentResolver getContentResolver() {
		return getContext().getContentResolver();
	}

	protected String getPackageName() {
		return getContext().getPackageName();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	protected void startManagingCursor(Cursor c) {
		getActivity().startManagingCursor(c);
	}

	public void setBack(boolean isOnClick) {
	}

	protected void onLeftOnClick(View v) {

	}

}
