/*
 * Page for sent items: it inflates the success layout, writes two tip strings into the empty
 * view's text views, and makes that layout the list's empty view. refresh forwards to the list
 * once it exists. Tips take effect only when the view is created, so setEmptyTips must come first.
 */
package com.ixrenix.apaas.service.sendqueue.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.service.R;

public class SendQueueSuccessListFragment extends SendQueueBaseFragment<SendQueueSuccessListFragment> {
    SendQueueSuccessListView listView;
    String[] emptyTips = {"", ""};
    RelativeLayout emptyView;

    public void setEmptyTips(String[] emptyTips) {
        this.emptyTips = emptyTips;
    }

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sendqueue_success, container, false);
        listView = view.findViewById(R.id.listview);
        // Element 1 fills empty_tips1 and element 0 fills empty_tips2. An array shorter than two
        // throws ArrayIndexOutOfBoundsException.
        emptyView = view.findViewById(R.id.emptyView);
        ((TextView) view.findViewById(R.id.empty_tips1)).setText(emptyTips[1]);
        ((TextView) view.findViewById(R.id.empty_tips2)).setText(emptyTips[0]);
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
