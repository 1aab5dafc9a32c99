/*
 * Page for items still in the queue: it inflates its layout, puts the tip text into the view the
 * list shows when it has no rows, and forwards refresh to the list. setEmptyTips has to be called
 * before the view is created, because the text is copied only in initContentView.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrenix.apaas.service.R;

public class SendQueueListFragment extends SendQueueBaseFragment<SendQueueListFragment> {
    SendQueueListView listView;
    String emptyTips = "";
    TextView emptyView;

    public void setEmptyTips(String emptyTips) {
        this.emptyTips = emptyTips;
    }

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sendqueue_sending, container, false);
        listView = view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setText(emptyTips);
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void refresh() {
        // listView is null until initContentView runs, so an earlier refresh does nothing.
        if (listView != null) {
            listView.refresh();
        }
    }
}
