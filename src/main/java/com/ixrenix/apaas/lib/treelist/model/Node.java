/*
 * Tree node holding a key, a typed payload, a Type tag, its children and an optional parent link.
 * The Type-only constructor leaves children null, so addChild and getChildren need it assigned
 * first, as Tree does. addChild never sets the child's parent; that takes a separate setParent
 * call.
 */
package com.ixrenix.apaas.lib.treelist.model;

import com.ixrenix.apaas.lib.treelist.main.Type;

import java.util.ArrayList;
import java.util.List;

public class Node<T> {
    String key;
    T data;
    Type type;
    List<Node<T>> children;
    Node<T> parent;

    public Node(Type type) {
        this.type = type;
    }

    public Node(Type type, String key, T data) {
        this.data = data;
        this.key = key;
        this.type = type;
        this.children = new ArrayList<>();
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    public void addChild(Node<T> child) {
        children.add(child);
    }

    public Node<T> getParent() { return parent; }

    public String getKey() {
        return key;
    }

    public Type getType() {
        return type;
    }

    public T getData() { return data; }

    public List<Node<T>> getChildren() {
        return children;
    }


}
