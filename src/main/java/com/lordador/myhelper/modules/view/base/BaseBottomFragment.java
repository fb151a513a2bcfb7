package com.lordador.myhelper.modules.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.pullrefresh.PullToRefreshListView;
import com.lordador.myhelper.global.SharedApplication;

/**
 * A page that lists rows: its view holds a pull-to-refresh list, and subclasses fill lvBase.
 */
public class BaseBottomFragment extends SherlockFragment {

	protected View view;
	protected PullToRefreshListView plListView;
	protected ListView lvBase;
	private DatabaseHelper databaseHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fm_base_list, container, false);
		plListView = (PullToRefreshListView) view.findViewById(R.id.lvBase);
		lvBase = plListView.getRefreshableView();
		return view;
	}

	/** Ends the list's loading state after a page of rows has come. */
	public void loadComplete() {
		plListView.onRefreshComplete();
	}

	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
		}
		return databaseHelper;
	}
}
