/*
 * A generic tree node: one value, an optional parent (null at the root) and an ordered, growing
 * list of children.
 */
package com.ixrenix.quarora.apaas.contacts;

import java.util.ArrayList;
import java.util.List;

/** A node of the organisation tree: its data, its parent and its children. */
public class Node<T> {
    private T data;
    private Node<T> parent;
    private final List<Node<T>> children = new ArrayList<>();

    public Node() {
    }

    public Node(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Node<T> getParent() {
        return parent;
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    /**
     * Adding a child does not set its parent; call setParent as well, or the child's getParent
     * stays null.
     */
    public void addChild(Node<T> child) {
        children.add(child);
    }
}
