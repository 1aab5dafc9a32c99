/*
 * Binds one column's rows into a vertical list. Each row shows its data text and gets the selected
 * colour when its position equals the FlatModel's selectedPos, white otherwise. Its image shows
 * only for CATEGORY rows. The FlatModel's data and types lists are read at the same position.
 */
package com.ixrenix.apaas.lib.treelist.child;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.lib.treelist.main.FlatModel;
import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;

public class ChildListAdapter  extends RecyclerView.Adapter<ChildViewHolder> {

    private Context context;
    private FlatModel flatModel;

    private LayoutInflater layoutInflater;

    public ChildListAdapter(FlatModel flatModel) {
        this.flatModel = flatModel;
    }

    @Override public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_childlist, parent, false);
        return new ChildViewHolder(view);
    }

    @Override public void onBindViewHolder(ChildViewHolder holder, int position) {

        Context context = holder.itemView.getContext();
        ArrayList<String> listData = flatModel.getData();
        ArrayList<Type> types = flatModel.getTypes();

        // A selectedPos of -1 matches no row, so every row is drawn white.
        if (flatModel.getSelectedPos() == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        holder.textView.setText(listData.get(position));

        Type type  = types.get(position);
        if (type == Type.CATEGORY) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override public int getItemCount() {
         // The count comes from data alone, so types must hold at least as many entries, or the
         // get in onBindViewHolder throws.
         return flatModel.getData().size();
    }

}
