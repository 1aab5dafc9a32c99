/*
 * Lays out two equal-width ListViews side by side, each driven by an adapter over a row list and a
 * checked list that this view owns. The reload methods pass new nodes to fill, which copies them
 * in and rebuilds the checked list from each node's own isSelectStatus, and then the adapters
 * redraw. When a box is ticked, an adapter calls multiSelectEventLeft or multiSelectEventRight,
 * which rebuild the other column's checked list from the nodes and pass the change on to the
 * ISelectedUpdateListener. Touches on both lists are also fed to an optional GestureDetector.
 */
package ixrenix.quarora.workreports.recipient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.adapter.RecipientOrganLeftAdapter;
import ixrenix.quarora.workreports.recipient.adapter.RecipientOrganRightAdapter;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientCheckBoxSelectListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientOrganItemClickListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.util.Rotate3dAnimation;

/**
 * One level of the organization tab: the organizations of a level on the left, the children of the
 * highlighted one on the right, each row with a check box. A fling to the right goes back a level.
 */
@SuppressLint("ViewConstructor")
public class RecipientOrganContentView extends LinearLayout implements RecipientCheckBoxSelectListener {
    private final ListView leftList;
    private final ListView rightList;
    /**
     * These four lists are handed to the adapters by reference in the constructor. They are only
     * ever cleared and refilled in place, so the adapters always see the current rows.
     */
    private final List<Node<RecipientBean>> leftData = new ArrayList<>();
    private final List<Node<RecipientBean>> rightData = new ArrayList<>();
    private final List<Node<RecipientBean>> leftSelected = new ArrayList<>();
    private final List<Node<RecipientBean>> rightSelected = new ArrayList<>();
    private final RecipientOrganLeftAdapter leftAdapter;
    private final RecipientOrganRightAdapter rightAdapter;
    private ISelectedUpdateListener selectedUpdateListener;

    @SuppressLint("ClickableViewAccessibility")
    public RecipientOrganContentView(Context context, GestureDetector detector, RecipientOrganItemClickListener listener,
                                     String token, String tenantCode) {
        super(context);
        setOrientation(HORIZONTAL);
        leftList = new ListView(context);
        rightList = new ListView(context);
        // A width of 0 with a weight of 1 on both columns splits the width in half.
        addView(leftList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(rightList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        leftAdapter = new RecipientOrganLeftAdapter(context, leftData, leftSelected);
        rightAdapter = new RecipientOrganRightAdapter(context, rightData, rightSelected);
        leftAdapter.setMultiselectable("1");
        leftAdapter.setItemClickListener(listener);
        leftAdapter.setCheckBoxSelectListener(this);
        leftAdapter.setUserInfo(token, tenantCode);
        rightAdapter.setMultiselectable("1");
        rightAdapter.setItemClickListener(listener);
        rightAdapter.setCheckBoxSelectListener(this);
        rightAdapter.setUserInfo(token, tenantCode);
        leftList.setAdapter(leftAdapter);
        rightList.setAdapter(rightAdapter);
        // Each listener returns what detector.onTouchEvent returns. When that is true, Android
        // does not pass the event to the ListView's own handling, so the list scrolls and clicks
        // only on events the detector leaves.
        if (detector != null) {
            leftList.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
            rightList.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
    }

    public void setSelectedUpdateListener(ISelectedUpdateListener selectedUpdateListener) {
        this.selectedUpdateListener = selectedUpdateListener;
    }

    /**
     * Redraws both columns without changing their lists. Use it after node state has changed in
     * place.
     */
    public void updateOrganStruct() {
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces both columns. A null list leaves that column empty.
     */
    public void reloadOrganStruct(List<Node<RecipientBean>> left, List<Node<RecipientBean>> right) {
        fill(leftData, leftSelected, left);
        fill(rightData, rightSelected, right);
        updateOrganStruct();
    }

    /**
     * Replaces only the left column, then scrolls it so that row position is shown.
     */
    public void reloadLtOrganStruct(List<Node<RecipientBean>> left, int position) {
        fill(leftData, leftSelected, left);
        leftList.setSelection(position);
        leftAdapter.notifyDataSetChanged();
    }

    public void reloadRtOrganStruct(List<Node<RecipientBean>> right) {
        fill(rightData, rightSelected, right);
        rightAdapter.notifyDataSetChanged();
    }

    /** Copies the nodes in and marks as checked those whose bean is selected. */
    private static void fill(List<Node<RecipientBean>> data, List<Node<RecipientBean>> selected, List<Node<RecipientBean>> nodes) {
        // Both lists are cleared before the null check, so null input empties the column instead
        // of keeping the old rows. A node that appears twice in the input is added twice to both
        // lists.
        data.clear();
        selected.clear();
        if (nodes == null) return;
        data.addAll(nodes);
        // The checked list is derived from each node's own flag, so a node's selection state
        // decides what shows as checked, not this list.
        for (Node<RecipientBean> node : nodes) {
            if (node.isSelectStatus()) selected.add(node);
        }
    }

    /**
     * Empties only the checked lists and leaves the rows. The next fill rebuilds the checked lists
     * from the nodes' flags.
     */
    public void clearSelectedLists() {
        leftSelected.clear();
        rightSelected.clear();
    }

    public void setLtSelectPosition(int position) {
        leftAdapter.setSelectedPosition(position);
        leftAdapter.notifyDataSetChanged();
    }

    public void setRightViewAnim() {
        // The layout animation plays on the right list's children at its next layout pass. Each
        // child starts 0.1 × 200 = 20 ms after the one before it, in list order.
        Animation animation = new Rotate3dAnimation(90, 0, 0.5f, 0.5f, 0.5f, false);
        animation.setDuration(200);
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.1f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        rightList.setLayoutAnimation(controller);
    }

    @Override
    public void multiSelectEventLeft(Node<RecipientBean> node, int position) {
        // the children on the right follow a checked or unchecked organization
        fill(rightData, rightSelected, new ArrayList<>(rightData));
        // Both adapters redraw, since the left column's box has changed as well.
        updateOrganStruct();
        if (selectedUpdateListener != null) selectedUpdateListener.notifyUpdateMultiSelect();
    }

    @Override
    public void multiSelectEventRight(Node<RecipientBean> node, int position) {
        // The mirror of the left case, copying leftData for the same reason before fill clears it.
        fill(leftData, leftSelected, new ArrayList<>(leftData));
        updateOrganStruct();
        if (selectedUpdateListener != null) selectedUpdateListener.notifyUpdateMultiSelect();
    }
}
