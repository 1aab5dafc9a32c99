/*
 * Reports a checkbox toggle on a node in the left or right pane, with the item's position.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public interface RecipientCheckBoxSelectListener {
    void multiSelectEventLeft(Node<RecipientBean> node, int position);

    void multiSelectEventRight(Node<RecipientBean> node, int position);
}
