/*
 * Concrete listener with no hooks that does nothing but write the current time to
 * "g_user_input_time" on scroll state changes and on every scroll position update.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.widget.AbsListView;

import com.meldarix.zjcore.util.GlobalDataHelper;

public class ZJOnScrollListener implements AbsListView.OnScrollListener {

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
	}

	/**
	 * Each call overwrites the previous stamp, so the stored time follows the latest scroll
	 * update.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		GlobalDataHelper.getInstance().put(
				"g_user_input_time",
				System.currentTimeMillis());
	}

}
