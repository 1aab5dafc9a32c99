/*
 * Turns flat RecyclerView positions into group and row items by handing count, view type, view
 * creation, binding and events to a SectionCallBack set after construction. RecyclerView first
 * asks getItemCount and getItemViewType. onCreateViewHolder then builds a SectionViewHolder from
 * the callback's group or child view. onBindViewHolder maps the position to group and row indexes
 * and passes them back to the callback, along with touch, click and long-click listeners.
 */
package com.ixrenix.apaas.section.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.section.holder.SectionViewHolder;
import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.section.view.FormSectionItemView;

public class SectionListAdapter extends RecyclerView.Adapter<SectionViewHolder> {

    private static final String TAG = "SectionListAdapter";
    private Context context;

    /**
     * Source of every item's data and target of every item event; null until setOnSectionCallBack
     * is called.
     */
    private SectionCallBack sectionCallBack;

    public SectionListAdapter(Context context) {
        this.context = context;
    }

    public void setOnSectionCallBack(SectionCallBack sectionCallBack) {
        this.sectionCallBack = sectionCallBack;
    }

    @Override
    public int getItemCount() {
        // Reporting zero items while no callback is set keeps RecyclerView from calling
        // onCreateViewHolder or onBindViewHolder, which use the callback without a null check.
        if (sectionCallBack != null) {
            return sectionCallBack.getItemCount();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionCallBack != null) {
            return sectionCallBack.getItemViewType(position);
        }
        // Without a callback the base adapter's type 0 is returned, which is neither SECTION_GROUP
        // (1) nor ROW_CHILD (2).
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // The type comes from getItemViewType, so the callback picks which of its two view
        // factories is used; the holder keeps the type so binding can branch on it.
        switch (viewType) {
            case SectionCallBack.SECTION_GROUP:
                view = sectionCallBack.getGroupView(parent);
                break;
            case SectionCallBack.ROW_CHILD:
                view = sectionCallBack.getChildView(parent);
                break;
        }
        return new SectionViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final SectionViewHolder holder, final int position) {
        int viewType = holder.getType();
        // Both indexes are computed for every item, but a group uses only groupPos. If the
        // callback puts a group at position 0 with two rows at 1 and 2, position 2 gives groupPos
        // 0 and childPos 1.
        final int groupPos = sectionCallBack.getSectionPosition(position);
        final int childPos = sectionCallBack.getRowPosition(position);
        switch (viewType) {
            case SectionCallBack.SECTION_GROUP:
                // The callback fills the view before listeners are attached. The new listeners
                // replace any set by an earlier bind of this recycled holder, and they capture
                // position and groupPos as of this bind. The item view must be a
                // FormSectionItemView for the cast below.
                sectionCallBack.onBindGroupHolder(holder, groupPos, position);
                //重写分组视图的点击事件
                ((FormSectionItemView) holder.itemView).setOnFormSectionItemTouchListener(new FormSectionItemView.OnFormSectionItemTouchListener() {
                    @Override
                    public void onFormSectionItemTouchEvent() {
                        if (sectionCallBack != null) {
                            sectionCallBack.onGroupTouch(position, groupPos);
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sectionCallBack != null) {
                            sectionCallBack.onGroupItemClick(position, groupPos, holder.getHeadView());
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (sectionCallBack != null) {
                            sectionCallBack.onGroupItemLongClick(position, groupPos, holder.getHeadView());
                        }
                        // Returning true consumes the long press, so the click listener does not
                        // also fire for it.
                        return true;
                    }
                });
                break;
            case SectionCallBack.ROW_CHILD:
                // Same wiring as the group branch, but with childPos and the holder's row view in
                // place of the head view.
                sectionCallBack.onBindChildHolder(holder, groupPos, childPos, position);
                //重写行时视图的点击事件
                ((FormSectionItemView) holder.itemView).setOnFormSectionItemTouchListener(new FormSectionItemView.OnFormSectionItemTouchListener() {
                    @Override
                    public void onFormSectionItemTouchEvent() {
                        if (sectionCallBack != null) {
                            sectionCallBack.onChildTouch(position, groupPos, childPos);
                        }
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sectionCallBack != null) {
                            sectionCallBack.onChildItemClick(position, groupPos, childPos, holder.getRowView());
                        }
                    }
                });

                //添加行视图长按事件
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (sectionCallBack != null) {
                            sectionCallBack.onChildItemLongClick(position, groupPos, childPos, holder.getRowView());
                        }
                        return true;
                    }
                });
                break;
            default:
                break;
        }
    }



}
