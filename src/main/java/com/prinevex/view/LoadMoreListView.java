/*
 * A ListView that asks its listener for more rows each time scrolling stops with the last data row
 * on screen, and shows a progress footer while it waits. On a scroll stop the scroll listener sets
 * loading and records the adapter's row count. The data-set observer is moved to whichever adapter
 * is set; it clears loading and compares the new count with the recorded one to decide whether to
 * show the no-more text. A new touch scroll also clears loading, so a request that never changes
 * the data does not block later loads.
 */
package com.prinevex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calroVo.R;

/**
 * 上拉加载更多的ListView：滑动停在最后一行时回调onLoadMore，加载期间底部显示load_more_footer。
 * 列表数据变化（adapter.notifyDataSetChanged）即表示本次加载结束；没有新增行时底部提示没有更多。
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 加载更多监听
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private View footer;
	private View progressBar;
	private View noMoreText;
	private ListAdapter mAdapter;
	private boolean loading = false;// 是否正在加载
	private int countBeforeLoad;// 开始加载时的行数

	/**
	 * A change and an invalidation both end the current load. They also fire for changes not
	 * caused by a load; then loading is false, so the no-more text stays hidden.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			loadFinished();
		}

		@Override
		public void onInvalidated() {
			loadFinished();
		}
	};

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		progressBar = footer.findViewById(R.id.load_more_progressBar);
		noMoreText = footer.findViewById(R.id.no_more_textView);
		progressBar.setVisibility(View.GONE);
		noMoreText.setVisibility(View.GONE);
		// 底部不可点击，点击它时getItemAtPosition得到null
		addFooterView(footer, null, false);
		// The view registers itself as its own scroll listener, so another setOnScrollListener
		// call would replace it and stop loads from starting.
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves to the new adapter, so changes in the old adapter no longer end
		// loads.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(observer);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 每次滑动停下且最后一行可见时加载一次
		if (scrollState == SCROLL_STATE_IDLE && !loading && mOnLoadMoreListener != null
				&& getLastVisiblePosition() >= getCount() - getFooterViewsCount() - 1) {
			loading = true;
			// The count comes from the adapter given to setAdapter, not the list's footer-wrapping
			// adapter, so the footer is not counted.
			countBeforeLoad = mAdapter == null ? 0 : mAdapter.getCount();
			noMoreText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// 新的一次滑动可以再次加载（例如上次请求失败，列表没有变化）
			loading = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void loadFinished() {
		progressBar.setVisibility(View.GONE);
		// No-more shows only when a load was running and the adapter has no more rows than at its
		// start, e.g. 20 before and 20 after.
		boolean noMore = loading && mAdapter != null && mAdapter.getCount() <= countBeforeLoad;
		noMoreText.setVisibility(noMore ? View.VISIBLE : View.GONE);
		loading = false;
	}

}
