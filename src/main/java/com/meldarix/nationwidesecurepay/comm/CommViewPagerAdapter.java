/*
 * Shows a fixed list of already-built views as ViewPager pages, where each page object is the View
 * itself. instantiateItem adds the view for a position to the container, and destroyItem takes it
 * out again.
 */
package com.meldarix.nationwidesecurepay.comm;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

// 以View列表为页面的适配器
public class CommViewPagerAdapter extends PagerAdapter {
    private List<View> mViews;

    public CommViewPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v_view = mViews.get(position);
        container.addView(v_view);
        return v_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
