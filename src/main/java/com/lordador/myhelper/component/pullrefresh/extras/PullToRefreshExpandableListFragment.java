/*
 * Supplies PullToRefreshBaseListFragment with a new PullToRefreshExpandableListView built on the
 * host activity; the inflater and saved state passed to the factory method go unused.
 */
package com.lordador.myhelper.component.pullrefresh.extras;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.lordador.myhelper.component.pullrefresh.PullToRefreshExpandableListView;

public class PullToRefreshExpandableListFragment extends
		PullToRefreshBaseListFragment<PullToRefreshExpandableListView> {

	@Override
	protected PullToRefreshExpandableListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshExpandableListView(getActivity());
	}

}
