package com.ixrenix.apaas.lib.treelist.main;

/**
 * Kind of a tree node: the root, a category that opens another column, or a selectable leaf.
 */
public enum Type {
    ROOT,
    CATEGORY,
    LEAF
}
