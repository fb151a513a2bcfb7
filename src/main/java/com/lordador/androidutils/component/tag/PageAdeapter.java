/*
 * Serves a fixed list of prebuilt views as pager pages, one view per page. The page object is the
 * view itself, which isViewFromObject checks by identity.
 */
package com.lordador.androidutils.component.tag;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lordador.androidutils.component.jazzyviewpager.JazzyViewPager;

import java.util.List;

/**
 * Pages the given views, one view per page.
 */
public class PageAdeapter extends PagerAdapter {

	private final List<View> pages;

	/** The pager the pages are shown in takes them through instantiateItem. */
	public PageAdeapter(List<View> pages, JazzyViewPager pager) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// A page may still be attached to another parent, and it is detached first because a view
		// can have only one parent. A page already in this container is left as it is.
		if (page.getParent() != container) {
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
