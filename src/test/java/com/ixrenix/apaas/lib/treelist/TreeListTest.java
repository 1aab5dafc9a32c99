/*
 * Builds a small tree, with one category holding two leaves plus one top-level leaf, and shows it
 * through TreeList. After the view is attached and refresh is called, two columns are laid out. A
 * leaf click in the child column reaches the callback as "isLeaf category data".
 */
package com.ixrenix.apaas.lib.treelist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.lib.treelist.main.Type;
import com.ixrenix.apaas.lib.treelist.model.Node;
import com.ixrenix.apaas.lib.treelist.model.Tree;
import com.ixrenix.apaas.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeListTest {

    @Test
    public void categoriesOpenColumnsAndALeafIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tree<String> tree = new Tree<>("root");
        Node<String> sales = new Node<>(Type.CATEGORY, "sales", "Sales");
        sales.addChild(new Node<>(Type.LEAF, "trip", "Business trip"));
        sales.addChild(new Node<>(Type.LEAF, "leave", "Leave"));
        tree.addChild(sales);
        tree.addChild(new Node<>(Type.LEAF, "other", "Other"));

        List<String> selected = new ArrayList<>();
        TreeList treeList = new TreeList();
        View view = treeList.getView(activity);
        // The callback joins its three arguments with spaces, so a click on the "leave" leaf
        // records "true leave Leave".
        treeList.setCallback((isLeaf, category, data) -> selected.add(isLeaf + " " + category + " " + data));
        FrameLayout container = new FrameLayout(activity);
        container.addView(view);
        activity.setContentView(container);
        // Refresh runs after the view is in the activity's content, with the callback already set.
        treeList.refresh(tree);

        RecyclerView columns = view.findViewById(R.id.recyclerview);
        // the top level, and the children of its first entry
        assertEquals(2, columns.getAdapter().getItemCount());

        // Column 1 holds the children of the first top-level entry, "sales", which is where
        // "leave" appears.
        treeList.onChildListItemClick(1, Type.LEAF, "leave", "Leave");
        assertEquals("true leave Leave", selected.get(0));
    }
}
