/*
 * Binds each cascade row to a checkbox, an optional icon and the node text. Checkbox visibility
 * depends on interMediateSelectMode and multiSelectAble. A checkbox click routes to the base
 * class's multi or single selection logic with the box's new checked state.
 */
package com.ixrenix.quarora.cascade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.cascade.bean.CascadeNode;
import com.ixrenix.quarora.widget_master.R;

import java.util.List;

public class CascadeRecyclerAdapter extends BaseCascadeRecyclerAdapter {


    public CascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> data, int defaultExpandLevel, int iconExpand, int iconNoExpand, String hideRoot) {
        super(mTree, context, data, defaultExpandLevel, iconExpand, iconNoExpand, hideRoot);
    }

    public CascadeRecyclerAdapter(RecyclerView mTree, Context context, List<CascadeNode> data, int defaultExpandLevel) {
        super(mTree, context, data, defaultExpandLevel);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout attributes on the item layout's root are not
        // applied.
        View convertView = View.inflate(mContext, R.layout.item_newcascade_list, null);
        return new MyHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final CascadeNode node, RecyclerView.ViewHolder holder, int position) {
        final MyHolder viewHolder = (MyHolder) holder;
          // In "disable" mode only nodes without children show a checkbox.
          if ("disable".equals(interMediateSelectMode)){
              if (node.getChildren()!=null&&node.getChildren().size()>0){
                  viewHolder.cb.setVisibility(View.GONE);
              }else {
                  viewHolder.cb.setVisibility(View.VISIBLE);
              }
          }

          if (("shortcut".equals(interMediateSelectMode)||"gather".equals(interMediateSelectMode))&&!multiSelectAble){
              // Both halves reduce to having at least one child, so the parent test does not
              // change the result.
              if ((node.getParent() == null&&node.getChildren().size()>0)||(node.getParent() !=null&&node.getChildren().size()>0)){//如果有子节点,则隐藏选择框
                  viewHolder.cb.setVisibility(View.GONE);
              }else {
                  viewHolder.cb.setVisibility(View.VISIBLE);
              }
          }

        viewHolder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiSelectAble) {
                    // isChecked already reflects the toggle made by this click.
                    setMultiSelected(node, viewHolder.cb.isChecked());
                } else {
                    setSingleSelected(node, viewHolder.cb.isChecked());
                }
            }
        });


        // setChecked does not fire the click listener, so rebinding a row never changes the
        // selection.
        if (node.getIsselected()) {
            viewHolder.cb.setChecked(true);
        } else {
            viewHolder.cb.setChecked(false);
        }

        if (node.getIcon() == -1) {
            // INVISIBLE keeps the icon's space, so labels stay aligned across rows.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        viewHolder.label.setText(node.getText());

    }

    /**
     * Looks up the checkbox, label and icon views once per inflated row.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        public CheckBox cb;
        public TextView label;
        public ImageView icon;

        public MyHolder(View itemView) {
            super(itemView);
            cb = itemView.findViewById(R.id.cascade_select_box);
            label = itemView.findViewById(R.id.cascade_label);
            icon = itemView.findViewById(R.id.expand_img);
        }
    }


}
