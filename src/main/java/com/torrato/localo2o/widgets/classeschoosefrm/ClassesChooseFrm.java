/*
 * Shows a two-level category picker as a fragment overlay, with top-level GoodsClassModel entries
 * on the left and the chosen entry's children on the right. The root view starts hidden. Callers
 * first pass the data with bindDatas, which rebuilds the selection map, and then call bindModel.
 * bindModel highlights the entry that matches a given class, builds both adapters and hides the
 * loading indicator, so it needs bindDatas to have run first. Picking a leaf, which is either a
 * child row or a top-level entry with no children, reports it through SelectTypeNodeListener and
 * hides the view. Tapping the background also hides it.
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
import com.torrato.localo2o.adapter.ClassesChooseAdapter;
import com.torrato.localo2o.adapter.ClassesChooseAdapter_Second;
import com.torrato.localo2o.model.GoodsClassModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClassesChooseFrm extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mFirstList, mSecondtList;
	private LinearLayout mList, mBackground;
	private RelativeLayout loadingIndcator1;

	// 数据源
	private ArrayList<GoodsClassModel> typeList;
	private ClassesChooseAdapter mFirstAdapter;
	// 二级分类的Item 存储对象列表
	private ArrayList<GoodsClassModel> mChilds;

	/**
	 * Index of the top-level row last marked true in mSelected; each click clears this index
	 * before it marks the new row.
	 */
	private int mLastSelected;
	private GoodsClassModel selectedModel;
	// Map集合，用来存放当前listview一级列表条目的选择状态
	private Map<Integer, Boolean> mSelected;
	// 整体布局
	private View rootView;
	private Boolean isVisible = false;
	// 选择树节点监听
	private SelectTypeNodeListener sSelectTypeNodeListener;

	/** 定义选择树节点监听接口 */
	public interface SelectTypeNodeListener {
		void onSelectTypeNode(GoodsClassModel node);
	}

	public void bindDatas( ArrayList<GoodsClassModel> typeList) {
		this.typeList = typeList;
		initData();
	}
	public void bindModel(GoodsClassModel selectedModel) {
		this.selectedModel=selectedModel;
		confListView(selectedModel);
		hideLoadingIndcator();
	}

	public void setOnSelectNodeListener(SelectTypeNodeListener selectTypeNodeListener) {
		sSelectTypeNodeListener = selectTypeNodeListener;
	}

	public Boolean getVisible() {
		return isVisible;
	}

	public void setVisible(Boolean visible) {
		// rootView is assigned only in onCreateView, so this needs the view to have been created.
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
		}else {
			rootView.setVisibility(View.GONE);
		}
		isVisible = visible;
	}

	public void hideLoadingIndcator() {
		loadingIndcator1.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}
	public void showLoadingIndcator() {
		loadingIndcator1.setVisibility(View.VISIBLE);
		mList.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tht_widget_classeschoosefrm, null);
		rootView.setVisibility(View.GONE);
		initWidget();
		initEvent();
		return rootView;
	}

	private void initWidget() {
		loadingIndcator1 = (RelativeLayout) rootView.findViewById(R.id.LoadingIndicator1);
		mBackground = (LinearLayout) rootView.findViewById(R.id.background);
		mFirstList = (ListView) rootView.findViewById(R.id.listView1);
		mSecondtList = (ListView) rootView.findViewById(R.id.listView2);
		mList = (LinearLayout) rootView.findViewById(R.id.ll_list);
	}

	private void initEvent() {
		mBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisible(false);
			}
		});
	}

    private void initData() {
        // Every top-level index starts unselected, and mLastSelected is reset to 0 before
        // bindModel searches for a match.
        mSelected=new HashMap<Integer, Boolean>();
        mLastSelected = 0;
        for (int i = 0; i < typeList.size(); i++) {
            mSelected.put(i, false);
        }
    }

	private void confListView(GoodsClassModel selectedModel) {
		if(selectedModel != null) {
			search:
			for (int i = 0; i < typeList.size(); i++) {
				// A class matches by gc_name, first against the top-level name, then against that
				// entry's children; the first match ends the search.
				if(typeList.get(i).gc_name.equals(selectedModel.gc_name)) {
					mLastSelected = i;
					mSelected.put(i, true);
					initListView(i);
					break;
				} else {
					ArrayList<GoodsClassModel> childs = typeList.get(i).childs;
					if(childs != null) {
						for (GoodsClassModel gcm: childs) {
							if(gcm.gc_name.equals(selectedModel.gc_name)) {
								mLastSelected = i;
								mSelected.put(i, true);
								initListView(i);
								break search;
							}
						}
					}
				}
			}
			// mLastSelected is still 0 when nothing matched and also when index 0 matched; in both
			// cases index 0 is marked and the lists are built.
			if(mLastSelected == 0) {
				mSelected.put(0, true);
				initListView(0);
			}
		} else {
			mSelected.put(0, true);
			initListView(0);
		}
	}

	private void initListView(int i) {
		mChilds =typeList.get(i).childs;

		// The first-level adapter receives mSelected; onItemClick later changes that map and calls
		// notifyDataSetChanged on this adapter.
		mFirstAdapter = new ClassesChooseAdapter(typeList, mSelected, getActivity());
		mFirstList.setAdapter(mFirstAdapter);
		// For index 0 the right list is built from a null list; any other index shows that entry's
		// children.
		if(i== 0) {
			mSecondtList.setAdapter(new ClassesChooseAdapter_Second(null, getActivity()));
		} else {
			mSecondtList.setAdapter(new ClassesChooseAdapter_Second(typeList.get(i).childs, getActivity()));
		}
		// This scrolls the left list so that the matched entry is in view.
		mFirstList.setSelection(i);
		mFirstList.setOnItemClickListener(this);
		mSecondtList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// One listener serves both lists, and the id of the clicked ListView tells them apart.
		switch (parent.getId()) {
		case R.id.listView1:
            // A top-level entry with children only swaps the right list and moves the highlight;
            // the panel stays open until a child is picked.
            mChilds=typeList.get(position).childs;
			if(mChilds != null) {
				mSecondtList.setAdapter(new ClassesChooseAdapter_Second(mChilds, getActivity()));
				// 每次点击Item都更新mSelected集合中各个Item的选中状态，选中为true，没选中为false
				mSelected.put(mLastSelected, false);
				mSelected.put(position, true);

				// 更新一级列表的ListView中的条目为最近点击的
				mFirstAdapter.notifyDataSetChanged();
				// 将当前列表条目的position记录为mLastSelcted
				mLastSelected = position;
			} else {
				// 一级分类没有子分类时直接回调
				if(sSelectTypeNodeListener != null) {
					sSelectTypeNodeListener.onSelectTypeNode(typeList.get(position));
				}
				// 每次点击Item都更新mSelected集合中各个Item的选中状态，选中为true，没选中为false
				mSelected.put(mLastSelected, false);
				mSelected.put(position, true);

				// 更新一级列表的ListView中的条目为最近点击的
				mFirstAdapter.notifyDataSetChanged();
				mSecondtList.setAdapter(new ClassesChooseAdapter_Second(null, getActivity()));
				// 将当前列表条目的position记录为mLastSelcted
				mLastSelected = position;
				setVisible(false);
			}
			break;
		case R.id.listView2:
			if(sSelectTypeNodeListener != null) {
				// mChilds holds the children of the top-level entry last clicked with children, or
				// of the entry chosen in initListView, and position indexes into that list.
				sSelectTypeNodeListener.onSelectTypeNode(mChilds.get(position));
			}
			setVisible(false);
			break;
		}
	}


}
