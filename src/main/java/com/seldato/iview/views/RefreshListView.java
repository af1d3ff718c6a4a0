package com.seldato.iview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header row, pulled down past its full height and let go, asks for a refresh,
 * and whose footer row asks for more once the list is scrolled to its end. Header and footer are
 * not items, so they take no clicks; the caller's OnScrollListener still gets every event.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mRowHeight;
    private OnRefreshListener mOnRefreshListener;
    private OnScrollListener mOnScrollListener;
    private boolean mPullRefreshEnable;
    private boolean mPullLoadEnable;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mAtEnd;
    private float mDownY = -1;
    private float mPulled;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = (int) (48 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        super.setOnScrollListener(this);
        setHeader(0, null);
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        updateFooter();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setHeader(0, null);
    }

    public void onLoadMoreComplete() {
        mLoadingMore = false;
        updateFooter();
    }

    private void setHeader(int height, String text) {
        mHeader.setHeight(height);
        mHeader.setText(text);
    }

    private void updateFooter() {
        mFooter.setHeight(mPullLoadEnable ? mRowHeight : 0);
        mFooter.setText(!mPullLoadEnable ? null : mLoadingMore ? "正在加载…" : "上拉加载更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullRefreshEnable && !mRefreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The header follows half the finger's way down while the list is at its top.
                    mPulled = mDownY < 0 ? 0 : Math.max(0, (ev.getY() - mDownY) / 2);
                    setHeader((int) mPulled, mPulled >= mRowHeight ? "松开刷新" : "下拉刷新");
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && mPulled >= mRowHeight;
                    mDownY = -1;
                    mPulled = 0;
                    if (refresh) {
                        mRefreshing = true;
                        setHeader(mRowHeight, "正在刷新…");
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        setHeader(0, null);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // More is asked for when the footer comes into view, not again while it stays there.
        boolean atEnd = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        boolean reachedEnd = atEnd && !mAtEnd;
        mAtEnd = atEnd;
        if (reachedEnd && mPullLoadEnable && !mRefreshing && !mLoadingMore) {
            mLoadingMore = true;
            updateFooter();
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadMore();
            }
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
