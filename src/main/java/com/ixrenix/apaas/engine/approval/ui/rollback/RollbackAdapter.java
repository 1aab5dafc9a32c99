/*
 * Binds rollback nodes to rows that show each node's name. The list is held by reference, so
 * changes the owning activity makes to it appear after a notify call. A null list counts as empty.
 */
package com.ixrenix.apaas.engine.approval.ui.rollback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode;

import java.util.List;

public class RollbackAdapter extends RecyclerView.Adapter<RollbackViewHolder> {

    private LayoutInflater layoutInflater;
    private List<RollbackNode> feedList;
    private Context context;

    public RollbackAdapter(List<RollbackNode> feedList) {
        this.feedList = feedList;
    }

    @Override public RollbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context and inflater are taken from the parent each time a row view is created.
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.approval_item_rollback, parent, false);
        return new RollbackViewHolder(view, viewType);
    }

    @Override public void onBindViewHolder(RollbackViewHolder holder, int position) {
        // Only the name is shown; the node key is read from the same list by the activity when a
        // row is tapped.
        String content = feedList.get(position).getNodeName();
        holder.content.setText(content);
    }

    @Override public int getItemCount() {
        return (feedList != null) ? feedList.size() : 0;
    }
}
