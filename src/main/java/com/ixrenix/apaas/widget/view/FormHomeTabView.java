/*
 * Shows a bottom-navigation style TabLayout whose tabs come from the fragment list held by a
 * FormViewPager. When bound through setupWithViewPager, it copies the pager's data into fragments,
 * gives each tab a HomeTabView with the fragment's title and icon, and keeps the custom views'
 * selected state and the pager page in step with tab selection. Its own measured width is recorded
 * so each HomeTabView can take an equal share of it.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class FormHomeTabView<T extends QuaroraBaseFragment> extends TabLayout implements FormViewBehavior<List<T>> {


    /**
     * Shared with the inner HomeTabView, which divides layoutWidth by its size; refresh replaces
     * its contents in place.
     */
    private List<T> fragments = new ArrayList<>();

    private static final int INVALID_WIDTH = -1;

    /**
     * Stays at INVALID_WIDTH until the first measure pass, and until then tabs measure normally.
     */
    private int layoutWidth = INVALID_WIDTH;



    public FormHomeTabView(Context context) {
        super(context);
        init(context);
    }

    public FormHomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context){

        // A height of 0 hides the selection indicator; selection is shown through HomeTabView's
        // selected state instead.
        setSelectedTabIndicatorHeight(0);
        setBackgroundColor(getResources().getColor(R.color.white));

    }

    /**
     * 一定要调用这个方法进行viewPager和tab的绑定
     */
    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        if (viewPager instanceof FormViewPager){
            // The pager's data is expected to carry the fragment list; the cast is unchecked.
            FormViewData data = ((FormViewPager) viewPager).getData();
            if (data!= null){
                refresh(data);
                // Tab i takes fragment i's title and icon, so the list needs at least as many
                // entries as there are tabs.
                for (int i = 0; i < getTabCount(); i++) {
                    TabLayout.Tab newTab = getTabAt(i);
                    HomeTabView customView = new HomeTabView(getContext());
                    customView.setValue(fragments.get(i).getTitle(),fragments.get(i).getIconRes(),newTab.isSelected());
                    newTab.setCustomView(customView);
                }
            }

        }

        addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps to the page without a scroll animation, and the super call is not made
                // here so the selection does not also trigger an animated change.
                viewPager.setCurrentItem(tab.getPosition(), false);
                setViewSelected(tab,true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                setViewSelected(tab,true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                setViewSelected(tab,false);
            }
        });

    }

    /**
     * Tabs without a HomeTabView custom view are ignored.
     */
    private void setViewSelected(TabLayout.Tab tab,boolean isSelected) {
        // Only applies when the tab's custom view is a HomeTabView.
        View view = tab.getCustomView();
        if (!(view instanceof FormHomeTabView.HomeTabView)) {
            return;
        }
        HomeTabView customView = (HomeTabView) view;
        customView.setSelected(isSelected);
    }

    @Override
    public FormViewData<List<T>> getData() {
        // Wraps the live list itself, so later refresh calls change what earlier callers hold.
        return new FormViewData<>(fragments);
    }

    @Override
    public void refresh(FormViewData<List<T>> data) {
        // The value must be non-null; the list is cleared then refilled, so an empty list leaves
        // no tabs to share width.
        List<T> newData = data.getValue();
        fragments.clear();
        fragments.addAll(newData);
    }

    @Override
    public void setReadonly(boolean readonly) {
        //no thing happen here
    }

    /**
     * 为了保证在平均分配的时候样式正常，需要按照测量后的宽度设置。所以在onMeasure方法中进行一次宽度的处理，
     * 将其保存到layoutWidth字段中
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the size part of the width spec, which is the width the parent offers.
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * An inner class, so its measuring reads the enclosing view's layoutWidth and fragments
     * directly.
     */
    public class HomeTabView extends LinearLayout{

        TextView tv_text;
        ImageView iv_icon;

        ImageView iv_notice;

        public HomeTabView(Context context) {
            super(context);
            // Inflates the tab layout into this view, which becomes the parent of its text, icon
            // and notice views.
            LayoutInflater.from(getContext()).inflate(R.layout.item_formview_hometab,this,true);
            tv_text = findViewById(R.id.hometab_tv);
            iv_icon = findViewById(R.id.hometab_icon);
            iv_notice = findViewById(R.id.hometab_notice);
        }

        public void setValue(String text, Drawable iconRes,boolean isSelected){
            // A null icon collapses the icon view with GONE, so the text takes its space.
            if (iconRes == null){
                iv_icon.setVisibility(GONE);
            }else{
                iv_icon.setVisibility(VISIBLE);
                iv_icon.setImageDrawable(iconRes);
            }
            tv_text.setText(text);
            setSelected(isSelected);
        }

        @Override
        public void setSelected(boolean selected) {
            // Passes selection to the text and icon so selector drawables and colors on them can
            // change.
            super.setSelected(selected);
            tv_text.setSelected(selected);
            iv_icon.setSelected(selected);
        }

        /**
         * 已测得宽度且有tab时，每个tab平分宽度，否则按照默认方式测量。
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (layoutWidth == INVALID_WIDTH || fragments.size() == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Integer division splits the width evenly; a width of 1080 with 4 fragments gives
                // each tab exactly 270, and any remainder is dropped.
                int tabWidth = layoutWidth / fragments.size();
                super.onMeasure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public ImageView getIvNotice() {
            return iv_notice;
        }
    }
}
