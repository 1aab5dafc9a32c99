package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

/** Clicks on the organisation browser's left (current level) and right (children) lists. */
public interface ContactOrganItemClickListener {
    void leftItemClick(Node<ContactBean> node, int selectPosition);

    void RightItemClick(Node<ContactBean> node, int selectPosition);
}
