/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here:
 * told the outcome of an update check (0 update, 1 latest, 2 no wifi, 3 network error).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
