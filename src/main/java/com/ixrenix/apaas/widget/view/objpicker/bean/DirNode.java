package com.ixrenix.apaas.widget.view.objpicker.bean;

import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory of tree mode; its children are directories or leaves.
 */
public class DirNode extends Node {
    private List<Node> child = new ArrayList<>();

    public List<Node> getChild() {
        return child;
    }

    public void setChild(List<Node> child) {
        this.child = child;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_adapter_dir;
    }
}
