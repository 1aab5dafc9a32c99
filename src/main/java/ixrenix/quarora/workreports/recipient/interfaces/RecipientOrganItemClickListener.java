/*
 * Reports a click on a node in the left or right pane, with its position.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public interface RecipientOrganItemClickListener {
    void leftItemClick(Node<RecipientBean> node, int position);

    void RightItemClick(Node<RecipientBean> node, int position);
}
