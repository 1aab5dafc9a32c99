/*
 * A tabbed container in which each item E becomes one TabFragment page in a FormViewPager, with a
 * TabLayout header linked to it. Tab, fragment and item share the same index. The constructor
 * inflates the layout, sizes the pager's offscreen limit to the item count and blocks horizontal
 * swiping. refreshView must then be called to build the fragments, attach the adapter, apply
 * hidden flags, select the starting tab and register the selection listener.
 */
package com.ixrenix.apaas.widget.view.tabboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 *  选项卡视图
 */
public class FormTabBoardView<E extends TabBoardDelegate> extends LinearLayout implements FormViewBehavior<List<E>> {


    FormViewPager viewPager;
    TabLayout tabLayout;
    TabBoardAdapter tabBoardAdapter;

    //选项卡集合
    List<E> items = new ArrayList<>();
    //分栏集合
    private ArrayList<TabFragment> fragmentList = new ArrayList<>();
    // 选中的tab，若为-1，则默认第一个可见的tab，一般用来主动触发跳转到某个分栏
    private int activeIndex = -1;

    /**
     * items is assigned before init, because init reads its size.
     */
    public FormTabBoardView(Context context, List<E> items, int activeIndex) {
        super(context);
        this.items = items;
        this.activeIndex = activeIndex;
        init(context);
    }

    /**
     * With this constructor items stays empty, so the offscreen limit is set from a count of zero.
     */
    public FormTabBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        //布局属性参数设置
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.layout_tabboard_view, this, true);

        try {
            viewPager = findViewById(R.id.tab_board_viewpager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        tabLayout = findViewById(R.id.tab_board_tablayout);
        tabLayout.setTabMode(TabLayout.MODE_AUTO);

        int qty = items.size();
        // Asks the pager to keep pages up to the item count away from the current one, so filled
        // tab content is not discarded when switching.
        viewPager.setOffscreenPageLimit(qty);
        viewPager.blockHorizontalScroll();

    }

    /**
     * The order matters: fragments must exist before the adapter, and tabs must exist before
     * hiding and selecting. Call this once; each call appends another set of fragments and
     * registers the listener again.
     */
    public void refreshView() {
        //初始化对应的Fragment
        initTabFragments();
        //tabs生成
        renderTabs(getContext());
        //设置未被打开时可见或隐藏
        traverseAndSetFragmentHidden();
        //初始化显示的分栏
        setCurTabSelect();

        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * The adapter is built only for an AppCompatActivity context. Otherwise no tabs exist, and the
     * getTabAt checks later skip hiding and selection.
     */
    private void renderTabs(Context ctx) {
        if (ctx == null) {
            return;
        }
        if (ctx instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) ctx;
            FragmentManager fm = appCompatActivity.getSupportFragmentManager();
            try {
                tabBoardAdapter = new TabBoardAdapter(fm, fragmentList);
                viewPager.setAdapter(tabBoardAdapter);

                // Automatic refresh is off, so tab titles do not follow adapter changes by
                // themselves; setTitle sets the tab text directly for that reason.
                tabLayout.setupWithViewPager(viewPager, false); //设置tab与viewpager联动显示
                tabLayout.setTabsFromPagerAdapter(tabBoardAdapter);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化fragmentList
     */
    private void initTabFragments() {
        // Fragment i is bound to item i and copies its hidden flag, title and delegate.
        int qty = items.size();
        for (int i = 0; i < qty; i++) {
            TabFragment tabFragment = com.ixrenix.apaas.widget.view.tabboard.TabFragment.newInstance(i);
            tabFragment.setHidden(items.get(i).isHidden());
            tabFragment.setTitle(items.get(i).getTitle());
            tabFragment.setDelegate(items.get(i));
            fragmentList.add(tabFragment);
        }
    }

    /**
     * 遍历初始化分栏可见性
     */
    private void traverseAndSetFragmentHidden() {
        // 根据分栏隐藏标识来初始化
        int qty = items.size();
        for (int i = 0; i < qty; i++) {
            // Positions that have no tab are skipped.
            if (tabLayout.getTabAt(i) != null) {
                setHidden(fragmentList.get(i).getHidden(), i);
            }
        }
    }

    /**
     * 手动跳转到指定分栏
     */
    public void setActiveIndex(int index) {
        // The index is used as given, even if that tab is hidden; if no tab exists there, nothing
        // is selected.
        this.activeIndex = index;
        setCurTabSelect();
    }

    /**
     * 默认选中第一个可见的tab
     */
    private void setCurTabSelect() {
        int toIndex = findFirstVisibleTabIndex();

        if (tabLayout.getTabAt(toIndex) != null) {
            viewPager.setCurrentItem(toIndex);
            tabLayout.getTabAt(toIndex).select();
        }

    }

    /**
     * 寻址第一个可见的tab
     */
    private int findFirstVisibleTabIndex() {
        // With hidden flags [true, false, true] and activeIndex -1 the result is 1. If every tab
        // is hidden, it stays 0.
        int toIndex = 0;

        if (activeIndex == -1) {
            // 找第一个可见的分栏
            int qty = items.size();
            for (int i = 0; i < qty; i++) {
                if (fragmentList.get(i).getHidden() == false) {
                    toIndex = i;
                    break;
                }
            }
        } else {
            toIndex = activeIndex;
        }

        return toIndex;
    }


    /**
     * Forwards the selected position to tabSelectListener. Because refreshView registers it after
     * the initial selection, that first selection is not reported.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (null != tabSelectListener){
                tabSelectListener.onSelect(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * 分段设置隐藏或显示
     */
    public void setHidden(boolean hidden, int position) {
        // Hides only the tab header. The page stays in the adapter, and position must refer to an
        // existing tab.
        if (hidden) {
            tabLayout.getTabAt(position).view.setVisibility(View.GONE);
        } else {
            tabLayout.getTabAt(position).view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 分段设置标题
     */
    public void setTitle(String title, int position) {
        // Updates both the adapter's title and the visible tab text.
        tabBoardAdapter.setFragmentTitle(title, position);
        tabBoardAdapter.notifyDataSetChanged();
        tabLayout.getTabAt(position).setText(title);
    }

    /**
     * 用于记录点击tab
     */
    public interface TabSelectListener {
        void onSelect(int position);
    }

    /**
     * 获取数据
     */
    @Override
    public FormViewData<List<E>> getData() {
        // Always returns null; this view provides no form data.
        return null;
    }

    /**
     * 设置可编辑状态为否
     */
    @Override
    public void setReadonly(boolean isReadonly) {
    }

    /**
     * 更新控件数据及显示
     */
    @Override
    public void refresh(FormViewData<List<E>> viewData) {
    }

    /**
     * 获取视图
     */
    @Override
    public View getView() {
        // The view itself is the form widget.
        return this;
    }

    /**
     * 设置分栏颜色
     */
    public void setColor(String color, int index) {

    }

    /**
     * Optional; when null, tab selections are not reported.
     */
    private TabSelectListener tabSelectListener;

    public void setTabSelectListener(TabSelectListener listener){
        this.tabSelectListener = listener;
    }
}
