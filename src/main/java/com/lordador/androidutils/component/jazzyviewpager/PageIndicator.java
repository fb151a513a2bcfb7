package com.lordador.androidutils.component.jazzyviewpager;

import android.support.v4.view.ViewPager;

/**
 * Page indicator bound to a ViewPager; it also listens to that pager's page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	/**
	 * Indicator code can forward page events to this listener rather than the caller registering
	 * one on the pager.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
