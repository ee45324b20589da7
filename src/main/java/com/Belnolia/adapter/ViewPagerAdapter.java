/*
 * Feeds a ViewPager from a fixed array of prebuilt views. A page's view is attached to the
 * container when the pager asks for it and detached when it is destroyed, and the view itself
 * serves as the page key.
 */
package com.Belnolia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滑动翻页视图适配器
 */
public class ViewPagerAdapter extends PagerAdapter{
    private View[] pages;

    public ViewPagerAdapter(View[] pages) {
        this.pages = pages;
    }
    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages[position]);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
