package com.ixrenix.apaas.lib.treelist;

/**
 * Told when a leaf of the tree list is chosen, with its key (category) and its data.
 */
public interface TreeListCallback {
    void OnNodeSelected(boolean isLeaf, String category, String data);
}
