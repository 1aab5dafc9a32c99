/*
 * Pairs the organisation browser's screen with its presenter. The presenter loads the ContactBean
 * tree and handles taps, then answers through the view's update methods, which redraw the left
 * list, its selected row, the right list or both, each with a page number.
 */
package com.ixrenix.quarora.apaas.contacts;

import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.List;

/** The organisation browser's screen and presenter. */
public interface IContactOrganStruct {

    interface view {
        void updateAllView(List<Node<ContactBean>> ltList, List<Node<ContactBean>> rtList, int page);

        void updateRightView(List<Node<ContactBean>> sourceList, int page);

        void updateLeftView(List<Node<ContactBean>> sourceList, int selectedPosition, int page);

        void updateLeftSelectItem(int selectedPosition, int page);

        void createView();
    }

    interface presenter {
        void initContactData();

        void loadPreContactData(Node<ContactBean> present);

        void leftContactClick(Node<ContactBean> left);

        void rightContactClick(int position, Node<ContactBean> onRightItemClick);
    }
}
