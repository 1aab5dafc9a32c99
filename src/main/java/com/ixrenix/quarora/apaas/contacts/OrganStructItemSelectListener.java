package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

/** A node with no lower level was chosen in the organisation browser (a person). */
public interface OrganStructItemSelectListener {
    void clickEvent(Node<ContactBean> treeNode);
}
