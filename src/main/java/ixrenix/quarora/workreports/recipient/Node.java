/*
 * Links nodes both ways, to a parent and a list of children. addChild does not set the child's
 * parent, so callers call setParent too to keep the links consistent. Name and selection are read
 * through the bean; a null bean gives a null name and false.
 */
package ixrenix.quarora.workreports.recipient;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/** A node of the recipient tree; its selection is the selection of the bean it holds. */
public class Node<T extends RecipientBean> {
    private final T data;
    private Node<T> parent;
    private final List<Node<T>> children = new ArrayList<>();

    public Node(T data) {
        this.data = data;
    }

    public T getData() { return data; }
    public Node<T> getParent() { return parent; }
    public void setParent(Node<T> parent) { this.parent = parent; }
    public List<Node<T>> getChildren() { return children; }
    public void addChild(Node<T> child) { children.add(child); }
    public String getName() { return data == null ? null : data.getName(); }
    public boolean isSelectStatus() { return data != null && data.isSelectStatus(); }
    public void setSelectStatus(boolean selectStatus) {
        if (data != null) data.setSelectStatus(selectStatus);
    }
}
