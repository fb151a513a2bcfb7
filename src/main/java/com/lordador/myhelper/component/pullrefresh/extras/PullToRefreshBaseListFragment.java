/*
 * Uses the pull-to-refresh widget that the subclass builds as the fragment's entire view. The
 * container is not passed on, so the subclass builds the view without attaching it.
 */
package com.lordador.myhelper.component.pullrefresh.extras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordador.myhelper.component.pullrefresh.PullToRefreshBase;

/**
 * A fragment whose whole view is the pull-to-refresh list that the subclass builds.
 */
public abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<?>> extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return onCreatePullToRefreshListView(inflater, savedInstanceState);
	}

	/**
	 * Called on each onCreateView, and must return a view that has no parent yet.
	 */
	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater,
			Bundle savedInstanceState);
}
