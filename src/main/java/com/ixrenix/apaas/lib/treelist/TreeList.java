/*
 * Shows a tree as a horizontal row of columns inside a RecyclerView, one FlatModel per column,
 * with an adapter that shares the listData list. showingList holds the path of chosen row
 * positions and starts at [0]; DataManager turns that path into the columns to show. A tap on a
 * column cuts the path back, and a tap on a row inside a column appends to it. The row tap then
 * either reports a leaf through the callback or rebuilds the columns. getView must run before
 * refresh(Tree), and refresh(Tree) must run before any tap, since it creates showingList and
 * dataManager.
 */
package com.ixrenix.apaas.lib.treelist;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.ixrenix.apaas.lib.treelist.main.FlatModel;
import com.ixrenix.apaas.lib.treelist.main.RecyclerItemClickListener;
import com.ixrenix.apaas.lib.treelist.main.TreeListAdapter;
import com.ixrenix.apaas.lib.treelist.main.TreeListViewHolder;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.lib.treelist.model.DataManager;
import com.ixrenix.apaas.lib.treelist.model.Tree;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

public class TreeList implements TreeListViewHolder.OnChildListItemClickListener{

    private static final String TAG = "TreeList";

    private TreeListAdapter adapter;
    private RecyclerView mainList;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Shared with TreeListAdapter, which reads it directly, so after getView it is only cleared
     * and refilled in place, never replaced.
     */
    private ArrayList<FlatModel> listData;

    private Tree tree;
    private DataManager dataManager;

    private TreeListCallback callback;
    /**
     * Path passed to DataManager.getFlatModel: refresh(Tree) starts it as [0], row taps append to
     * it and column taps truncate it.
     */
    private ArrayList<Integer > showingList;
    /**
     * Set when the user starts dragging, so only a drag, not a programmatic scroll, recomputes the
     * main column once scrolling stops.
     */
    private boolean drag = false;

    public void setCallback(TreeListCallback callback) {
        this.callback = callback;
    }

    public View getView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.recycler_view_sample, null, false);

        mainList = rootView.findViewById(R.id.recyclerview);
        linearLayoutManager = getLinearLayoutManager(context);
        linearLayoutManager.setStackFromEnd(false);
        mainList.setLayoutManager(getLinearLayoutManager(context));
        listData = new ArrayList<>();

        // Snaps the row so that a column edge lands at the start when scrolling settles.
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(mainList);

        // The plain adapter is kept for notify and first-show calls, while the fading wrapper is
        // what the RecyclerView holds.
        adapter = new TreeListAdapter(listData, TreeList.this );
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
        mainList.setAdapter(alphaInAnimationAdapter);

        mainList.addOnItemTouchListener(new RecyclerItemClickListener(context,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        // drop the columns to the right of the tapped one
                        if (position < showingList.size()) {
                            // Keeps the first position entries: with [0, 3, 1] and a tap on column
                            // 1 the path becomes [0]; Math.max keeps a negative position from
                            // reaching subList.
                            showingList = new ArrayList<>(showingList.subList(0, Math.max(position, 0)));
                        }

                        ((LinearLayoutManager)mainList.getLayoutManager()).findFirstVisibleItemPosition();

                        // The tapped column is drawn as the narrow main column on the next bind;
                        // nothing is notified here.
                        adapter.setFirstShowPosition(Math.max(position, 0));
                    }
                })
        );


        mainList.addOnScrollListener(onScrollListener);

        return rootView;
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Log.d(TAG, "dragging");
                drag = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (drag) {
                    // After a drag, the leftmost visible column becomes the main column, but if
                    // the last column is visible the one before it is used instead, e.g. with four
                    // columns and 2 to 3 visible, the first show position becomes 2.
                    int firstVisiblePosition = ((LinearLayoutManager)mainList.getLayoutManager()).findFirstVisibleItemPosition();
                    int lastVisiblePosition = ((LinearLayoutManager)mainList.getLayoutManager()).findLastVisibleItemPosition();

                    Log.d(TAG, "idle first pos: " + firstVisiblePosition);
                    if (lastVisiblePosition != listData.size() - 1) {
                        adapter.setFirstShowPosition(firstVisiblePosition);
                    } else {
                        adapter.setFirstShowPosition(lastVisiblePosition - 1);
                    }
                    // Rebinds every column so resetWidth applies the new main and sub widths.
                    adapter.notifyDataSetChanged();
                }
                drag = false;
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                Log.d(TAG, "setting");
            }

        }
    };

    @Override public void onChildListItemClick(int rootPos, Type type, String category, String data) {

        // rootPos is the row position inside the tapped column, and it is appended even when that
        // row is a leaf.
        showingList.add(rootPos);

        ArrayList<FlatModel> modelData = dataManager.getFlatModel(showingList);


        // A leaf ends the walk: only the callback hears of it, with the row key as category, and
        // the shown columns stay as they are; setCallback must have been called first.
        if (type == Type.LEAF) {
            boolean isleaf = type == Type.LEAF ? true : false;
            callback.OnNodeSelected(isleaf, category, data);
        } else {
            refresh(modelData);
            // Puts the main column at the left edge with no offset.
            int firstShowPos = adapter.getFirstShowPosition();
             ((LinearLayoutManager)mainList.getLayoutManager()).scrollToPositionWithOffset(firstShowPos, 0);
        }
    }

    private LinearLayoutManager getLinearLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public void refresh(Tree tree) {
        this.tree = tree;
        // Each new tree gets a fresh DataManager and path, so earlier selections are dropped.
        dataManager = new DataManager(tree.getRoot());
        showingList = new ArrayList<>();
        showingList.add(0);
        ArrayList<FlatModel>  data = dataManager.getFlatModel(showingList);

        refresh(data);
    }

    private void refresh(List<FlatModel> data) {
        listData.clear();
        listData.addAll(data);

        adapter.notifyDataSetChanged();
    }
}
