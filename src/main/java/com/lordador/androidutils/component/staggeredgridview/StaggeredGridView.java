/*
 * Lays out one child per adapter item in two equal columns, putting each item under the column
 * whose bottom is currently higher up, and scrolls the whole content with scrollTo. populate
 * rebuilds every child whenever the adapter is set or reports a change. onMeasure gives each child
 * the column width, and onLayout stacks the children and records mContentHeight, which maxScroll
 * and clampScroll use to bound every scroll. onInterceptTouchEvent, onTouchEvent and the delayed
 * long-press check share the touch fields. A drag scrolls directly, a release flings through
 * mScroller, and computeScroll steps the fling on each redraw.
 */
package com.lordador.androidutils.component.staggeredgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A vertically scrolling grid of two columns. Each adapter view goes under whichever column
 * is shorter at that point, with the item margin between items and between the columns. Taps
 * and long presses on an item report it to the listeners.
 */
public class StaggeredGridView extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(StaggeredGridView parent, View view, int position, long id);
	}

	private static final int COLUMNS = 2;

	private ListAdapter mAdapter;
	private int mItemMargin;
	/**
	 * Total height of the laid-out content, including padding and the trailing margin. onLayout
	 * sets it, so it is 0 before the first layout and maxScroll is 0 until then.
	 */
	private int mContentHeight;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongClickListener mOnItemLongClickListener;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMaxVelocity;
	private float mDownX, mDownY, mLastY;
	private boolean mDragging;
	private boolean mLongPressed;
	/**
	 * Index of the child under the finger at ACTION_DOWN. It is also the item's adapter position,
	 * since populate adds item i as child i. It is -1 when the press hit no item or the touch has
	 * ended.
	 */
	private int mTouchPosition = -1;

	/**
	 * Both a change and an invalidation rebuild every child from scratch rather than updating the
	 * existing views.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	/**
	 * Posted with the long-press timeout on ACTION_DOWN over an item, and removed on a drag, an up
	 * or a cancel. A consumed long press is recorded in mLongPressed, which stops the following
	 * ACTION_UP from also reporting a click.
	 */
	private final Runnable mLongPressCheck = new Runnable() {
		@Override
		public void run() {
			if (!mDragging && mTouchPosition >= 0 && mOnItemLongClickListener != null) {
				View child = getChildAt(mTouchPosition);
				mLongPressed = mOnItemLongClickListener.onItemLongClick(StaggeredGridView.this,
						child, mTouchPosition, mAdapter.getItemId(mTouchPosition));
				if (mLongPressed) {
					performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
				}
			}
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMaxVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
		setVerticalScrollBarEnabled(true);
	}

	public void setItemMargin(int margin) {
		mItemMargin = margin;
		requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Resets to the top before rebuilding, so the old scroll offset is not applied to the new
		// content.
		scrollTo(0, 0);
		populate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	/** One child per adapter item, child i being item i. */
	private void populate() {
		// Children are added with the in-layout variants, so the requestLayout and invalidate
		// below are what get the new children measured and drawn. Each view is requested with a
		// null convertView, so no view is reused.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Takes the width left after the padding and the gaps between columns and splits it evenly.
	 * For example, width 500, padding 10 on each side and margin 8 give (500-20-8)/2 = 236.
	 * Integer division can leave a pixel unused, and a negative result becomes 0.
	 */
	private int columnWidth(int width) {
		int w = width - getPaddingLeft() - getPaddingRight() - mItemMargin * (COLUMNS - 1);
		return Math.max(0, w / COLUMNS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int colWidth = columnWidth(width);
		int widthSpec = MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A fixed layout height is applied exactly. MATCH_PARENT and WRAP_CONTENT are both
			// negative, so either lets the child choose its own height.
			int h = child.getLayoutParams().height;
			int heightSpec = h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, heightSpec);
		}
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int colWidth = columnWidth(r - l);
		int[] bottoms = new int[COLUMNS];
		for (int c = 0; c < COLUMNS; c++) {
			bottoms[c] = getPaddingTop();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Picks the column with the smallest bottom, and on a tie the lower index wins. So the
			// first item goes to column 0 and the second to column 1.
			int col = 0;
			for (int c = 1; c < COLUMNS; c++) {
				if (bottoms[c] < bottoms[col]) {
					col = c;
				}
			}
			int left = getPaddingLeft() + col * (colWidth + mItemMargin);
			// The margin is added above every item, including the first in each column, so content
			// starts one margin below the top padding.
			int top = bottoms[col] + mItemMargin;
			child.layout(left, top, left + colWidth, top + child.getMeasuredHeight());
			bottoms[col] = top + child.getMeasuredHeight();
		}
		int max = 0;
		for (int c = 0; c < COLUMNS; c++) {
			max = Math.max(max, bottoms[c]);
		}
		// Adds one more margin below the tallest column, matching the margin above each item.
		mContentHeight = max + mItemMargin + getPaddingBottom();
		// Re-clamps the current offset, since the content may have shrunk after a data change or a
		// resize.
		scrollTo(0, clampScroll(getScrollY()));
	}

	private int maxScroll() {
		// For example, content 1500 tall in a view 600 tall can scroll by 900, while content
		// shorter than the view gives 0.
		return Math.max(0, mContentHeight - getHeight());
	}

	private int clampScroll(int y) {
		return Math.max(0, Math.min(y, maxScroll()));
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.max(mContentHeight, getHeight());
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while a fling started in onTouchEvent is running. Each
		// step posts another redraw, which calls this method again until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, clampScroll(mScroller.getCurrY()));
			postInvalidate();
		}
	}

	/** The position of the item under a point given in this view's coordinates, or -1. */
	private int positionAt(float x, float y) {
		Rect rect = new Rect();
		// Children are laid out in content coordinates, so the touch point is shifted by the
		// scroll offset before the hit test.
		int sx = (int) x + getScrollX();
		int sy = (int) y + getScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(rect);
			if (rect.contains(sx, sy)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			// A down while a fling is still moving starts out as a drag. The grid then takes the
			// gesture, and the finger stops the fling instead of tapping an item.
			mDragging = !mScroller.isFinished();
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical movement past the touch slop makes the grid intercept; until then the
			// events go to the children.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				mLastY = ev.getY();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			mLongPressed = false;
			mScroller.abortAnimation();
			mTouchPosition = positionAt(ev.getX(), ev.getY());
			if (mTouchPosition >= 0) {
				postDelayed(mLongPressCheck, ViewConfiguration.getLongPressTimeout());
			}
			// Always consumes the down, so the rest of the gesture is delivered here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement past the slop on either axis counts as a drag and cancels the long press,
			// but only vertical movement scrolls.
			if (!mDragging && (Math.abs(ev.getY() - mDownY) > mTouchSlop
					|| Math.abs(ev.getX() - mDownX) > mTouchSlop)) {
				mDragging = true;
				removeCallbacks(mLongPressCheck);
			}
			if (mDragging) {
				// Moving the finger up (smaller y) increases scrollY. For example, lastY 300 and y
				// 280 scroll 20 further down.
				scrollTo(0, clampScroll(getScrollY() + (int) (mLastY - ev.getY())));
				mLastY = ev.getY();
				awakenScrollBars();
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPressCheck);
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
				int vy = (int) mVelocityTracker.getYVelocity();
				// The velocity is negated because a downward finger movement must scroll toward
				// the top. The fling is bounded to 0 through maxScroll.
				mScroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, maxScroll());
				postInvalidate();
			} else if (!mLongPressed && mTouchPosition >= 0
					&& mTouchPosition == positionAt(ev.getX(), ev.getY())
					&& mOnItemClickListener != null) {
				// A click fires only when the finger is lifted over the same item it went down on
				// and no long press consumed the touch.
				View child = getChildAt(mTouchPosition);
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				mOnItemClickListener.onItemClick(this, child, mTouchPosition,
						mAdapter.getItemId(mTouchPosition));
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressCheck);
			endTouch();
			return true;
		}
		return true;
	}

	/**
	 * Resets the per-gesture state and returns the velocity tracker for reuse. onTouchEvent
	 * obtains a new tracker on the next event.
	 */
	private void endTouch() {
		mDragging = false;
		mTouchPosition = -1;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
