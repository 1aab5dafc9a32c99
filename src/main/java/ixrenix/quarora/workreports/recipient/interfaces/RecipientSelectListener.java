/*
 * Receives a list of selected recipient nodes.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public interface RecipientSelectListener {
    void onRecipientSelect(List<Node<RecipientBean>> selectNodes);
}
