package com.lordador.myhelper.component.pullrefresh.internal;

import android.view.View;

/**
 * Simple Interface to allow the setting of SetEmptyView. Assists with
 * PullToRefreshListView.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls upto AdapterView.setEmptyView()
	 * 
	 * @param newEmptyView - Empty View to be used
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * Should call PullToRefreshBase.setEmptyView() which will then
	 * automatically call through to setEmptyView().
	 * 
	 * @param newEmptyView - Empty View to be used
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
