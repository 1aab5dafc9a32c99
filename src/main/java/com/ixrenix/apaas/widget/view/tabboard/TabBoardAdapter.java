/*
 * Serves a copied list of fragments by position. Titles are taken from TabFragment pages when the
 * adapter is built, and other pages get a blank title. setFragmentTitle can override a title
 * later. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the shown page resumed.
 */
package com.ixrenix.apaas.widget.view.tabboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tab board, each with its tab title.
 */
public class TabBoardAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles = new ArrayList<>();

    public TabBoardAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = new ArrayList<>(fragments);
        for (Fragment f : fragments) titles.add(f instanceof TabFragment ? ((TabFragment) f).getTitle() : "");
    }

    /**
     * Titles are padded with blanks so any position can be set: setting position 4 when there are
     * three titles adds two blanks first.
     */
    public void setFragmentTitle(String title, int position) {
        while (titles.size() <= position) titles.add("");
        titles.set(position, title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the stored titles shows a blank title.
        return position < titles.size() ? titles.get(position) : "";
    }
}
