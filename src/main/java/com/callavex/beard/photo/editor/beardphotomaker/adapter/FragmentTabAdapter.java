/*
 * Pages through fragments with tab titles. addFragment appends to two lists in step, so index i
 * gives both the page and its title.
 */
package com.callavex.beard.photo.editor.beardphotomaker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        // With this behavior only the visible page reaches the resumed state, while other loaded
        // pages stay at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }


    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void addFragment(Fragment fragment, String str) {
        fragments.add(fragment);
        titles.add(str);
    }
}
