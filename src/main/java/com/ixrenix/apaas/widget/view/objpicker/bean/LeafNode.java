package com.ixrenix.apaas.widget.view.objpicker.bean;

import com.ixrenix.apaas.widget.R;

/**
 * A selectable item of tree mode.
 */
public class LeafNode extends Node {
    @Override
    public int getLayoutId() {
        return R.layout.item_node_leaf;
    }
}
