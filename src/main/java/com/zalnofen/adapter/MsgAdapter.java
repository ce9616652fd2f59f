/*
 * Hands the ViewPager the fragment at each position from the list it was given and reports that
 * list's size as the page count; the list is held by reference.
 */
package com.zalnofen.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of OrderActivity's ViewPager: one fragment per order tab, in list order. */
public class MsgAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public MsgAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
