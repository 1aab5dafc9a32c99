/*
 * Builds an expandable list in a Robolectric activity with inflated group and child rows. It
 * checks the adapter's row count before and after a group is tapped, and the order in which the
 * callback sees binds and the expansion.
 */
package com.example.expandablelist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.expandablelist.adapter.ParentData;
import com.example.expandablelist.holder.ConcreteChildViewHolder;
import com.example.expandablelist.holder.ConcreteParentViewHolder;
import com.ixrenix.apaas.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListTest {

    @Test
    public void groupsExpandAndTheirRowsAreBoundWithTheirDataThroughTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        ExpandableList list = ExpandableList.with(activity);
        // Only the callbacks this test records are overridden; the rest keep
        // EmptyExpandableListCallback's behavior.
        View view = list.load(new ArrayList<ParentData>()).create(new ExpandableListCallback.EmptyExpandableListCallback() {
            @Override public View createHeaderView(ViewGroup parent) {
                return LayoutInflater.from(activity).inflate(R.layout.layout_foldlist_parent_item, parent, false);
            }
            @Override public View createContentView(ViewGroup parent) {
                return LayoutInflater.from(activity).inflate(R.layout.layout_foldlist_child_item, parent, false);
            }
            @Override public void onBindItemParentViewHolder(ConcreteParentViewHolder holder, int position, HashMap<String, String> data) {
                events.add("group " + position + ": " + data.get("parent"));
            }
            @Override public void onBindItemChildViewHolder(ConcreteChildViewHolder holder, int parent, int child, HashMap<String, String> data) {
                events.add("child " + parent + "." + child + ": " + data.get("child"));
            }
            @Override public void onParentViewExpanded(int position) { events.add("expanded " + position); }
        });
        // No ParentData was loaded, so the two rows counted below come from refresh(2).
        list.refresh(2);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        // A RecyclerView creates and binds holders only during layout, so it is measured and laid
        // out before any holder is looked up.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        assertEquals(2, recyclerView.getAdapter().getItemCount());

        // Tapping group 1 expands it; the second layout binds its one child, so the count goes
        // from 2 to 3.
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        // The events run in this order: groups 0 and 1 bound on the first layout, then expanded 1
        // on the tap, then child 1.0 bound last on the second layout.
        assertEquals("expanded 1", events.get(2));
        assertEquals("group 0: parent 0", events.get(0));
        assertEquals("child 1.0: child1 0", events.get(events.size() - 1));
    }
}
