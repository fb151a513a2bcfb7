/*
 * Draws one outlined dot per page of the bound ViewPager and fills the dot of mCurrentPage.
 * Binding with setViewPager installs this view as the pager's page change listener, so it tracks
 * the selected page itself and passes each scroll, selection and state event on to the listener
 * given by setOnPageChangeListener. setCurrentItem, and setViewPager with a position, need a bound
 * pager.
 */
package com.lordador.androidutils.component.jazzyviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot per page of the bound pager, the current page's dot filled. It listens to the pager
 * and passes every page event on to the listener set on it.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final float mRadius;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = Util.dpToPx(getResources(), 4);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.GRAY);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(Color.GRAY);
		mPaintStroke.setStrokeWidth(Util.dpToPx(getResources(), 1));
	}

	/**
	 * With no pager or no adapter there are zero pages, so only padding is measured and nothing is
	 * drawn.
	 */
	private int getPageCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager returns early and leaves the current page as it is.
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This takes the pager's single listener slot and replaces any listener set on the pager
		// directly; outside listeners are reached through mListener instead.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// mCurrentPage is set here as well as in onPageSelected, so the dot is updated without
		// waiting for that callback.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The width fits count dots of diameter 2r with one diameter between neighbours, plus one
		// pixel: 3 dots of r = 8 px need 48 + 32 + 1 = 81 px besides padding.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius * 2 + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Centres sit 4r apart, the same spacing onMeasure allows for, and the row is centred in
		// the content area.
		float gap = mRadius * 4;
		float total = (count - 1) * gap;
		float startX = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = startX + i * gap;
			// The outline radius is shrunk by half the stroke width so the stroke's outer edge
			// stays at mRadius; the filled dot of the current page covers it.
			canvas.drawCircle(cx, cy, mRadius - mPaintStroke.getStrokeWidth() / 2, mPaintStroke);
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, cy, mRadius, mPaintFill);
			}
		}
	}
}
