/*
 * Gives PullToRefreshBaseListFragment a plain PullToRefreshListView, created on the host activity,
 * as its pull-to-refresh list; inflater and saved state are ignored.
 */
package com.lordador.myhelper.component.pullrefresh.extras;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.lordador.myhelper.component.pullrefresh.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {
	
	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}

}
