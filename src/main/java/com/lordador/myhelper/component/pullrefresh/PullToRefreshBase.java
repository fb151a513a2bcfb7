package com.lordador.myhelper.component.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordador.myhelper.component.pullrefresh.internal.EmptyViewMethodAccessor;

/**
 * Wraps a list view: the list (with its empty view) fills the middle, and a "loading" footer
 * shows while the rows after the last visible one are being loaded. The owner pages on
 * OnLastItemVisibleListener and calls onRefreshComplete when the rows are in.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements
		AbsListView.OnScrollListener {

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private TextView mFooterLoading;
	private View mEmptyView;

	private boolean mPullToRefreshEnabled = true;
	private boolean mListLoadMore = true;
	private boolean mLastItemVisible = false;
	/**
	 * Starts at -1, so the first time the end of the list is reached always counts as new.
	 */
	private int mLastTotal = -1;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setOnScrollListener(this);
		// The wrapper stacks the list and the empty view in the same space.
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the list all the height the footer leaves free.
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		mFooterLoading = new TextView(context);
		mFooterLoading.setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mFooterLoading.setPadding(pad, pad, pad, pad);
		mFooterLoading.setText("加载中…");
		// Hidden but keeping its place, so showing it redraws the footer without laying out the
		// list again while the owner's loading task changes the list's rows.
		mFooterLoading.setVisibility(View.INVISIBLE);
		addView(mFooterLoading, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Builds the wrapped list; the id of the layout's attributes stays on this wrapper. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Turning it off keeps the list as a plain list (every caller does so). */
	public void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	/** Whether the loading footer shows while the next rows are loaded. */
	public void setmListLoadMore(boolean listLoadMore) {
		mListLoadMore = listLoadMore;
		if (!listLoadMore) {
			// GONE frees the footer's space entirely. Nothing makes it visible again while the
			// flag stays false.
			mFooterLoading.setVisibility(View.GONE);
		}
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/**
	 * Loading is over: the footer goes. The listener is called again when the end of the list
	 * comes into view anew or rows were added there, not for a list that stays as it was.
	 */
	public void onRefreshComplete() {
		if (mListLoadMore) {
			mFooterLoading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The view is put over the list (taken from any parent it had) and shown while the list's
	 * adapter is empty.
	 */
	public final void setEmptyView(View newEmptyView) {
		// The old empty view is removed only when a different one replaces it.
		if (mEmptyView != null && mEmptyView != newEmptyView) {
			mRefreshableViewWrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			ViewGroup parent = (ViewGroup) newEmptyView.getParent();
			if (parent != mRefreshableViewWrapper) {
				if (parent != null) {
					parent.removeView(newEmptyView);
				}
				mRefreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		mEmptyView = newEmptyView;
		// The internal lists send their own setEmptyView back here. The internal method reaches
		// the platform one without looping.
		if (mRefreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			mRefreshableView.setEmptyView(newEmptyView);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Example: first 10, visible 5, total 15 means the last row is in view.
		boolean lastVisible = totalItemCount > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// Fires once per arrival at the end, and again if rows were added while the end stayed
		// visible. The footer shows only when there is a listener.
		if (lastVisible && (!mLastItemVisible || totalItemCount != mLastTotal)) {
			mLastItemVisible = true;
			mLastTotal = totalItemCount;
			if (mOnLastItemVisibleListener != null) {
				if (mListLoadMore) {
					mFooterLoading.setVisibility(View.VISIBLE);
				}
				mOnLastItemVisibleListener.onLastItemVisible();
			}
		} else if (!lastVisible) {
			// Leaving the end arms the listener for the next arrival.
			mLastItemVisible = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
