/*
 * Turns the list of FlatModels into horizontal columns, one holder each, sharing the list passed
 * in by the caller. The column at firstShowPosition is drawn at 2/5 of the parent's width and the
 * others at 3/5. The caller therefore sets firstShowPosition and then notifies the adapter to
 * resize. Each holder is given the click listener, which it calls when a row inside its column is
 * tapped.
 */
package com.ixrenix.apaas.lib.treelist.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.R;

import java.util.List;

public class TreeListAdapter extends RecyclerView.Adapter<TreeListViewHolder> {

    private static final String TAG = "TreeListAdapter";

    private List<FlatModel> feedList;
    private Context context;
    private LayoutInflater layoutInflater;
    TreeListViewHolder.OnChildListItemClickListener listItemClickListener;

    /**
     * Widths in pixels, used until onCreateViewHolder measures the parent; each creation
     * recomputes them from the parent's current width, e.g. 1080 px gives 432 and 648.
     */
    private int mainWidth = 720;
    private int subWidth = 720;
    private int firstShowPosition = 0;

    public TreeListAdapter(List<FlatModel> feedList, TreeListViewHolder.OnChildListItemClickListener listener) {
        this.feedList = feedList;
        this.listItemClickListener = listener;
    }

    public void setFirstShowPosition(int firstShowPosition) {
        this.firstShowPosition = firstShowPosition;
    }

    public int getFirstShowPosition() {
        return firstShowPosition;
    }

    @Override public TreeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        mainWidth = parent.getWidth() * 2 /5;
        subWidth = parent.getWidth() * 3 / 5;
        View view = layoutInflater.inflate(R.layout.item_treelist, parent, false);
        Log.d(TAG, "create view");

        TreeListViewHolder viewHolder = new TreeListViewHolder(view);
        viewHolder.setListItemClickListener(listItemClickListener);
        return viewHolder;
    }

    @Override public void onBindViewHolder(TreeListViewHolder holder, int position) {

        // The width is chosen on every bind, so a recycled holder drops the width it had at
        // another position.
        int firstPosition = firstShowPosition;
        if (position == firstPosition) {
            resetWidth(mainWidth, (LinearLayout) holder.itemView);
        } else {
            resetWidth(subWidth, (LinearLayout) holder.itemView);
        }

        holder.setData(feedList.get(position));
        Log.d(TAG, "bind view" + position + "first : " + firstPosition);
    }

    public void resetWidth(int widthChild, LinearLayout layout) {
        // The item_treelist root must be a LinearLayout.
        RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) layout.getLayoutParams();
        // Height always fills the row, so only the width differs between the main column and the
        // other columns.
        rlp.width = widthChild;
        rlp.height = RecyclerView.LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(rlp);
    }

    @Override public int getItemCount() {
        return feedList != null ? feedList.size() : 0;
    }
}
