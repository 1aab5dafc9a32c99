/*
 * Caches the subviews of one fragment editor item and records its view type, so the adapter can
 * branch when binding. Only row holders fill the view fields; header and footer holders leave them
 * null.
 */
package com.ixrenix.apaas.widget.view.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView;
import com.ixrenix.apaas.widget.view.common.ReuseViewHolder;

public class FragmentEditorHolder extends ReuseViewHolder {

    FormDynamicView layout_container;
    LinearLayout layout_header;
    LinearLayout layout_row;
    View row_separate_line;
    TextView header_title;
    ImageButton fragment_header_delete_button;
    ImageButton fragment_delete_button;

    int holderType;

     public FragmentEditorHolder(View v,int type) {
         super(v);
         this.holderType = type;
    }
    public FormDynamicView getContainer() {
        return this.layout_container;
    }
}
