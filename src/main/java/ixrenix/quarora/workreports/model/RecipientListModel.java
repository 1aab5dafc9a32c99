/*
 * Holds the recipient tree as a root node plus flat lists of all nodes, organization nodes and
 * person nodes. Screens can walk the tree or scan one kind of node without a traversal. Every
 * field is null until its setter runs. Lists are stored as given, not copied, so later changes to
 * a caller's list show through the getters.
 */
package ixrenix.quarora.workreports.model;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/** The recipient tree built by RecipientConvertModel: its root and its nodes, all and by kind. */
public class RecipientListModel {
    private Node<RecipientBean> rootNode;
    private List<Node<RecipientBean>> allNodeList;
    private List<Node<RecipientBean>> orgNodelist;
    private List<Node<RecipientBean>> personNodelist;

    public Node<RecipientBean> getRootNode() { return rootNode; }
    public void setRootNode(Node<RecipientBean> rootNode) { this.rootNode = rootNode; }
    public List<Node<RecipientBean>> getAllNodeList() { return allNodeList; }
    public void setAllNodeList(List<Node<RecipientBean>> allNodeList) { this.allNodeList = allNodeList; }
    public List<Node<RecipientBean>> getOrgNodelist() { return orgNodelist; }
    public void setOrgNodelist(List<Node<RecipientBean>> orgNodelist) { this.orgNodelist = orgNodelist; }
    public List<Node<RecipientBean>> getPersonNodelist() { return personNodelist; }
    public void setPersonNodelist(List<Node<RecipientBean>> personNodelist) { this.personNodelist = personNodelist; }
}
