/*
 * Touch handling in dispatchTouchEvent tracks a downward drag that begins while the list is at its
 * top, grows the header with it and calls refresh when the finger lifts past the threshold.
 * Load-more starts from a tap on the footer or from onScrollStateChanged when scrolling stops with
 * the footer in view. mRefreshing and mLoading are set when a listener is called and cleared only
 * by onRefreshComplete and onLoadMoreComplete, so the owner must call those when its work ends.
 * Load-more is refused while a refresh runs.
 */
package com.torrato.localo2o.widgets.PullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a pull-down-to-refresh header (always row 0, so data rows start at position 1) and
 * a load-more footer that works when the list is scrolled to its end or the footer is tapped.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Compared with mPull, which is half the finger distance, so the finger has to move more than
     * 160 px down.
     */
    private static final int PULL_TO_REFRESH = 80;

    private final TextView mHeader;
    private final TextView mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadListener;
    /**
     * setCanLoadMore also hides the footer; setCanRefresh leaves the header alone.
     */
    private boolean mCanRefresh = true, mCanLoadMore = true;
    private boolean mRefreshing, mLoading;
    /**
     * -1 means no drag start has been recorded for the current gesture.
     */
    private float mDownY = -1;
    /**
     * Pull from the last move event; the up event reads it to decide whether to refresh.
     */
    private int mPull;

    public CustomListView(Context context) {
        this(context, null);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = newRow(context);
        mHeader.setVisibility(GONE);
        // the list lays out a hidden header at full height, so it sits in a box that can shrink to nothing
        FrameLayout headerBox = new FrameLayout(context);
        headerBox.addView(mHeader);
        addHeaderView(headerBox, null, false);
        mFooter = newRow(context);
        mFooter.setText("点击加载更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Added as not selectable, so a tap reaches only the footer's own click listener, not the
        // list's item listener.
        addFooterView(mFooter, null, false);
        setOnScrollListener(this);
    }

    private static TextView newRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        // 40 dp in pixels, e.g. 80 px at density 2.
        row.setMinHeight((int) (40 * context.getResources().getDisplayMetrics().density));
        return row;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mLoadListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        mFooter.setVisibility(canLoadMore ? VISIBLE : GONE);
    }

    private void refresh() {
        if (mRefreshListener == null || !mCanRefresh || mRefreshing) {
            return;
        }
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
        mHeader.setText("正在刷新...");
        mRefreshListener.onRefresh();
    }

    /**
     * Without this call mRefreshing stays true, which blocks further refreshes and every
     * load-more.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    public void onLoadMoreComplete() {
        mLoading = false;
        mFooter.setText("点击加载更多");
    }

    private void loadMore() {
        if (mLoadListener == null || !mCanLoadMore || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        mFooter.setText("正在加载...");
        mLoadListener.onLoadMore();
    }

    /**
     * The first row is shown from its top (the empty header counts as scrolled past).
     */
    private boolean atTop() {
        // Position 0 is the header box, so a first visible position of 1 with its top at 0 still
        // counts as the top; a top of -5 does not. No children (before the first layout) also
        // counts.
        return getChildCount() == 0 || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag only counts as a pull when it starts at the top; otherwise -1 marks no
                // start.
                mDownY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that starts mid-list and scrolls up to the top begins its pull from
                // this point.
                if (mDownY < 0 && atTop()) {
                    mDownY = ev.getY();
                }
                if (mDownY >= 0 && mCanRefresh && !mRefreshing && mRefreshListener != null) {
                    // The float difference is cut to int, then halved: a finger 201.5 px below its
                    // start gives 100, above 80, so the header says release and gets 50 px top
                    // padding.
                    mPull = (int) (ev.getY() - mDownY) / 2;
                    if (mPull > 0) {
                        mHeader.setVisibility(VISIBLE);
                        mHeader.setText(mPull > PULL_TO_REFRESH ? "松开刷新" : "下拉刷新");
                        mHeader.setPadding(0, mPull / 2, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHeader.setPadding(0, 0, 0, 0);
                // refresh() checks the listener and mCanRefresh again, so a long pull with refresh
                // off only hides the header here.
                if (mPull > PULL_TO_REFRESH && !mRefreshing) {
                    refresh();
                } else if (!mRefreshing) {
                    mHeader.setVisibility(GONE);
                }
                mDownY = -1;
                mPull = 0;
                break;
        }
        // Events still go to ListView, so the list scrolls as usual during a pull.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes header and footer, so this is the footer's position. A list that fits
        // on one screen is at the top too, so it doesn't load by itself; the footer tap still
        // works.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && !atTop()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
