/*
 * Listens to its own scrolling: every scroll callback checks whether the last row is on screen.
 * The loading flag turns the many callbacks fired at the bottom into a single onLoadMore. The
 * owner must call onLoadMoreComplete when its load ends, whether it succeeds or fails, or no
 * further request is ever made.
 */
package com.bravira.barcelonatransfer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows once the list is scrolled to its last row, and
 * not again until onLoadMoreComplete() is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list whose rows all fit on screen has no end to scroll to.
        if (onLoadMoreListener != null && !loading && totalItemCount > visibleItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
