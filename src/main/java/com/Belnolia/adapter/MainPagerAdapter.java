/*
 * Serves a fixed list of fragments to a ViewPager, one page per index, in list order. Only the
 * second constructor sets that list.
 */
package com.Belnolia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int index) {
        // The index is used as given, so it must be within the list.
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
