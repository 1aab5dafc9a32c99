/*
 * Three Robolectric tests of the section-list widgets, run without a device. The first test drives
 * SectionList through its OnRecyclerViewListener: two groups of three children become eight
 * adapter items, a click on the first header collapses that group, and an idle scroll asks for
 * page 1. The second test gives SectionListView a SectionCallBack that describes one header and
 * two rows, then checks the bind and click callbacks in order. The third test checks that
 * StickyLinearLayoutManager's last-visible queries ignore the pinned header view. Every test calls
 * layout before it looks up view holders, so that child views exist.
 */
package com.ixrenix.apaas.sectionlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.section.holder.SectionViewHolder;
import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.section.stickyheaders.StickyHeaderModel;
import com.ixrenix.apaas.section.stickyheaders.StickyLinearLayoutManager;
import com.ixrenix.apaas.section.view.FormSectionItemView;
import com.ixrenix.apaas.section.view.SectionListView;
import com.ixrenix.apaas.sectionlist.bean.ChildData;
import com.ixrenix.apaas.sectionlist.bean.ParentData;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.holder.SectionContentViewHolder;
import com.ixrenix.apaas.sectionlist.listener.OnRecyclerViewListener;
import com.ixrenix.apaas.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SectionListsTest {

    /**
     * Measures with EXACTLY specs and then lays out at 480 by 800, so a RecyclerView creates and
     * binds its children synchronously. Without this call, findViewHolderForAdapterPosition
     * returns null and no bind events are recorded.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Builds a row whose only child is a 40-pixel-high container carrying the given id. The first
     * bind event asserts that the holder's getGroupView is non-null, and that check depends on the
     * header_layout id being present in the group row.
     */
    private static View row(Activity activity, int containerId) {
        LinearLayout row = new LinearLayout(activity);
        LinearLayout container = new LinearLayout(activity);
        container.setId(containerId);
        row.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        return row;
    }

    @Test
    public void sectionListShowsGroupsCollapsesAndAsksForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        SectionList list = new SectionList(activity, true, true);
        list.setRecyclerViewListener(new OnRecyclerViewListener() {
            @Override public void onRefresh() { events.add("refresh"); }
            @Override public void onLoadMore(int pageIndex) { events.add("page " + pageIndex); }
            @Override public View getGroupView(ViewGroup parent) { return row(activity, R.id.header_layout); }
            @Override public View getChildProView(ViewGroup parent) { return row(activity, R.id.child_pro_layout); }
            @Override public View getChildRowView(ViewGroup parent) { return row(activity, R.id.child_row_layout); }
            @Override public void onBindGroupHolder(SectionContentViewHolder holder, int g, int c, ParentData item) {
                // Records the group's value and whether the holder found the header container, as
                // in "group north true".
                events.add("group " + item.getValue() + " " + (holder.getGroupView() != null));
            }
            @Override public void onBindChildHolder(SectionContentViewHolder holder, int g, int c, int type, ChildData child) { }
        });
        List<RecyclerViewData> data = new ArrayList<>();
        for (String name : Arrays.asList("north", "south")) {
            data.add(new RecyclerViewData<>(new ParentData(name),
                    new ArrayList<>(Arrays.asList(new ChildData(1), new ChildData(2), new ChildData(3))), true));
        }
        list.refresh(data);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Eight items is two groups times one header plus three children each.
        assertEquals(8, adapter.getItemCount());

        layout(list);
        // The first bind happens only during layout, and it is north's header at position 0.
        assertEquals("group north true", events.get(0));
        // Clicking the header at position 0 collapses north and removes its three children: 8 − 3
        // = 5.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(5, adapter.getItemCount());

        // Lays out again so the views reflect the five-item adapter before the scroll state is
        // reported.
        layout(list);
        // Reports an idle scroll directly instead of scrolling. The listener's latest event must
        // then be the request for page 1.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals("page 1", events.get(events.size() - 1));
    }

    @Test
    public void sectionListViewBindsRowsFromItsCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        SectionListView list = new SectionListView(activity, false, false);
        list.setSectionCallBack(new SectionCallBack() {
            // one section of two rows: header, row, row
            @Override public int getItemViewType(int position) { return position == 0 ? SECTION_GROUP : ROW_CHILD; }
            @Override public int getItemCount() { return 3; }
            @Override public View getGroupView(ViewGroup parent) { return new FormSectionItemView(activity); }
            @Override public View getChildView(ViewGroup parent) { return new FormSectionItemView(activity); }
            @Override public int getSectionPosition(int position) { return 0; }
            // Adapter positions 1 and 2 map to rows 0 and 1 of the single section.
            @Override public int getRowPosition(int position) { return position - 1; }
            @Override public void onBindChildHolder(SectionViewHolder holder, int section, int row, int allRowIndex) { events.add("row " + row); }
            @Override public void onBindGroupHolder(SectionViewHolder holder, int sectionIndex, int allRowIndex) { events.add("section " + sectionIndex); }
            @Override public void onGroupItemClick(int allRowIndex, int sectionIndex, View headView) { }
            @Override public void onGroupItemLongClick(int allRowIndex, int sectionIndex, View headView) { }
            @Override public void onChildTouch(int allRowIndex, int sectionIndex, int rowIndex) { }
            @Override public void onGroupTouch(int allRowIndex, int sectionIndex) { }
            // Records the row index, so the click on adapter position 2 appears as "click 1".
            @Override public void onChildItemClick(int allRowIndex, int sectionIndex, int rowIndex, View rowView) { events.add("click " + rowIndex); }
            @Override public void onChildItemLongClick(int allRowIndex, int sectionIndex, int rowIndex, View rowView) { }
            @Override public void onRefresh() { }
            @Override public void onLoadMore(int pageIndex) { }
        });
        // Makes the view read getItemCount from the callback before the first layout.
        list.notifyDataSetChanged();
        layout(list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The binds come in adapter order (header, row 0, row 1) and the click comes last.
        assertEquals(Arrays.asList("section 0", "row 0", "row 1", "click 1"), events);
    }

    @Test
    public void lastVisibleRowIsTheBottomOneWhileAHeaderIsPinned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> data = new ArrayList<>();
        // Only position 0 is a StickyHeaderModel, which makes it the header the manager pins. The
        // other 29 items are plain objects.
        data.add(new StickyHeaderModel() { });
        for (int i = 1; i < 30; i++) data.add(new Object());
        RecyclerView list = new RecyclerView(activity);
        // The manager reads the item list through this lambda on each call, so it sees the same
        // list the adapter counts.
        StickyLinearLayoutManager manager = new StickyLinearLayoutManager(activity, () -> data);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(activity);
                // Each row is 100 pixels high, so the 800-pixel view holds eight rows at a time.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return data.size(); }
        });
        layout(list);
        list.scrollBy(0, 250);
        // rows of 100 from 2 (at -50) down to 10 (at 750) under the pinned header of row 0
        assertEquals(10, manager.findLastVisibleItemPosition());
        // Row 9 spans 650 to 750 and lies completely on screen. Row 10 ends at 850, so it counts
        // only as visible.
        assertEquals(9, manager.findLastCompletelyVisibleItemPosition());
        // The pinned header for position 0 is attached as the last child view, yet neither
        // last-visible query above returns it.
        assertEquals(0, manager.getPosition(list.getChildAt(list.getChildCount() - 1)));
    }
}
