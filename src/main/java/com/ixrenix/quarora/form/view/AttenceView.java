/*
 * Shows one pager page per attendance entity, with a tab strip of time arrangements above it, and
 * swaps the pager for a network error panel when offline. refresh builds one AttenceContentView
 * per entity into containerView, and the inner adapter serves those same views as pages. On each
 * page change the previous page is paused, and the host is asked through AttenceViewCallback to
 * load records for the new page. The host hands records back through refresh(int, List). Commits
 * raised by the pages reach the host through onAttenceCommit. Title, watermark and tab settings
 * must be set before refresh, because they are only copied while the pages are built.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.Constant;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.ArrayList;
import java.util.List;

public class AttenceView extends LinearLayout implements FormViewBehavior<List<AttenceEntity>>, ActivityInnerService.AttenceCommitListener {


    /**
     * Host side of the view: onLoadData asks for an entity's records at a page index, with
     * showLoading true only on a page's first display; reloadPage runs from the retry button when
     * online.
     */
    public interface AttenceViewCallback {
        void onLoadData(AttenceEntity entity,int pos,boolean showLoading);
        void onAttenceCommit(AttenceEntity.AttenceBean attenceBean);
        void reloadPage();
    }

    private Context context;

    private TextView netError;
    private View netErrorLayout;
    private Button reloadBtn;

    /**
     * Index into containerView of the page on screen; pause, resume and the page-change listener
     * all act on this entry.
     */
    private int currentPagePos=0;
    private AttenceViewCallback attenceViewCallback;
    private ViewPager attenceViewPager;
    private TabLayout attenceTabView;
    private AttenceViewPagerAdapter pagerAdapter;
    private View contentView;
    /**
     * tabString and containerView are parallel to entityList, so index i in each refers to the
     * same entity and page.
     */
    List<String> tabString = new ArrayList<>();
    List<AttenceContentView> containerView = new ArrayList<>();
    private List<AttenceEntity> entityList;
    private ImageUri imgUri;

    private String signInTitle;
    private String signOffTitle;
    /**
     * Decides whether a single entity still shows its tab strip; read only in refresh.
     */
    private Boolean isShowTabIfOneRow = false;
    /**
     * When true, no records are requested from the host and the content stays visible even when
     * offline.
     */
    private Boolean recordHidden = false;
    private Boolean checkWaterMark = false;

    public AttenceView(Context context, final AttenceViewCallback attenceViewCallback) {
        super(context);
        this.context = context;
        this.attenceViewCallback = attenceViewCallback;
        LayoutInflater.from(context).inflate(R.layout.widget_attence, this, true);
        contentView = findViewById(R.id.content_layout);
        netErrorLayout = findViewById(R.id.net_error_layout);
        netError = findViewById(R.id.textView11);
        attenceViewPager = findViewById(R.id.attence_viewpager);
        attenceTabView = findViewById(R.id.attence_pager_tab_trip);
        reloadBtn = findViewById(R.id.reload_page_btn);
        attenceTabView.setupWithViewPager(attenceViewPager);
        pagerAdapter = new AttenceViewPagerAdapter();
        attenceViewPager.setAdapter(pagerAdapter);
        // The listener relies on containerView being filled by refresh before any page can be
        // selected.
        attenceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pausing happens before currentPagePos moves, so it is the old page that stops,
                // not the new one.
                if(position != currentPagePos){
                    containerView.get(currentPagePos).pause();
                    currentPagePos = position;
                }

                // A page seen before reloads quietly without a loading indicator and resumes; a
                // first visit reloads with the indicator and starts detection instead.
                if(containerView.get(position).hasLoaded){
                    if(!recordHidden) {
                        attenceViewCallback.onLoadData(entityList.get(position), position, false);
                    }
                    containerView.get(currentPagePos).resume();
                }else {
                    if(!recordHidden) {
                        attenceViewCallback.onLoadData(entityList.get(position), position, true);
                    }
                    containerView.get(position).startDetect();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // recordHidden still holds its default false here, so Constant.isOnline alone picks the
        // first state.
        checkNetworkAvailable();
        // The retry button re-checks the panel state and asks the host to reload only when
        // Constant.isOnline is true.
        reloadBtn.setOnClickListener(v -> {
            checkNetworkAvailable();
            if(Constant.isOnline){
                attenceViewCallback.reloadPage();
            }

        });


    }

    private void checkNetworkAvailable() {
        if(Constant.isOnline || getRecordHidden()){
            netErrorLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

        }else {
            contentView.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            netError.setText(getResources().getString(R.string.app_net_error));
        }
    }

    @Override
    public void refresh(FormViewData<List<AttenceEntity>> data) {
        entityList = data.getValue();
        // Up to three tabs share the width; for example 5 entities give a scrollable strip and 2
        // give a fixed one.
        if(entityList.size()<=3){
            attenceTabView.setTabMode(TabLayout.MODE_FIXED);
        }else {
            attenceTabView.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        if(entityList.size() == 1 && !isShowTabIfOneRow){
            attenceTabView.setVisibility(View.GONE);
        }

        // Every refresh discards the old pages and builds new ones, so per-page state does not
        // carry over.
        tabString.clear();
        containerView.clear();
        // The pager keeps its page, or moves to the last one when fewer pages come.
        currentPagePos = Math.min(currentPagePos, entityList.size() - 1);
        for (int i=0;i<entityList.size();i++){
            AttenceEntity entity = entityList.get(i);
            tabString.add(entity.getTimearrangement());
            AttenceContentView contentView = new AttenceContentView(context,entity, AttenceView.this);
            contentView.setSignInTitle(signInTitle);
            contentView.setSignOffTitle(signOffTitle);
            contentView.setCheckWaterMark(checkWaterMark);
            containerView.add(contentView);
        }
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop every old page
        // and re-add the new views.
        pagerAdapter.notifyDataSetChanged();
        // After a rebuild the first entity is requested with the loading indicator and its page
        // starts detection.
        if(!recordHidden) {
            attenceViewCallback.onLoadData(entityList.get(0), 0, true);
        }
        containerView.get(0).startDetect();
    }

    /**
     * Passes loaded records to the page at that index, matching the pos given to onLoadData.
     */
    public void refresh(int positon,List<AttenceEntity.PeriodRecord> recordList){
        containerView.get(positon).refresh(recordList);
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onAttenceCommit(Object attence) {
        attenceViewCallback.onAttenceCommit((AttenceEntity.AttenceBean) attence);
    }


    /**
     * Serves the prebuilt views in containerView as pages; the view itself is the page key, so
     * isViewFromObject compares identity.
     */
    private class AttenceViewPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return containerView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public AttenceContentView instantiateItem(ViewGroup container, int position) {
            // The same view instance is added each time a page is instantiated and removed again
            // in destroyItem.
            container.addView(containerView.get(position));
            return containerView.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabString.get(position);
        }
    }

    public void setRecordHidden(Boolean recordHidden) {
        this.recordHidden = recordHidden;
    }

    public void setCheckWaterMark(Boolean checkWaterMark) {
        this.checkWaterMark = checkWaterMark;
    }

    public Boolean getRecordHidden() {
        return recordHidden;
    }

    /**
     * Both pause and resume guard on an empty list, so they are harmless before the first refresh.
     */
    public void resume(){
        if(containerView.size()>0){
            containerView.get(currentPagePos).resume();
        }
    }

    public void pause(){
        if(containerView.size()>0){
            containerView.get(currentPagePos).pause();
        }
    }

    public void release(){
        if(containerView.size()>0){
            for (AttenceContentView contentView:containerView) {
                contentView.release();
            }
        }
    }

    /**
     * Both titles are copied into the pages only during refresh(FormViewData), so a change takes
     * effect on the next rebuild.
     */
    public void setSignInTitle(String title){
        signInTitle = title;
    }

    public void setSignOffTitle(String title){
        signOffTitle = title;
    }

    public void setIsShowTabIfOneRow(Boolean showTab){
        isShowTabIfOneRow = showTab;
    }
}
