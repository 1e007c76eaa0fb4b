/*
 * Splits a list of goods categories into ViewPager pages of pageSize grid cells, with a row of
 * dots in which only the current page's dot is enabled. bindDatas calls initData, which uses the
 * pager and the dot container, so it must come after onCreateView. Each rebind rebuilds the dots,
 * the cell views, the grids and the pager adapter. A tap maps the current page and grid position
 * back to an index in typeList and reports it through the listener. The last cell of the last page
 * reports onSelectLastTypeNode instead.
 */
package com.torrato.localo2o.uimain.tabhome.typefrm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.torrato.localo2o.R;
import com.torrato.localo2o.adapter.ListViewAdapter;
import com.torrato.localo2o.adapter.ViewPagerAdapter;
import com.torrato.localo2o.model.GoodsClassModel;

import java.util.ArrayList;

public class TypeFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private View mView;
    private LinearLayout mPointGroup;
    private ViewPager mViewPager;
    private ArrayList<ArrayList> mListCollection;
    private GridView mGridView;
    /**
     * Index of the dot that is now enabled, so the next page change can disable it.
     */
    private int previousEnabledPointPosition;
    private ArrayList<View> mViewList;
    private ArrayList<GoodsClassModel> typeList;
    // 每页显示个数
    private int pageSize = 8;
    // 页面总数
    private int mPageCount;

    /**
     * May be null. Taps are then ignored.
     */
    private SelectTypeNodeListener sSelectTypeNodeListener;

    /**
     * 绑定数据
     * 
     * @param typeList
     */
    public void bindDatas(ArrayList<GoodsClassModel> typeList) {
	this.typeList = typeList;
	initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	mView = inflater.inflate(R.layout.tht_tab_a_typefragment, null);
	mPointGroup = (LinearLayout) mView.findViewById(R.id.ll_typefragment_pointgroup);
	mViewPager = (ViewPager) mView.findViewById(R.id.vp_typefragment);
	mViewPager.setOnPageChangeListener(this);
	return mView;
    }

    /**
     * 设置点击监听事件
     * 
     * @param selectTypeNodeListener
     *            事件对象的引用
     */
    public void setOnSelectNodeListener(SelectTypeNodeListener selectTypeNodeListener) {
	sSelectTypeNodeListener = selectTypeNodeListener;
    }

    private void initData() {

	// Rounds up. Example: 17 items with pageSize 8 gives 17 % 8 = 1, so 17 / 8 + 1 = 3 pages. 16
	// items give 2 pages.
	mPageCount = (typeList.size() % pageSize == 0) ? typeList.size() / pageSize : typeList.size() / pageSize + 1;
	mListCollection = new ArrayList<ArrayList>();
	mViewList = new ArrayList<View>();
	// Clearing the old dots keeps a rebind from adding a second row.
	mPointGroup.removeAllViews();
	for (int i = 0; i < mPageCount; i++) {
	    // mListCollection添加第i个集合
	    // 添加ViewPager中各个导航条的原点
	    View v = new View(getActivity());
	    v.setBackgroundResource(R.drawable.topnews_point_bg);
	    // Each dot is 20×20 px. Every dot after the first gets a 15 px left gap.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);

	    if (i != 0) {
		params.leftMargin = 15;
	    }
	    v.setLayoutParams(params);
	    v.setEnabled(false);// 默认设置所有的控件都不可用
	    mPointGroup.addView(v);

	    ArrayList<View> mList = new ArrayList<View>();
	    mListCollection.add(mList);
	}
	// After rebinding, the first dot (if there is a page) is the enabled one, which matches the
	// pager's first page.
	previousEnabledPointPosition = 0;
	if (mPageCount > 0) {
	    mPointGroup.getChildAt(previousEnabledPointPosition).setEnabled(true);
	}
	int count = 0;
	// 按每页pageSize个依次分配到各页
	for (int i = 0; i < typeList.size(); i++) {
	    View mView = View.inflate(getActivity(), R.layout.tht_tab_a_typefragment_view, null);
	    TextView mTypeText = (TextView) mView.findViewById(R.id.tv_typefragment_text);
	    ImageView mTypeView = (ImageView) mView.findViewById(R.id.iv_typefragment_icon);
	    mTypeText.setText(typeList.get(i).gc_name);
	    new BitmapUtils(getActivity()).display(mTypeView, typeList.get(i).gc_pic);
	    // Fills pages in order. Example: 17 items go 8, 8 and 1, and count moves to the next page
	    // as soon as the current one holds pageSize cells.
	    if (mListCollection.get(count).size() < pageSize) {
		mListCollection.get(count).add(mView);
	    } else {
		count++;
		mListCollection.get(count).add(mView);
	    }
	}
	// 设置适配器
	for (int i = 0; i < mPageCount; i++) {
	    mGridView = (GridView) View.inflate(getActivity(), R.layout.tht_tab_a_typefragment_gridview, null);
	    final ArrayList mList = mListCollection.get(i);
	    // The adapter returns the prebuilt cell for each position and ignores convertView, so
	    // every cell keeps the text and image set above.
	    mGridView.setAdapter(new ListViewAdapter<View>(mList, null) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    return (View) mList.get(position);
		}
	    });
	    // Each listener keeps its own page's list, and uses that list's size to find the last
	    // cell.
	    mGridView.setOnItemClickListener(new MyOnItemClickListener(mListCollection.get(i)));
	    mViewList.add(mGridView);
	}
	mViewPager.setAdapter(new ViewPagerAdapter(mViewList));
    }

    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
	private ArrayList arrayList;

	public MyOnItemClickListener(ArrayList arrayList) {
	    this.arrayList = arrayList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    int currentPage = mViewPager.getCurrentItem();
	    // currentPage == mPageCount - 1 表示最后一页；
	    // arrayList.size() - 1 表示集合最后一位表当前页item的位置position
	    if (sSelectTypeNodeListener != null && currentPage == mPageCount - 1 && position == arrayList.size() - 1) {
		sSelectTypeNodeListener.onSelectLastTypeNode();
	    } else if (sSelectTypeNodeListener != null) {
		// The item's index in typeList is pageSize × page + position. Example: page 1, position 3
		// gives 8 × 1 + 3 = 11.
		sSelectTypeNodeListener.onSelectTypeNode(typeList.get(pageSize * currentPage + position));
	    }
	}
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

	// Moves the enabled state from the old dot to the dot of the selected page.
	mPointGroup.getChildAt(previousEnabledPointPosition).setEnabled(false);
	mPointGroup.getChildAt(position).setEnabled(true);
	previousEnabledPointPosition = position;

    }

    /**
     * 点击到最终的子标签的回调接口
     * 
     */
    public interface SelectTypeNodeListener {
	public void onSelectTypeNode(GoodsClassModel gcm);

	public void onSelectLastTypeNode();
    }

}
