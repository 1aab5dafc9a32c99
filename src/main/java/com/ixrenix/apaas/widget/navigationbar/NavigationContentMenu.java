/*
 * Shows a title with a drop-down arrow and, when given more than one entry, a popup list for
 * picking another. setMenu stores the list, shows its first entry and installs a click listener
 * that builds the popup lazily and opens it under the title. Opening rotates the arrow to 180
 * degrees and dismissing rotates it back. Picking a row dismisses the popup and, only when an
 * OnTitleSelectListener is set, updates the title and reports the position and text. The list,
 * popup and listener are shared state across these calls.
 */
package com.ixrenix.apaas.widget.navigationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrenix.apaas.quarora_lib.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationContentMenu extends LinearLayout {
    NavigationContentText tv_title;
    ImageView iv_nav;
    /**
     * Replaced wholesale by setMenu; the popup's adapter keeps the list that was current when the
     * popup was built.
     */
    List<String> menuData = new ArrayList<>();

    public NavigationContentMenu(Context context) {
        super(context);
        init();
    }

    public NavigationContentMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Clearing first keeps only the inflated layout as content; with attachToRoot true the
        // layout's views are added straight to this view.
        this.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_menu, this, true);
        // Both views come from the inflated layout and every other method assumes they exist.
        tv_title = findViewById(R.id.navigation_menu_text);
        iv_nav = findViewById(R.id.navigation_menu_img);
    }

    /**
     * Null or empty data clears the title only; the arrow visibility and any earlier click
     * listener stay as they were. The popup is built on the first click after each call and then reused.
     */
    public void setMenu(final List<String> menuData) {
        this.menuData = menuData;
        // Dropping the old popup makes the next click rebuild it from the new list.
        if (pop != null) {
            pop.dismiss();
            pop = null;
        }
        if (menuData == null || menuData.size() == 0) {
            tv_title.setText("");
            return;
        }
        final String title = menuData.get(0);
        tv_title.setText(title);

        if (menuData.size() == 1) {
            // A click listener installed by an earlier multi-entry call stays, so a click can
            // still open a one-row popup.
            iv_nav.setVisibility(View.GONE);
        } else {
            iv_nav.setVisibility(View.VISIBLE);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time instead of the captured parameter, so a later
                    // setMenu with null or empty data makes clicks do nothing.
                    List<String> current = NavigationContentMenu.this.menuData;
                    if (current == null || current.isEmpty()) {
                        return;
                    }
                    if (pop == null) {
                        generatePopupWindow();
                    }
                    openPopupWindow();
                }
            });
        }
    }

    /**
     * Updates only the title and does not notify the listener; position must be within the current
     * list, and the list must be non-null.
     */
    public void setPosition(int position) {
        String title = menuData.get(position);
        tv_title.setText(title);
    }

    public interface OnTitleSelectListener {
        void onSelect(int position, String title);
    }

    private OnTitleSelectListener listener;

    public void setOnTitleSelectListener(OnTitleSelectListener listener) {
        this.listener = listener;
    }

    private PopupWindow pop;
    /**
     * Recorded on each build so openPopupWindow can center the popup under the title.
     */
    private int popWinWidth;//popupwindow的宽度，

    private void generatePopupWindow() {
        Context context = getContext();
        // Half the screen width: a 1080 px wide display gives 540.
        int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
        View inflate = LayoutInflater.from(context).inflate(R.layout.navigation_menu_list, null);
        ListView listView = inflate.findViewById(R.id.condition_dirs_view);
        listView.setCacheColorHint(0);
        // Under five entries the height wraps the rows; from five up it is fixed at width*4/3,
        // e.g. 540 gives 720, so longer lists scroll. Both branches are focusable.
        if (menuData.size() < 5) {
            pop = new PopupWindow(inflate);
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setWidth(width);
            pop.setFocusable(true);
        } else {
            pop = new PopupWindow(inflate, width, width * 4 / 3, true);
        }
        popWinWidth = width;
        pop.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.popuwindow_bg_short));
        pop.update();
        SingleTextAdapter adapter = new SingleTextAdapter(context, menuData);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pop.dismiss();
                if (listener != null) {
                    // Without a listener a pick only closes the popup and the title stays
                    // unchanged.
                    tv_title.setText(menuData.get(position));
                    listener.onSelect(position, menuData.get(position));
                }
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_nav.animate().rotation(0);//还原箭头方向
            }
        });
    }

    /**
     * Does nothing when no popup exists. With a 300 px title and a 540 px popup the x offset is
     * (300-540)/2 = -120.
     */
    private void openPopupWindow() {
        if (pop != null) {
            iv_nav.animate().rotation(180);//旋转箭头
            // centered horizontally under the title, shifted up by 20px
            pop.showAsDropDown(tv_title, (tv_title.getWidth() - popWinWidth) / 2, -20);
        }
    }

    /**
     * Read-only adapter over the given list; item ids are the positions.
     */
    public static class SingleTextAdapter extends BaseAdapter {
        private List<String> conditions;
        private Context activity;

        public SingleTextAdapter(Context activity,
                                 List<String> conditions) {
            this.activity = activity;
            this.conditions = conditions;
        }

        public int getCount() {
            return conditions.size();
        }

        public Object getItem(int position) {
            return conditions.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder = null;

            // Inflates a row and tags it with a holder only when no recycled view is given;
            // recycled rows reuse the holder and skip findViewById.
            if (rowView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                rowView = inflater
                        .inflate(R.layout.navigation_menu_list_item, parent, false);
                viewHolder.textView = rowView.findViewById(R.id.name);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            String singleCondition = conditions.get(position);
            viewHolder.textView.setText(singleCondition);
            return rowView;
        }

        public class ViewHolder {
            public TextView textView;
        }
    }
}
