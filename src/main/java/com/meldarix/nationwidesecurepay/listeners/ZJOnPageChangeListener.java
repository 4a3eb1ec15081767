/*
 * Forwards each page change callback unchanged to a matching abstract hook; unlike the other
 * listeners here, none of its methods write "g_user_input_time", so paging alone does not refresh
 * that timestamp.
 */
package com.meldarix.nationwidesecurepay.listeners;

import android.support.v4.view.ViewPager;

public abstract class ZJOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrollStateChanged(int state) {
		onZJPageScrollStateChanged(state);
	}

	public abstract void onZJPageScrollStateChanged(int state);

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		onZJPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public abstract void onZJPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	@Override
	public void onPageSelected(int position) {
		onZJPageSelected(position);
	}

	public abstract void onZJPageSelected(int position);

}
