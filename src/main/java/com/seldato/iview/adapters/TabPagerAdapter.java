/*
 * Serves one fragment per TabHolder to a ViewPager, with the holder's title as the tab label. The
 * holders are copied into the adapter's own list, so later adds or removes on the caller's list do
 * not change the pages or the count.
 */
package com.seldato.iview.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seldato.iview.TabFragment;
import com.seldato.iview.structs.TabHolder;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<TabHolder> mTabHolders = new ArrayList<TabHolder>();

    public TabPagerAdapter(FragmentManager fm, List<TabHolder> tabHolders) {
        super(fm);
        mTabHolders.clear();
        mTabHolders.addAll(tabHolders);
    }

    @Override
    public TabFragment getItem(int position) {
        return mTabHolders.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabHolders.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabHolders.get(position).getTitle();
    }
}
