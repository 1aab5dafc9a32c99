/*
 * Receives the list of recipient nodes selected in the organization tree.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public interface IOrganSelectedDataListener {
    void notifyOrgDataSelect(List<Node<RecipientBean>> selectNodes);
}
