package com.lordador.myhelper.modules.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.androidutils.component.staggeredgridview.StaggeredGridView;
import com.lordador.myhelper.R;
import com.lordador.myhelper.global.SharedApplication;

/**
 * A page that shows cells in a staggered grid; subclasses fill staggeredGridView.
 */
public class BaseLFragment extends SherlockFragment {

	protected View view;
	protected StaggeredGridView staggeredGridView;
	private DatabaseHelper databaseHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fm_base_grid, container, false);
		staggeredGridView = (StaggeredGridView) view.findViewById(R.id.staggeredGridView);
		return view;
	}

	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
		}
		return databaseHelper;
	}
}
