/*
 * XRecyclerView preset as a vertical linear list with both pull-to-refresh and load-more enabled,
 * so a layout that declares it needs no further setup for these.
 */
package com.ixrenix.quarora.grouplist.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class NewGroupList extends XRecyclerView {

    public NewGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.setLayoutManager(layoutManager);

        this.setRefreshProgressStyle(22);
        this.setPullRefreshEnabled(true);
        this.setLoadingMoreEnabled(true);
    }


}
