package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/** Told when the picked recipients change, in the contact list or in the organization tree. */
public interface ISelectedUpdateListener {
    void notifyContactSelect(List<Node<RecipientBean>> selectNodes);

    void notifyUpdateMultiSelect();
}
