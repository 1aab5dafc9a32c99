/*
 * Wraps a Type.ROOT node and gives it the payload and an empty child list, which the one-argument
 * Node constructor leaves unset. addChild appends straight to that root without setting the
 * child's parent.
 */
package com.ixrenix.apaas.lib.treelist.model;

import com.ixrenix.apaas.lib.treelist.main.Type;

import java.util.ArrayList;

public class Tree<T> {
    private Node<T> root;

    public Tree(T rootData) {
        root = new Node<>(Type.ROOT);
        root.data = rootData;
        root.children = new ArrayList<>();
    }

    public void addChild(Node<T> child) {
        root.children.add(child);
    }

    public Node<T> getRoot() {
        return root;
    }

}
