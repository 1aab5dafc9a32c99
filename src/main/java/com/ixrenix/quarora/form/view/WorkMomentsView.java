/*
 * Hosts a row of tabs over a swipeable pager, one tab per page, where each page is a moments list
 * chosen by a string identifier. The tab count, titles, identifiers, row counts and row data are
 * all pulled from one callback. Clicks and pull-to-refresh gestures from a list are passed back to
 * that callback with the page's identifier added. List views are built the first time their page
 * is shown, cached by identifier and reused afterwards. The callback must be set, followed by
 * notifyDataSetChanged(), before any tabs appear.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.quarora.form.adapter.WorkMomentsListAdapter;
import com.ixrenix.quarora.form.model.entity.WorkMomentsListBean;

import java.util.HashMap;
import java.util.Map;

public class WorkMomentsView extends LinearLayout implements FormViewBehavior {

    /**
     * Acts as the view's only data source and event sink. The position arguments are tab indices,
     * while index and position in the item methods are row numbers within the list that the
     * identifier names.
     */
    public interface WorkMomentsViewCallBack {
        int getTabCount();
        String getTabTitleInPosition(int position);
        String getIdentifierInPosition(int position);
        int getItemCount(String identifier); // 获取内容数
        WorkMomentsListBean getDataBean(int position,String identifier);
        void onClickedDeleteButton(int position, String identifier); // 点击了删除
        void onClickedImage(int index, int imgPosition, String identifier); //点击图片
        void onClickedLikeButton(int index, String identifier, boolean isLike);//点击点赞
        void onClickedCollectButton(int index, String identifier, boolean isCollect);//点击了收藏
        void onClickedLikeUsers(int index, String identifier);//点击了点赞用户
        void onTabSelected(int position);//点击了tab
        void onClickedSetting(); //点击了设置
        void onHeaderRefresh(String identifier); // 下拉刷新
        void onFooterRefresh(String identifier); //上拉加载更多
    }

    private Context context;
    private WorkMomentsViewCallBack callBack;
    private WorkMomentsViewPagerAdapter adapter;
    TabLayout mainTab;
    /**
     * Entries are added in getContentViewWithIdentifier and never removed, so destroyItem only
     * detaches a view and a returning page gets the same instance back.
     */
    private Map<String, WorkMomentsListView> contentViewMap = new HashMap<>();

    public WorkMomentsView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_work_moments, this, true);
        mainTab = findViewById(R.id.work_moments_tab);
        ViewPager mainPager = findViewById(R.id.work_moments_view_pager);
        ImageButton settingButton = findViewById(R.id.work_moments_setting_button);
        adapter = new WorkMomentsViewPagerAdapter();
        // Linking the tabs before the adapter is set lets the TabLayout pick up the adapter from
        // the next line and build its tabs from getPageTitle.
        mainTab.setupWithViewPager(mainPager);
        mainPager.setAdapter(adapter);
        // Fires both for user taps and for setDefaultTab(). Unselect and reselect events are
        // ignored.
        mainTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (callBack == null) {
                    return;
                }
                callBack.onTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        settingButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (callBack != null) {
                    callBack.onClickedSetting();
                }
            }
        });
    }

    /**
     * Until this is called, getCount() returns 0 and no pages exist. Call notifyDataSetChanged()
     * afterwards to build the tabs.
     */
    public void setCallBack(WorkMomentsViewCallBack callBack) {
        this.callBack = callBack;
    }

    // 刷新数据
    public void notifyDataSetChanged() {
        // Because getItemPosition returns POSITION_NONE, every page is destroyed and instantiated
        // again, and the tab count, titles and identifiers are read anew. Cached list views are
        // reattached rather than recreated, so their rows need notifyDataSetChanged(identifier) to
        // refresh.
        adapter.notifyDataSetChanged();
    }

    // 刷新指定内容
    public void notifyDataSetChanged(String identifier) {
        // Only identifiers whose page has been instantiated are in the map. Any other identifier
        // is silently ignored, as in all the identifier-based methods below.
        WorkMomentsListView listView = contentViewMap.get(identifier);
        if (listView != null) {
            listView.notifyDataSetChanged();
        }
    }

    // 局部刷新一个item
    public void notifyItemChanged(String identifier, int changePositon) {
        WorkMomentsListView listView = contentViewMap.get(identifier);
        if (listView != null) {
            listView.notifyItemChanged(changePositon);
        }
    }

    public void deleteItem(String identifier, int deletePosition) {
        WorkMomentsListView listView = contentViewMap.get(identifier);
        if (listView != null) {
            listView.deleteItem(deletePosition);
        }
    }

    // 暂停顶部刷新
    public void stopHeaderRefresh(String identifier) {
        WorkMomentsListView listView = contentViewMap.get(identifier);
        if (listView != null) {
            listView.stopHeaderRefresh();
        }
    }

    // 暂停底部加载
    public void stopFooterRefresh(String identifier) {
        WorkMomentsListView listView = contentViewMap.get(identifier);
        if (listView != null) {
            listView.stopFooterRefresh();
        }
    }

    // 停用 加载更多
    public void setNoMore(String identifier, boolean noMore) {
        WorkMomentsListView listView = contentViewMap.get(identifier);
        if (listView != null) {
            listView.setNoMore(noMore);
        }
    }

    // 设置标题是否可滑动
    public void setTabScrollable(boolean scrollable) {
        // MODE_FIXED fits all tabs into the bar's width, while MODE_SCROLLABLE lets them overflow
        // and scroll.
        mainTab.setTabMode(scrollable ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
    }

    // 设置默认tab
    public void setDefaultTab(int position) {
        // getTabAt returns null outside the tab range, so with 3 tabs a position of 5 does
        // nothing. A valid selection also reaches callBack.onTabSelected through the listener
        // above.
        if (mainTab.getTabAt(position) != null) {
            mainTab.getTabAt(position).select();
        }
    }

    /**
     * Each callback built here captures the identifier, so the list adapter and list view never
     * see it, yet every event they raise reaches the outer callback tagged with their page.
     */
    private WorkMomentsListView getContentViewWithIdentifier(String identifier) {
        if (contentViewMap.containsKey(identifier)) {
            return contentViewMap.get(identifier);
        }
        WorkMomentsListAdapter listAdapter = new WorkMomentsListAdapter(context);
        listAdapter.setCallBack(new WorkMomentsListAdapter.WorkMomentsListCallBack() {
            @Override
            public int getItemCount() {
                // The count is read live from the outer callback on every call and is 0 while no
                // callback is set, which makes the list empty.
                return callBack != null ? callBack.getItemCount(identifier) : 0;
            }

            @Override
            public WorkMomentsListBean getDataBean(int position) {
                return callBack != null ? callBack.getDataBean(position,identifier) : null;
            }

            @Override
            public void onClickedDeleteButton(int index) {
                if (callBack != null) {
                    callBack.onClickedDeleteButton(index, identifier);
                }
            }

            @Override
            public void onClickedImage(int index, int imgPosition) {
                if (callBack != null) {
                    callBack.onClickedImage(index, imgPosition, identifier);
                }
            }

            @Override
            public void onClickedLikeButton(int index, boolean isLike) {
                if (callBack != null) {
                    callBack.onClickedLikeButton(index, identifier,isLike);
                }
            }

            @Override
            public void onClickedCollectButton(int index, boolean isCollect) {
                if (callBack != null) {
                    callBack.onClickedCollectButton(index, identifier,isCollect);
                }
            }

            @Override
            public void onClickedLikeUsers(int index) {
                if (callBack != null) {
                    callBack.onClickedLikeUsers(index, identifier);
                }
            }
        });
        WorkMomentsListView listView = new WorkMomentsListView(context, listAdapter);
        listView.setCallBack(new WorkMomentsListView.WorkMomentsListViewCallBack() {
            @Override
            public void onHeaderRefresh() {
                if (callBack != null) {
                    callBack.onHeaderRefresh(identifier);
                }
            }

            @Override
            public void onFooterRefresh() {
                if (callBack != null) {
                    callBack.onFooterRefresh(identifier);
                }
            }
        });
        // The view is cached only after both callbacks are wired, so later lookups always get a
        // fully set-up view.
        contentViewMap.put(identifier, listView);
        return  listView;
    }

    private class WorkMomentsViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return callBack != null ? callBack.getTabCount() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every refresh so each position shows the list of its current tab.
            return POSITION_NONE;
        }

        @Override
        public LinearLayout instantiateItem(ViewGroup container, int position) {
            // Without a callback getCount() is 0, so the empty-string fallback is not normally
            // reached.
            String identifier = callBack != null ? callBack.getIdentifierInPosition(position) : "";
            LinearLayout contentView = getContentViewWithIdentifier(identifier);
            // A cached view can still be attached from an earlier page instance, for example
            // during a full refresh. A View may have only one parent, so addView would throw
            // IllegalStateException without this detach.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }

            if (container != null) {
                container.addView(contentView);
            }

            return contentView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return callBack != null ? callBack.getTabTitleInPosition(position) : "";
        }

        /**
         * The view stays in contentViewMap and is reused by instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Readonly state and form data have no effect here; the content comes only from the callback.
     */
    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public void refresh(FormViewData viewData) {

    }
}
