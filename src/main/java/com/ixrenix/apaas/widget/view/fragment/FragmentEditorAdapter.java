/*
 * Drives a RecyclerView for a list of editable rows that can be framed by a header item and a
 * footer item. The adapter keeps no row data itself: a FragmentEditorDataSource supplies counts,
 * titles and display flags and binds each row's content, while a FragmentEditorDelegate receives
 * the delete, row click, clean-all and append actions. getItemCount and getItemViewType place
 * optional header and footer slots around the data source's rows, and getRealityPosition maps an
 * adapter position back to a data-source row index. The view mode string picks the row background,
 * padding and separator line when row holders are created. The data source must be set before the
 * list asks for items, because counting and typing read it directly.
 */
package com.ixrenix.apaas.widget.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.section.view.FormSectionItemView;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;

public class FragmentEditorAdapter extends RecyclerView.Adapter<FragmentEditorHolder> {

    /**
     * View-type codes returned by getItemViewType and stored in each holder's holderType, so
     * onBindViewHolder can branch on the holder without working out the position's type again.
     */
    private static final int FRAGMENT_EDITOR_HOLDER_TYPE_ROW = 1;
    private static final int FRAGMENT_EDITOR_HOLDER_TYPE_HEADER = 2;
    private static final int FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER = 3;

    private FragmentEditorDataSource dataSource;
    private FragmentEditorDelegate delegate;
    private Context context;
    /**
     * Empty by default, which makes setupViewBackgroup and setupViewPadding keep the values from
     * the inflated layout; setViewMode turns null back into empty.
     */
    private String viewMode = "";

    FragmentEditorAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public FragmentEditorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FragmentEditorHolder holder = null;
        if (null == dataSource) return null;
        switch (viewType) {
            case FRAGMENT_EDITOR_HOLDER_TYPE_ROW:
                // Row subviews are looked up once here and cached in the holder. View-mode styling
                // is applied only at creation, so a later setViewMode affects only rows whose
                // holders are created afterwards.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_fragment_editor_row_view, parent, false);
                holder = new FragmentEditorHolder(v, viewType);
                holder.layout_container = v.findViewById(R.id.fragment_editor_row_container);
                holder.layout_container.setMatchContent(true);
                holder.layout_header = v.findViewById(R.id.form_fragment_editor_header);
                holder.layout_row = v.findViewById(R.id.form_fragment_editor_row);
                holder.row_separate_line = v.findViewById(R.id.fragment_editor_row_separate_line);
                holder.header_title = v.findViewById(R.id.fragment_editor_header_title);
                holder.fragment_header_delete_button = v.findViewById(R.id.fragment_editor_row_header_delete);
                holder.fragment_delete_button = v.findViewById(R.id.fragment_editor_row_delete);
                //set background color
                setupViewBackgroup(holder.layout_row);
                //set padding
                setupViewPadding(holder.layout_container);
                //set separate line visibility
                setupLine(holder.row_separate_line);
                break;
            case FRAGMENT_EDITOR_HOLDER_TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_fragment_editor_header_view, parent, false);
                holder = new FragmentEditorHolder(v, viewType);
                TextView header_title = v.findViewById(R.id.fragment_editor_header_title);
                // The header title and footer title are set again in onBindViewHolder, so a reused
                // holder still shows the data source's current title.
                header_title.setText(dataSource.getFragmentHeaderTitle());
                break;
            case FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_fragment_editor_footer_view, parent, false);
                holder = new FragmentEditorHolder(v, viewType);
                TextView footer_title = v.findViewById(R.id.fragment_editor_footer_title);
                footer_title.setText(dataSource.getFragmentFooterTitle());
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(FragmentEditorHolder holder, int position) {
        if (null == dataSource) return;
        switch (holder.holderType) {
            case FRAGMENT_EDITOR_HOLDER_TYPE_ROW:
                // Converts the adapter position to a data-source index: with a header shown,
                // adapter position 3 is row 2. The click listeners below capture this index.
                final int realityPosition = getRealityPosition(position);
                dataSource.onBindViewHolder(holder, realityPosition);
                int header_visibility;
                int header_delete_visibility = View.VISIBLE;
                int delete_visibility = View.VISIBLE;
                // The header strip follows isDisplayRowHeader. When rows cannot be deleted, both
                // delete buttons are hidden. Otherwise only the header's delete button shows when
                // the row header is displayed, and only the inline one shows when it is not. For
                // example, canDeleteRow true and isDisplayRowHeader true leave the header delete
                // visible and the inline delete gone.
                if (dataSource.isDisplayRowHeader()) {
                    header_visibility = View.VISIBLE;
                } else {
                    header_visibility = View.GONE;
                }
                if (!dataSource.canDeleteRow()) {
                    header_delete_visibility = View.GONE;
                    delete_visibility = View.GONE;
                }
                if (dataSource.isDisplayRowHeader()) {
                    delete_visibility = View.GONE;
                }
                holder.layout_header.setVisibility(header_visibility);
                holder.fragment_header_delete_button.setVisibility(header_delete_visibility);
                holder.fragment_delete_button.setVisibility(delete_visibility);
                // Stores the data-source row index on the container view that the holder exposes
                // through getContainer.
                holder.layout_container.setTag(realityPosition);
                holder.header_title.setText(dataSource.getFragmentRowHeaderTitle(realityPosition));
                // Listeners are reassigned on every bind because holders are reused, so each click
                // reports the row index from the most recent bind. Both delete buttons lead to the
                // same delegate call.
                holder.fragment_delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != delegate)
                            delegate.deleteFragmentRowAt(realityPosition);
                    }
                });
                // Touches on the row body go to clickFragmentRowAt; the cast below requires the
                // row layout to be a FormSectionItemView.
                holder.fragment_header_delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != delegate)
                            delegate.deleteFragmentRowAt(realityPosition);
                    }
                });
                ((FormSectionItemView) holder.layout_row).setOnFormSectionItemTouchListener(new FormSectionItemView.OnFormSectionItemTouchListener() {
                    @Override
                    public void onFormSectionItemTouchEvent() {
                        if (null != delegate)
                            delegate.clickFragmentRowAt(realityPosition);
                    }
                });
                break;
            case FRAGMENT_EDITOR_HOLDER_TYPE_HEADER:
                TextView header_title = holder.itemView.findViewById(R.id.fragment_editor_header_title);
                ImageButton clean_button = holder.itemView.findViewById(R.id.fragment_editor_header_clean);
                // The clean-all button shows only when the data source allows it, and it asks the
                // delegate to clear the fragment.
                clean_button.setVisibility(dataSource.canCleanAllRows() ? View.VISIBLE : View.GONE);
                header_title.setText(dataSource.getFragmentHeaderTitle());
                clean_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != delegate)
                            delegate.cleanFragment();
                    }
                });
                break;
            case FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER:
                TextView footer_title = holder.itemView.findViewById(R.id.fragment_editor_footer_title);
                LinearLayout footer_container = holder.itemView.findViewById(R.id.fragment_editor_footer_container);
                footer_title.setText(dataSource.getFragmentFooterTitle());
                // The whole footer container, not just its title, is the tap target that asks the
                // delegate to append a row.
                footer_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != delegate)
                            delegate.appendFragment();
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header sits at 0 when it is shown. The footer comes right after the last row: at
        // getItemCount() + 1 with a header, or at getItemCount() without one. Every other position
        // is a row. For example, with 3 rows and both header and footer shown, 0 is the header, 1
        // to 3 are rows and 4 is the footer.
        if (dataSource.isDisplayHeader() && position == 0)
            return FRAGMENT_EDITOR_HOLDER_TYPE_HEADER;
        else if (dataSource.isDisplayHeader()) {
            if (dataSource.isDisplayFooter() && position == dataSource.getItemCount() + 1)
                return FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER;
        } else {
            if (dataSource.isDisplayFooter() && position == dataSource.getItemCount())
                return FRAGMENT_EDITOR_HOLDER_TYPE_FOOTER;
        }
        return FRAGMENT_EDITOR_HOLDER_TYPE_ROW;
    }

    @Override
    public int getItemCount() {
        // The row count plus one for the header and one for the footer; 3 rows with both shown
        // gives 5 items.
        int count = dataSource.getItemCount();
        if (dataSource.isDisplayHeader()) count += 1;
        if (dataSource.isDisplayFooter()) count += 1;
        return count;
    }

    /**
     * A non-empty mode sets the row background: "card" uses #EFF1F5, and every other mode,
     * including unknown ones, uses white. An empty mode leaves the layout's background unchanged.
     */
    private void setupViewBackgroup(LinearLayout containView) {
        if (viewMode.length() < 1) return;
        switch (viewMode) {
            case "plain":
                containView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case "free":
                containView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case "grid":
                containView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
            case "card":
                containView.setBackgroundColor(Color.parseColor("#EFF1F5"));
                break;
            default:
                containView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                break;
        }
    }

    /**
     * Only "free" adds padding: 10dp converted to pixels on the left, top and bottom, with none on
     * the right. Every other non-empty mode sets zero padding, and an empty mode keeps the
     * layout's padding.
     */
    private void setupViewPadding(LinearLayout containView) {
        if (viewMode.length() < 1) return;
        switch (viewMode) {
            case "plain":
                containView.setPadding(0, 0, 0, 0);
                break;
            case "free":
                int padding = DisplayUtil.dp2px(10);
                containView.setPadding(padding, padding, 0, padding);
                break;
            case "grid":
                containView.setPadding(0, 0, 0, 0);
                break;
            case "card":
                containView.setPadding(0, 0, 0, 0);
                break;
            default:
                containView.setPadding(0, 0, 0, 0);
                break;
        }
    }

    /**
     * Unlike the two methods above, this also runs for an empty mode, which falls to the default
     * branch and shows the line. "free", "list", "table" and "grid" hide it.
     */
    private void setupLine(View line) {
        switch (viewMode) {
            case "plain":
                line.setVisibility(View.VISIBLE);
                break;
            case "free":
            case "list":
            case "table":
            case "grid":
                line.setVisibility(View.GONE);
                break;
            case "card":
                line.setVisibility(View.VISIBLE);
                break;
            default:
                line.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Subtracts one when a header occupies position 0; otherwise positions map one to one. Without
     * a data source the position is returned unchanged.
     */
    private int getRealityPosition(int position) {
        if (null != dataSource) {
            if (dataSource.isDisplayHeader())
                return position - 1;
        }
        return position;
    }

    public void setDataSource(FragmentEditorDataSource ds) {
        this.dataSource = ds;
    }

    public void setDelegate(FragmentEditorDelegate dg) {
        this.delegate = dg;
    }

    /**
     * Takes effect only for row holders created after this call, since styling is applied in
     * onCreateViewHolder.
     */
    public void setViewMode(String viewMode) {
        this.viewMode = null == viewMode ? "" : viewMode;
    }
}
