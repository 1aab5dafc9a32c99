/*
 * ViewPager whose pages are SendQueueBaseFragment instances supplied through refresh. The adapter
 * is created in the constructor only when the context is an AppCompatActivity, using its support
 * FragmentManager. The adapter shares fragmentList by reference, so refresh swaps the contents and
 * notifies it. Tab titles come from each fragment's getTitle.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class SendQueueViewPager extends ViewPager {
    public SendQueueViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            // Field initialisers run before this body, so fragmentList is already set even though
            // it is declared below.
            setAdapter(adapter = new FormViewPagerAdapter(fragmentManager, fragmentList));
        }
    }

    List<SendQueueBaseFragment> fragmentList = new ArrayList<>();
    FormViewPagerAdapter adapter;

    /**
     * Uses the adapter made in the constructor, so the pager must be inflated inside an
     * AppCompatActivity.
     */
    public void refresh(List<SendQueueBaseFragment> fragments) {
        fragmentList.clear();
        fragmentList.addAll(fragments);
        adapter.notifyDataSetChanged();
    }

    class FormViewPagerAdapter extends FragmentPagerAdapter {
        List<SendQueueBaseFragment> pageData;

        public FormViewPagerAdapter(FragmentManager fm, List<SendQueueBaseFragment> pageData) {
            super(fm);
            this.pageData = pageData;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageData.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return pageData.get(position);
        }

        @Override
        public int getCount() {
            return pageData.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the fragment object rather than its position, so a new fragment at an old
            // position does not match the old fragment cached under that id.
            return System.identityHashCode(pageData.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            int index = pageData.indexOf(object);
            // POSITION_NONE makes the pager drop a fragment that is no longer in the list after
            // notifyDataSetChanged. The default would keep it in place.
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
