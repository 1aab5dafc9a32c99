/*
 * Concrete holder that supplies the ids header_layout, child_pro_layout and child_row_layout,
 * which the base constructor uses to find the container for each view type.
 */
package com.ixrenix.apaas.sectionlist.holder;

import android.content.Context;
import android.view.View;

import com.ixrenix.apaas.widget.R;

/**
 * TwoDimensionTable -  SectionContentViewHolder
 */
public class SectionContentViewHolder extends BaseViewHolder {

    public SectionContentViewHolder(Context ctx, View itemView, int viewType) {
        super(ctx, itemView, viewType);
    }

    /**
     * Returning constants keeps the lookup valid when the base constructor calls these getters.
     */
    @Override
    public int getGroupViewResId() {
        return R.id.header_layout;
    }

    @Override
    public int getChildProViewResId() {
        return R.id.child_pro_layout;
    }

    @Override
    public int getChildRowViewResId() {
        return R.id.child_row_layout;
    }
}
