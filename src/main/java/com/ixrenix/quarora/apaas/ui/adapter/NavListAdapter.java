/*
 * Backs a navigation list of ItemContent rows whose type picks one of three layouts: a normal row
 * with icon and name, a divider, or an exit row that shows only its name. getView also records in
 * dataMap the last position at which each icon resource was bound, and callers read it through
 * getDataMap. Divider rows report themselves disabled, so the list does not treat them as
 * clickable.
 */
package com.ixrenix.quarora.apaas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;

import java.util.HashMap;
import java.util.List;

public class NavListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so the count is shared by every adapter instance for the life of the process.
     */
    private static int showTimes = 0;

    /**
     * Maps icon resource id to position. It fills only as rows are bound, so rows never scrolled
     * into view are absent, and of two rows with the same icon only the later-bound one is kept.
     */
    private HashMap<Integer, Integer> dataMap = new HashMap<Integer, Integer>();
    public static final int ITEM_SYTLE = 1;
    public static final int DIVIDE_STYLE = 2;
    public static final int EXIT_STYLE = 3;

    static class ViewHolder {
        RelativeLayout itemRel;
        ImageView itemIcon;
        TextView itemText;
    }

    public static class ItemContent {
        private int type;
        private int iconId;
        private String itemName;
        /**
         * Set by the constructor or setFlag; no code here reads it.
         */
        private boolean flag;

        public ItemContent(int type, String itemName, int iconId) {
            this.type = type;
            this.itemName = itemName;
            this.iconId = iconId;
            this.flag = false;
        }

        public ItemContent(int type, String itemName, int iconId, boolean flag) {
            this.type = type;
            this.itemName = itemName;
            this.iconId = iconId;
            this.flag = flag;
        }

        public int getType() {
            return type;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public int getIconId() {
            return iconId;
        }
    }

    List<ItemContent> content;

    public NavListAdapter(List<ItemContent> content, Context context) {
        this.context = context;
        this.content = content;
    }

    public void setContent(List<ItemContent> content) {
        this.content = content;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    /**
     * The id is the icon resource id, so rows sharing an icon share an id.
     */
    @Override
    public long getItemId(int position) {
        return content.get(position).getIconId();
    }

    /**
     * The types used are 1, 2 and 3, and a list requires each type to be below this count, so 4
     * covers them with slot 0 unused.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    public int getItemViewType(int position) {
        return content.get(position).getType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return content.get(position).getType() != DIVIDE_STYLE ? true : false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Runs before the type check, so dividers and exit rows are recorded too.
        dataMap.put(content.get(position).getIconId(), position);
        if (content.get(position).getType() == ITEM_SYTLE) {
            ViewHolder itemHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_item, parent, false);
                itemHolder = new ViewHolder();
                itemHolder.itemRel = convertView.findViewById(R.id.nav_item_rel);
                itemHolder.itemText = convertView.findViewById(R.id.nav_item_name);
                itemHolder.itemIcon = convertView.findViewById(R.id.nav_item_img);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ViewHolder) convertView.getTag();
            }
            itemHolder.itemText.setText(content.get(position).getItemName());
            // Counts only the first bind of the row with this exact name, and the counter is
            // static across instances.
            if (content.get(position).getItemName().equals("高级设置") && showTimes == 0) {
                showTimes++;
            }
            itemHolder.itemIcon.setImageDrawable(context.getResources().getDrawable(content.get(position).getIconId()));
        } else if (content.get(position).getType() == DIVIDE_STYLE) {
            // Divider views are inflated afresh each time rather than reusing convertView.
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_divide, parent, false);
        } else if (content.get(position).getType() == EXIT_STYLE) {
            // The exit row reuses the item layout but sets only its text, so the layout's icon
            // view is left untouched.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_item, parent, false);
            }
            TextView txtView = convertView.findViewById(R.id.nav_item_name);
            txtView.setText(content.get(position).getItemName());
        }
        // For any type other than the three constants, the given convertView is returned
        // unchanged.
        return convertView;
    }

    public HashMap<Integer, Integer> getDataMap() {
        return dataMap;
    }
}
