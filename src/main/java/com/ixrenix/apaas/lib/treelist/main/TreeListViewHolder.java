/*
 * Holds one column of the tree list and fills it with a newly built vertical RecyclerView on each
 * setData, backed by a ChildListAdapter over that column's FlatModel. A tap on a row reads the
 * key, data and type at that row and forwards them, with the row position, to the listener the
 * outer adapter sets. setListItemClickListener must be called before a row can be tapped.
 */
package com.ixrenix.apaas.lib.treelist.main;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.lib.treelist.child.ChildListAdapter;
import com.ixrenix.apaas.widget.R;

public class TreeListViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "TreeListViewHolder";

    private FlatModel flatModel;
    private OnChildListItemClickListener listItemClickListener;

    public interface OnChildListItemClickListener {
        public void onChildListItemClick(int rootPos, Type type, String category, String data);
    }
    public TreeListViewHolder(View itemView) {
        super(itemView);
    }

    private LinearLayoutManager getLinearLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public void setData(FlatModel flatModel) {
        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.recyclerview_container);
        // Removing the previous inner list first keeps one list per container when the holder is
        // rebound, and the old list's touch listener goes with it.
        container.removeAllViews();
        RecyclerView childRecyclerView = new RecyclerView(itemView.getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        childRecyclerView.setLayoutParams(p);

        LinearLayoutManager manager =  getLinearLayoutManager(itemView.getContext());
        manager.setStackFromEnd(false);
        childRecyclerView.setLayoutManager(manager);
        // Stored in the field so the click handler reads the model of the latest bind.
        this.flatModel = flatModel;

        ChildListAdapter adapter = new ChildListAdapter(flatModel);
        childRecyclerView.setAdapter(adapter);
        // Padding is in pixels, 10 on every side.
        childRecyclerView.setPadding(10, 10, 10, 10);

        container.addView(childRecyclerView);

        handleOnClick(childRecyclerView);
    }

    private void handleOnClick(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView.getContext(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {

                        Log.d(TAG, "onClick");
                        // The tapped position indexes keys, data and types alike, and the key goes
                        // out as the category argument.
                        String key  = flatModel.getKeys().get(position);
                        String data = flatModel.getData().get(position);
                        Type type   = flatModel.getTypes().get(position);


                        // position is the row inside this column, not the column's place in the
                        // outer list.
                        listItemClickListener.onChildListItemClick(position, type, key, data);
                    }
                })
        );
    }

    public void setBackgroundColor(int colorInt) {
        itemView.setBackgroundColor(colorInt);
    }

    public void setListItemClickListener(OnChildListItemClickListener listener) {
        this.listItemClickListener = listener;
    }
}
