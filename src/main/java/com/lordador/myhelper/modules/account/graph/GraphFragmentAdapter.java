/*
 * Supplies the two chart pages, the seven-day graph and the six-block graph, to a ViewPager, and
 * titles each page from CONTENT.
 */
package com.lordador.myhelper.modules.account.graph;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GraphFragmentAdapter extends FragmentPagerAdapter {
	/**
	 * The tab titles line up by index with the fragments built in createFragment, so the two must
	 * change together.
	 */
	protected static final String[] CONTENT = new String[] { "本周", "每月"};
    private int mCount = CONTENT.length;

    GraphFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    /**
     * Positions other than 0 and 1 return null. getCount caps the pages at CONTENT.length, which
     * keeps the requested positions at 0 and 1.
     */
    private Fragment createFragment(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new BarWeekFragment();
			break;
		case 1:
			fragment = new BarYearFragment();
			break;
		}
		return fragment;
	}

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }
}
