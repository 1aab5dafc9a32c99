/*
 * Inflates the list layout, wires a ListAdapter over the shared parent list to its RecyclerView,
 * and relays the adapter's expand and collapse events to the caller's callback. create and into
 * both run the same path. The adapter built here is the one ExpandableList.refresh notifies, so
 * getListAdapter returns null until one of them has run.
 */
package com.example.expandablelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.example.expandablelist.adapter.ListAdapter;
import com.example.expandablelist.adapter.ParentData;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;

public class ViewCreator {
    private final ExpandableList list;
    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    private ArrayList<ParentData> data;

    public ViewCreator(ExpandableList list, ArrayList<ParentData> data) {
        this.list = list;
        this.data = data;
    }

    /**
     * 创建 ExpandableListView
     */
    public View create(final ExpandableListCallback callback) {
        // Without a container, the layout is inflated unattached and the caller must add the
        // returned view.
        return create(null, callback);
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * 创建视图并添加到容器中
     */
    public void into(ViewGroup container, final ExpandableListCallback callback) {
        create(container, callback);
    }

    public View create(ViewGroup container, final ExpandableListCallback callback) {
        LayoutInflater inflater = (LayoutInflater) list.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (container != null) {
            // With a root, inflate attaches the layout to container and returns container, so
            // findViewById below still reaches the recyclerview inside it.
            view = inflater.inflate(R.layout.recycler_view_sample, container);
        } else {
            view = inflater.inflate(R.layout.recycler_view_sample, null, false);
        }
        listAdapter = new ListAdapter(list.context, data, callback);
        recyclerView = view.findViewById(R.id.recyclerview);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        // Type 0 is the parent row type from ListAdapter, so up to 12 parent holders are kept for
        // reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 12);
        listAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onParentExpanded(int parentPosition) {
                ParentData expandedRecipe = data.get(parentPosition);
                // The callback is null when into(container) is used alone.
                if (callback != null) {
                    callback.onParentViewExpanded(parentPosition);
                }
            }

            @Override
            public void onParentCollapsed(int parentPosition) {
                ParentData collapsedRecipe = data.get(parentPosition);
                if (callback != null) {
                    callback.onParentViewCollapsed(parentPosition);
                }
            }
        });
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(list.context));
        return view;
    }

    /**
     * 创建视图并添加到容器中
     */
    public void into(ViewGroup container) {
        into(container, null);
    }
}
