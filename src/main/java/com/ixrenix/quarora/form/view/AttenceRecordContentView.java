/*
 * Shows attendance records in two swipeable pages, the user's own and subordinates', under a fixed
 * tab strip, with no-data and network-error layouts as alternatives. The constructor inflates the
 * layout, builds two AttenceRecordView pages with translated tab titles and wires them into a
 * ViewPager through an inner adapter that hands out those same held views. refresh then decides
 * from the two record groups which pages, tabs and placeholder stay visible, and pushes each group
 * into its page.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.Constant;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.ArrayList;
import java.util.List;

public class AttenceRecordContentView extends LinearLayout implements FormViewBehavior<AttenceEntity.AttenceContentBean> {




    private Context context;
    private TabLayout attenceTabView;
    private ViewPager attenceViewPager;
    private AttenceViewPagerAdapter pagerAdapter;
    /**
     * Pages held for the whole life of the view; the adapter indexes both this list and tabString,
     * so the two must keep the same length and order.
     */
    List<AttenceRecordView> containerView = new ArrayList<AttenceRecordView>();
    List<String> tabString = new ArrayList<String>();
    private View contentView;
    private TextView noDataText;
    private View noDataLayout;
    private View netErrorLayout;
    private TextView netError;

    public AttenceRecordContentView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.attence_record_content, this, true);

        attenceViewPager = findViewById(R.id.attence_record_viewpager);
        attenceTabView = findViewById(R.id.attence_record_pager_tab_trip);
        contentView = findViewById(R.id.content_layout);
        netErrorLayout = findViewById(R.id.net_error_layout);
        noDataLayout = findViewById(R.id.no_data_layout);

        noDataText = findViewById(R.id.tv_nodata);
        netError = findViewById(R.id.textView12);
        noDataText.setText(MultiLanguageKt.translate("暂无数据"));

        // The two tabs split the strip width.
        attenceTabView.setTabMode(TabLayout.MODE_FIXED);
        attenceTabView.setupWithViewPager(attenceViewPager);

        pagerAdapter = new AttenceViewPagerAdapter();
        attenceViewPager.setAdapter(pagerAdapter);
        attenceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabString.add(MultiLanguageKt.translate(getResources().getString(R.string.attence_mine)));
        tabString.add(MultiLanguageKt.translate(getResources().getString(R.string.attence_subordinate)));

        containerView.add(new AttenceRecordView(context));
        containerView.add(new AttenceRecordView(context));

        // The adapter was attached while both lists were empty; this notification makes the pager
        // and its bound tab strip pick up the two pages and titles.
        pagerAdapter.notifyDataSetChanged();

        // The connectivity flag is read once here; refresh never switches between the content and
        // error layouts.
        if (Constant.isOnline) {
            contentView.setVisibility(VISIBLE);
        } else {
            netErrorLayout.setVisibility(VISIBLE);
            netError.setText(MultiLanguageKt.translate(getResources().getString(R.string.app_net_error)));
        }

    }

    @Override
    public void refresh(FormViewData<AttenceEntity.AttenceContentBean> item) {

        // Both pages and the placeholder are reset first, so visibility from a previous refresh
        // does not carry over.
        containerView.get(0).setVisibility(VISIBLE);//mine
        containerView.get(1).setVisibility(VISIBLE);//subordinate
        noDataLayout.setVisibility(GONE);

        // Without subordinate records the tab strip and the second page's view are hidden.
        if(item.getValue().recordsBranch.size() == 0){//subordinate
            attenceTabView.setVisibility(GONE);
            containerView.get(1).setVisibility(GONE);
            pagerAdapter.notifyDataSetChanged();
        }else{
            attenceTabView.setVisibility(VISIBLE);
            pagerAdapter.notifyDataSetChanged();
        }

        // When both groups are empty the first page is hidden too, and with both pages hidden the
        // no-data layout shows instead.
        if (item.getValue().recordsBranch.size() == 0 && item.getValue().recordsSelf.size() == 0) {

            //mine
            containerView.get(0).setVisibility(GONE);

            if (containerView.get(0).getVisibility() == GONE && containerView.get(1).getVisibility() == GONE) {
                noDataLayout.setVisibility(VISIBLE);
            }

        } else {

            // The own-records page hides its search box, so only the subordinate page offers name
            // search.
            containerView.get(0).refresh(new FormViewData(item.getValue().recordsSelf));
            containerView.get(0).setSearchVisibility();
                if(containerView.size()>1)
                containerView.get(1).refresh(new FormViewData(item.getValue().recordsBranch));
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    /**
     * Serves the held page views instead of creating new ones: instantiateItem attaches the stored
     * view and returns it as the key, which is why isViewFromObject compares identity.
     */
    private class AttenceViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return containerView.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the instance stays in containerView for reuse.
            container.removeView(containerView.get(position));
        }

        @Override
        public AttenceRecordView instantiateItem(ViewGroup container, int position) {
            container.addView(containerView.get(position));
            return containerView.get(position);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public int getItemPosition(Object object) {
            // The default keeps every page in place on notifyDataSetChanged, so refresh changes
            // visibility without recreating pages.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabString.get(position);
        }

    }
}
