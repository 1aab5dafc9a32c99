/*
 * Receives the tapped row's view holder, its tree node and its adapter position.
 */
package com.ixrenix.apaas.widget.view.memberpicker;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;

public interface OnTreeNodeClickListener {
    void onClick(RecyclerView.ViewHolder holder, Node node, int position);
}
