/*
 * Shows a fixed list of six sort options as a fragment overlay and reports the index of the option
 * picked. The root view starts hidden and is toggled through setVisible. onCreateView fills the
 * option array before initWidget builds the adapter from it. A click on a different option moves
 * the highlight, calls SelectTypeNodeListener with that position and hides the panel.
 */
package com.torrato.localo2o.widgets.classeschoosefrm;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.SmartSortAdapter;

public class SmartSortFrm extends Fragment {

	private ListView mFirstList;
	// 数据源
	private String[] mSortList;
	// 整体布局
	private View rootView, mBackground;
	private Boolean isVisible = false;
	/**
	 * Adapter position of the highlighted option; it starts at 0, the first option.
	 */
	private int lastSelected=0;
	// 选择树节点监听
	private SelectTypeNodeListener sSelectTypeNodeListener;

	/** 定义选择树节点监听接口 */
	public interface SelectTypeNodeListener {
		void onSelectTypeNode(int position);
	}

	public void setOnSelectNodeListener(SelectTypeNodeListener selectTypeNodeListener) {
		sSelectTypeNodeListener = selectTypeNodeListener;
	}

	public Boolean getVisible() {
		return isVisible;
	}

	public void setVisible(Boolean visible) {
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
		}else {
			rootView.setVisibility(View.GONE);
		}
		isVisible = visible;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tht_widget_smart_sortfrm, null);
		rootView.setVisibility(View.GONE);
		initData();
		initWidget();
		initEvent();
		return rootView;
	}

	private void initData() {
		mSortList = new String[]{"智能排序", "距离最近", "好评优先", "最新发布", "价格最低", "价格最高"};
	}
	private void initWidget() {
		mBackground = rootView.findViewById(R.id.background);
		mFirstList = (ListView) rootView.findViewById(R.id.listView1);
		mFirstList.setAdapter(new SmartSortAdapter(getActivity(), android.R.layout.simple_list_item_1,mSortList));
	}

	private void initEvent() {
		mBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisible(false);
			}
		});
		mFirstList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the option that is already selected only hides the panel and sends no
				// callback, so a first tap on position 0 reports nothing.
				if(position != lastSelected) {
					// getChildAt counts visible rows, so the adapter position is offset by the
					// first visible one; a row scrolled out of view has no child.
					View last = parent.getChildAt(lastSelected - parent.getFirstVisiblePosition());
					// For example, with lastSelected 4 and first visible row 2, child 2 is
					// cleared. If the old row has scrolled out of view, getChildAt returns null
					// and only the new row is painted.
					if (last != null) {
						last.setBackgroundColor(Color.TRANSPARENT);
					}
					view.setBackgroundResource(R.color.blue_bg);
					lastSelected = position;
					//点击后 回调
					if(sSelectTypeNodeListener != null) {
						sSelectTypeNodeListener.onSelectTypeNode(position);
					}
				}
				setVisible(false);
			}
		});
	}
}
