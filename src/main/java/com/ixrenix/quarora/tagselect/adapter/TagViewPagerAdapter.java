/*
 * Feeds a ViewPager from a fixed list of fragments that the caller builds, one page per entry,
 * through the state-saving fragment pager adapter. A null list acts as an empty pager, with zero
 * pages and a null item.
 */
package com.ixrenix.quarora.tagselect.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrenix.quarora.tagselect.bean.TagSelectNode;
import com.ixrenix.quarora.tagselect.fragment.ViewPagerFragment;

import java.util.List;

public class TagViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<ViewPagerFragment> fragmentList;
    private List<TagSelectNode> tagNodes;

    public TagViewPagerAdapter(FragmentManager fm, List<ViewPagerFragment> fragments, List<TagSelectNode> tagSelectNodeList) {
        super(fm);
        this.fragmentList = fragments;
        this.tagNodes = tagSelectNodeList;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragmentList != null) {
            // The position is used directly as the list index, so it must lie between 0 and
            // getCount() minus one.
            return fragmentList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (fragmentList != null) {
            return fragmentList.size();
        }
        return 0;
    }
}
