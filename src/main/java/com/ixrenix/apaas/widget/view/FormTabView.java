/*
 * Tab strip for a FormViewPager that gives each tab a custom view with its title, a red, blue or
 * gray text color and a check icon. setupWithViewPager copies the pager's fragment list, builds
 * one ValidateTabView per tab and adds a listener that moves the pager and recolors tabs.
 * setValidateResult and setCheckCussessResult cast each tab's custom view, so they depend on
 * setupWithViewPager having built those views. onMeasure chooses scrolling, fixed or
 * proportionally stretched tabs from the widths of the previous measure pass.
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
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class FormTabView<T extends QuaroraBaseFragment> extends TabLayout implements FormViewBehavior<List<T>> {
    /**
     * Copy of the pager's fragment list, refilled by refresh; tab titles are read from it by
     * index.
     */
    private List<T> fragments =new ArrayList<T>();
    /**
     * Per-position validity, set by setValidateResult and read whenever a tab is recolored.
     */
    private SparseBooleanArray validateResult;
    /**
     * Per-position flags for the check icon; a position without an entry shows no icon.
     */
    private SparseBooleanArray checkCussessResult;

    public FormTabView(Context context) {
        super(context);
        init(context);
    }

    public FormTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    void init(Context context) {
        setTabMode(MODE_SCROLLABLE);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        // super has just rebuilt the tabs, so the old custom views are dropped before new ones are
        // made.
        childTabView.clear();

        // Custom views are built only when the pager is a FormViewPager with data.
        // fragments.get(i) assumes the list is at least as long as the tab count.
        if(viewPager instanceof FormViewPager){
            FormViewData<List<T>> data = ((FormViewPager)viewPager).getData();
            if(data!=null){
                refresh(data);
                for(int i=0;i<getTabCount();i++){
                    Tab tabAt = getTabAt(i);
                    ValidateTabView validateTabView = new ValidateTabView(getContext());
                    validateTabView.setTitle(fragments.get(i).getTitle());
                    tabAt.setCustomView(validateTabView);
                    childTabView.add(validateTabView);
                }
            }
        }

        // ViewPagerOnTabSelectedListener moves the pager to the chosen tab, and the overrides add
        // the color and check-icon updates. Each call to this method registers one more such
        // listener.
        addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(Tab tab) {
                super.onTabSelected(tab);
                if(tab.getCustomView()!=null){
                    ((ValidateTabView)tab.getCustomView()).setViewSelected(true, isTabValidate(tab.getPosition()));
                    setCheck(tab);
                }
            }
            @Override
            public void onTabReselected(Tab tab) {
                super.onTabReselected(tab);
                if(tab.getCustomView()!=null){
                    ((ValidateTabView)tab.getCustomView()).setViewSelected(true, isTabValidate(tab.getPosition()));
                    setCheck(tab);
                }
            }
            public void onTabUnselected(Tab tab) {
                super.onTabUnselected(tab);
                if(tab.getCustomView()!=null){
                    ((ValidateTabView)tab.getCustomView()).setViewSelected(false, isTabValidate(tab.getPosition()));
                    setCheck(tab);
                }
            }

            private void setCheck(Tab tab) {
                ((ValidateTabView)tab.getCustomView()).setCheckSuccess(checkCussessResult!=null&&checkCussessResult.get(tab.getPosition()));
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FormViewData<List<T>> getData() {
        return new FormViewData<>(this.fragments);
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public void refresh(FormViewData<List<T>> data) {
        List<T> value = data.getValue();
        fragments.clear();
        fragments.addAll(value);
    }

    public void setValidateResult(SparseBooleanArray validateResult) {
        this.validateResult = validateResult;
        // Recolors every tab: the selected one blue, the others gray, and any invalid one red
        // whatever its selection.
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            ((ValidateTabView)tab.getCustomView()).setViewSelected(i==getSelectedTabPosition(),isTabValidate(tab.getPosition()));
        }
    }

    private boolean isTabValidate(int position){
        // Only a position's own entry counts; a missing key reads as valid. With {0:true, 2:false},
        // positions 1 and 3 are valid and position 2 is not.
        return validateResult==null||validateResult.size()==0||validateResult.indexOfKey(position)<0?true:validateResult.get(position);
    }

    public void setCheckCussessResult(SparseBooleanArray checkCussessResult) {
        this.checkCussessResult = checkCussessResult;
        // A position missing from the array reads as false and hides that tab's icon; the array
        // itself must be non-null here.
        for (int i = 0; i < getTabCount(); i++) {
            ((ValidateTabView)getTabAt(i).getCustomView()).setCheckSuccess(checkCussessResult.get(i));
        }
        requestLayout();
    }

    public SparseBooleanArray getValidateResult() {
        return validateResult;
    }
    private List<ValidateTabView> childTabView = new ArrayList();
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child of a TabLayout is the strip holding one view per tab.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);

        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);

        if(tabStrip.getChildCount()==0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else{
            // A tab wider than the equal share marks the layout as uneven. Widths come from the
            // last measure pass, because super.onMeasure has not run yet.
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

            // With width 1000 and three tabs (share 333), widths 500+200+100=800 include one over
            // 333, so each is scaled by 1000/800 to 625, 250 and 125. Widths 300+300+200 have none
            // over the share, so MODE_FIXED gives equal widths. A total above 1000 switches to
            // scrolling, and an exact fit or all-zero widths changes nothing.
            if(measureTotalWidth>screenWidth){
                setTabMode(MODE_SCROLLABLE);
            }else if(measureTotalWidth==screenWidth || measureTotalWidth==0){//填充模式

            }else if(measureTotalWidth<screenWidth){//按比例布局
                if(fillMode==MODE_SCROLLABLE){
                    for(int index=0;index<origionWidth.size();index++){
                        // Integer division rounds each width down, so the scaled widths can sum to
                        // a few pixels under screenWidth.
                        int width = origionWidth.get(index)*screenWidth/measureTotalWidth;
                        View childView = tabStrip.getChildAt(index);
                        ViewGroup.LayoutParams tabLayoutParams = childView.getLayoutParams();
                        tabLayoutParams.width = width;
                        childView.setLayoutParams(tabLayoutParams);
                        // A ValidateTabView exists only for tabs built from FormViewPager data.
                        if(index<childTabView.size()){
                            childTabView.get(index).setLayoutParams(tabLayoutParams);
                        }
                    }
                }else{
                    setTabMode(MODE_FIXED);
                }
            }
            // Measuring after the adjustments lets this pass use the new mode and widths.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Custom tab content with a title and a check icon, inflated from item_formview_tab.
     */
    class ValidateTabView extends LinearLayout {

        TextView tv_title;
        ImageView img_check;
        public ValidateTabView(Context context) {
            super(context);

            LayoutInflater.from(getContext()).inflate(R.layout.item_formview_tab, this, true);
            tv_title = findViewById(R.id.tab_tv);
            img_check = findViewById(R.id.tab_img);
            // The theme's colorPrimary, or blue if the theme lacks it, becomes the strip's
            // indicator color, and each new tab view sets it again.
            int accentColor = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, Color.BLUE);
            FormTabView.this.setSelectedTabIndicatorColor(accentColor);
        }

        void setTitle(String title){
            tv_title.setText(title);
        }

        void setCheckSuccess(boolean isSuccess){
            img_check.setVisibility(isSuccess?VISIBLE:GONE);
            // GONE removes the icon's space, so layout is requested to remeasure the tab.
            requestLayout();
        }

        void setViewSelected(boolean isSelected, boolean validate){
            int red = getResources().getColor(R.color.red);
            int gray = getResources().getColor(R.color.gray_66);
            int blue = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary}).getColor(0, Color.BLUE);

            // Invalid takes precedence over selection, so a selected invalid tab stays red.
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
