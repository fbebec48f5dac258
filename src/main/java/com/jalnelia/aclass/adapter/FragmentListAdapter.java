/*
 * Feeds a FragmentPagerAdapter from a list of BaseFragment, with page i being element i. A null
 * list becomes an empty one, giving zero pages, and a non-null list is kept by reference, not
 * copied.
 */
package com.jalnelia.aclass.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velnovio.framework.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        if (fragments == null) {
            this.fragments = new ArrayList<>();
        } else {
            this.fragments = fragments;
        }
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
