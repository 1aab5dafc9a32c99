/*
 * Tab strip that labels each tab of a ViewPager with a title from a FormTabView2Callback and shows
 * per-tab validity through text color and a check icon. setupWithViewPager(viewPager, callback)
 * builds one ValidateTabView per tab and registers a listener that moves the pager and recolors
 * tabs. The result setters and the proportional branch of onMeasure read those custom views, so
 * that call must come first. onMeasure sizes tabs the same way FormTabView does.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class FormTabView2 extends TabLayout {
    /**
     * Per-position validity, read through isTabValidate whenever a tab is recolored.
     */
    private SparseBooleanArray validateResult;
    /**
     * Per-position check flags, stored by setCheckSussessResult.
     */
    private SparseBooleanArray checkSussessResult;
    public FormTabView2(Context context) {
        super(context);
        init(context);
    }

    public FormTabView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    void init(Context context) {
        setTabMode(MODE_SCROLLABLE);
    }
    /**
     * Kept from the last setupWithViewPager call, which is the only place titles are fetched from
     * it.
     */
    private FormTabView2Callback callback =null;
    public void setupWithViewPager(ViewPager viewPager, FormTabView2Callback callback){
        super.setupWithViewPager(viewPager);
        this.callback = callback;
        // The callback must return a title for every position from 0 to getTabCount()-1 of the
        // adapter just attached.
        childTabView.clear();
        for (int i=0; i<getTabCount(); i++){
            String value = callback.getTabViewItemTitle(i);
            TabLayout.Tab tabAt = getTabAt(i);
            ValidateTabView validateTabView = new ValidateTabView(getContext());
            validateTabView.setTitle(value);
            tabAt.setCustomView(validateTabView);
            childTabView.add(validateTabView);
        }

        // Moves the pager to the chosen tab and recolors that tab's title; each call to this
        // method adds another such listener.
        addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(Tab tab) {
                super.onTabSelected(tab);
                if(tab.getCustomView()!=null){
                    ((ValidateTabView)tab.getCustomView()).setViewSelected(true, isTabValidate(tab.getPosition()));
                }
            }
            @Override
            public void onTabReselected(Tab tab) {
                super.onTabReselected(tab);
                if(tab.getCustomView()!=null){
                    ((ValidateTabView)tab.getCustomView()).setViewSelected(true, isTabValidate(tab.getPosition()));
                }
            }
            public void onTabUnselected(Tab tab) {
                super.onTabUnselected(tab);
                if(tab.getCustomView()!=null){
                    ((ValidateTabView)tab.getCustomView()).setViewSelected(false, isTabValidate(tab.getPosition()));
                }
            }

            private void setCheck(Tab tab) {
                ((ValidateTabView)tab.getCustomView()).setCheckSuccess(checkSussessResult!=null&& checkSussessResult.get(tab.getPosition()));
            }
        });
    }
    public void setValidateResult(SparseBooleanArray validateResult) {
        this.validateResult = validateResult;
        // The selected tab turns blue and the others gray, while invalid ones turn red regardless
        // of selection.
        for (int i = 0; i < getTabCount(); i++) {
            TabLayout.Tab tab = getTabAt(i);
            ((ValidateTabView)tab.getCustomView()).setViewSelected(i==getSelectedTabPosition(),isTabValidate(tab.getPosition()));
        }
    }

    /**
     * Only a position's own entry counts; a missing key reads as valid. With {0:true, 2:false},
     * positions 1 and 3 are valid and position 2 (red) is not.
     */
    private boolean isTabValidate(int position){
        return validateResult==null||validateResult.size()==0||validateResult.indexOfKey(position)<0?true:validateResult.get(position);
    }

    public void setCheckSussessResult(SparseBooleanArray checkCussessResult) {
        this.checkSussessResult = checkCussessResult;
        // A missing position reads as false and hides that tab's icon; the array itself must be
        // non-null here.
        for (int i = 0; i < getTabCount(); i++) {
            ((ValidateTabView)getTabAt(i).getCustomView()).setCheckSuccess(checkCussessResult.get(i));
        }
        requestLayout();
    }

    /**
     * Shows the check icon on a single tab, leaving other tabs and checkSussessResult unchanged;
     * position must be a valid tab index.
     */
    public void setCheckSuccessResult(int position){
        ((ValidateTabView)getTabAt(position).getCustomView()).setCheckSuccess(true);
        requestLayout();
    }

    public SparseBooleanArray getValidateResult() {
        return validateResult;
    }
    /**
     * One custom view per tab, in tab order; cleared and rebuilt by setupWithViewPager.
     */
    private List<ValidateTabView> childTabView = new ArrayList();
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);

        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);

        if(tabStrip.getChildCount()==0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            // With width 1000 and tabs of 500, 200 and 100, the 500 exceeds the 333 share, so each
            // tab is scaled by 1000/800 to 625, 250 and 125. If no tab exceeds the share,
            // MODE_FIXED spreads them evenly.
            int avgWidth = screenWidth/tabStrip.getChildCount();

            List<Integer> origionWidth = new ArrayList<>();
            int fillMode = MODE_FIXED;
            int measureTotalWidth = 0;
            for(int i=0;i<tabStrip.getChildCount();i++){
                int childWidth = tabStrip.getChildAt(i).getMeasuredWidth();
                origionWidth.add(childWidth);
                if(childWidth>avgWidth){
                    fillMode = MODE_SCROLLABLE;
                }
                measureTotalWidth = measureTotalWidth+childWidth;
            }

            if(measureTotalWidth>screenWidth){
                setTabMode(MODE_SCROLLABLE);
            }else if(measureTotalWidth==screenWidth || measureTotalWidth==0){//填充模式

            }else if(measureTotalWidth<screenWidth){//按比例布局
                if(fillMode==MODE_SCROLLABLE){
                    for(int index=0;index<origionWidth.size();index++){
                        int width = origionWidth.get(index)*screenWidth/measureTotalWidth;
                        View childView = tabStrip.getChildAt(index);
                        ViewGroup.LayoutParams tabLayoutParams = childView.getLayoutParams();
                        tabLayoutParams.width = width;
                        childView.setLayoutParams(tabLayoutParams);
                        // childTabView is indexed by strip position, so this branch assumes a
                        // custom view was built for every tab.
                        childTabView.get(index).setLayoutParams(tabLayoutParams);
                    }
                }else{
                    setTabMode(MODE_FIXED);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    class ValidateTabView extends LinearLayout {

        TextView tv_title;
        ImageView img_check;
        /**
         * Also sets the strip's indicator to the theme's colorPrimary, falling back to blue.
         */
        public ValidateTabView(Context context) {
            super(context);

            LayoutInflater.from(getContext()).inflate(R.layout.item_formview_tab, this, true);
            tv_title = findViewById(R.id.tab_tv);
            img_check = findViewById(R.id.tab_img);
            int accentColor = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, Color.BLUE);
            FormTabView2.this.setSelectedTabIndicatorColor(accentColor);
        }

        void setTitle(String title){
            tv_title.setText(title);
        }

        void setCheckSuccess(boolean isSuccess){
            img_check.setVisibility(isSuccess?VISIBLE:GONE);
            // Requesting layout lets the tab shrink or grow as the icon disappears or appears.
            requestLayout();
        }

        void setViewSelected(boolean isSelected, boolean validate){
            int red = getResources().getColor(R.color.red);
            int gray = getResources().getColor(R.color.gray_66);
            int blue = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, Color.BLUE);

            // Red for an invalid tab takes precedence over blue for the selected one.
            if(!validate){
                tv_title.setTextColor(red);
            }else if(isSelected){
                tv_title.setTextColor(blue);
            }else{
                tv_title.setTextColor(gray);
            }
        }
    }

}
