/*
 * Shows a single list of AreaModel entries as a fragment overlay and reports the area that is
 * tapped. The root view starts hidden. bindDatas stores the list and builds the selection map,
 * highlighting the area from DatasStore.getSelectArea(). It then creates the adapter and swaps the
 * loading indicator for the list, so it needs onCreateView to have run. Each tap moves the
 * highlight, calls SelectTypeNodeListener with the tapped area and hides the panel.
 */
package com.torrato.localo2o.widgets.classeschoosefrm;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.WholeCityAdapter;
import com.torrato.localo2o.model.AreaModel;
import com.torrato.localo2o.sys.DatasStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WholeCityFrm extends Fragment {

	private ListView mFirstList;
	private LinearLayout mList;
	private RelativeLayout loadingIndcator1;
	private WholeCityAdapter wholeCityAdapter;
	// 数据源
	private ArrayList<AreaModel> typeList;
	// 整体布局
	private View rootView, mBackground;
	private Boolean isVisible = false;
	// 选择树节点监听
	private SelectTypeNodeListener sSelectTypeNodeListener;

	/** 定义选择树节点监听接口 */
	public interface SelectTypeNodeListener {
		void onSelectTypeNode(AreaModel node);
	}

	public void bindDatas( ArrayList<AreaModel> typeList) {
		this.typeList = typeList;
		initData();
		hideLoadingIndcator();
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

	private void hideLoadingIndcator() {
		loadingIndcator1.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tht_widget_wholecityfrm, null);
		rootView.setVisibility(View.GONE);
		initWidget();
		initEvent();
		return rootView;
	}

	private void initWidget() {
		loadingIndcator1 = (RelativeLayout) rootView.findViewById(R.id.LoadingIndicator1);
		mBackground = rootView.findViewById(R.id.background);
		mFirstList = (ListView) rootView.findViewById(R.id.listView1);
		mList = (LinearLayout) rootView.findViewById(R.id.ll_list);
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
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The previous row's entry is cleared before the new one is set, so tapping the
				// same row leaves it marked true; the adapter is then asked to redraw.
				mSelected.put(mLastPosition, false);
				mSelected.put( position, true);
				wholeCityAdapter.notifyDataSetChanged();
				mLastPosition = position;

				// The listener is called even when the tapped row was already selected.
				if (sSelectTypeNodeListener != null) {
					sSelectTypeNodeListener.onSelectTypeNode(typeList.get(position));
				}
				setVisible(false);
			}
		});
	}

	/**
	 * Selection state for each list index, which is given to WholeCityAdapter through its
	 * constructor; mLastPosition is the index last marked true.
	 */
	private Map<Integer, Boolean> mSelected;
	private int mLastPosition = 0;

    private void initData() {
		AreaModel area = DatasStore.getSelectArea();
		mSelected=new HashMap<Integer, Boolean>();
		mLastPosition = 0;
		for (int i = 0; i < typeList.size(); i++) {
			mSelected.put(i, false);
		}
		if(area != null) {
			for (int i = 0; i < typeList.size(); i++) {
				// Areas match by area_name, the first match wins, and setSelection scrolls the
				// list to that row.
				if(typeList.get(i).area_name.equals(area.area_name)) {
					mSelected.put(i, true);
					mLastPosition=i;
					initListView();
					mFirstList.setSelection(i);
					break;
				}
			}
			// mLastPosition is 0 both when nothing matched and when index 0 matched. Index 0 is
			// marked and the adapter is set again.
			if(mLastPosition == 0) {
				mSelected.put( 0, true);
				// When the match is at index 0, initListView runs twice, and the second call
				// replaces the adapter built in the loop.
				initListView();
			}
		} else {
			// With no stored area, the first entry is highlighted.
			mSelected.put( 0, true);
			initListView();
		}
    }

	private void initListView() {
		// Each call builds a new adapter from the current typeList and mSelected and sets it on
		// the list.
		wholeCityAdapter = new WholeCityAdapter(typeList, getActivity(), mSelected);
		mFirstList.setAdapter(wholeCityAdapter);
	}

}
