/*
 * Hosts an XRecyclerView whose pull-to-refresh header and load-more footer are forwarded to a
 * callback as header and footer refreshes, next to a refresh button that also asks for a header
 * refresh. Callers answer with stopHeaderRefresh, stopFooterRefresh or setNoMore once data
 * arrives, and with notifyDataSetChanged to rebind rows and toggle the list's visibility.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.quarora.form.adapter.WorkMomentsListAdapter;

/**
 * 工作圈列表
 */
public class WorkMomentsListView extends LinearLayout {

    public interface WorkMomentsListViewCallBack {
        void onFooterRefresh();
        void onHeaderRefresh();
    }

    private XRecyclerView recyclerView;
    private WorkMomentsListAdapter adapter;
    private WorkMomentsListViewCallBack callBack;
    private TextView refreshButton;
    private Context context;

    public WorkMomentsListView(Context context, WorkMomentsListAdapter adapter) {
        super(context);
        this.context = context;
        this.adapter = adapter;
        LayoutInflater.from(context).inflate(R.layout.widget_work_moments_list, this, true);
        refreshButton = findViewById(R.id.tipRefreshButton);
        GradientDrawable gd = new GradientDrawable();
        // Rounded outline: 3dp corners and a 1 px stroke.
        gd.setCornerRadius(DisplayUtil.dp2px(3f));
        gd.setStroke(1, ColorUtil.parseColor("#2F6CE2"));
        refreshButton.setBackground(gd);
        refreshButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Taps before setCallBack are ignored.
                if (callBack == null) {
                    return;
                }
                callBack.onHeaderRefresh();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        // 关闭条目变更动画
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if(null == callBack) {
                    return;
                }
                callBack.onHeaderRefresh();
                // A fresh pull clears any earlier no-more state so the footer can load again.
                setNoMore(false);
            }

            @Override
            public void onLoadMore() {
                if (null == callBack) {
                    return;
                }
                callBack.onFooterRefresh();
            }
        });
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        if(null != adapter.getCallBack()) {
            // Hides the whole list when the adapter's callback reports zero items; without that
            // callback the visibility is left as it was.
            recyclerView.setVisibility(adapter.getCallBack().getItemCount() == 0 ? GONE : VISIBLE);
        }
    }

    public void notifyItemChanged(int position) {
        // Goes through XRecyclerView itself and adds no header offset, unlike deleteItem.
        recyclerView.notifyItemChanged(position);
    }

    public void deleteItem(int position) {
        // 列表带有刷新头部，所以位置要加1
        position++;
        // Example: removing data item 2 notifies adapter position 3, then every row from 3 to the
        // end is marked changed so it rebinds with its shifted position.
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position);
    }

    public void stopHeaderRefresh() {
        // Ends the pull-to-refresh state started by onRefresh.
        recyclerView.refreshComplete();
    }

    public void stopFooterRefresh() {
        // Ends the footer's loading state started by onLoadMore.
        recyclerView.loadMoreComplete();
    }

    public void setNoMore(boolean isNoMore) {
        recyclerView.setNoMore(isNoMore);
    }

    public void setCallBack(WorkMomentsListViewCallBack callBack) {
        this.callBack = callBack;
    }

}
