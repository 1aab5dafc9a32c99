/*
 * Pairs a two-pane organization view with its presenter. Each pane update in the view carries a
 * flag, and the view can refresh both panes, one pane, a single left item, or the selection. The
 * presenter loads the contacts, runs loadPreData for a node, and handles clicks on either pane.
 */
package ixrenix.quarora.workreports.recipient.interfaces;

import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/** The organization tab's view and presenter. */
public interface IRecipientOrgan {
    interface view {
        void updateAllView(List<Node<RecipientBean>> leftNodes, List<Node<RecipientBean>> rightNodes, int flag);

        void updateRightView(List<Node<RecipientBean>> rightNodes, int flag);

        void updateLeftView(List<Node<RecipientBean>> leftNodes, int position, int flag);

        void updateLeftSelectItem(int position, int flag);

        void createView();

        void updateSelectViewStatus(List<Node<RecipientBean>> selectNodes);
    }

    interface presenter {
        void initContactData();

        void loadPreData(Node<RecipientBean> node);

        void rightContactClick(int oldRightItemPosition, Node<RecipientBean> node);

        void leftContactClick(Node<RecipientBean> node);
    }
}
