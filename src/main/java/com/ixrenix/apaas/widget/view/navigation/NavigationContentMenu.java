/*
 * A title view that shows the first entry of a string list, plus an arrow that opens a dropdown of
 * all entries when there is more than one. The popup is built on the first click from the current
 * list and kept until setMenu replaces the list. Picking an entry closes the popup and, when a
 * listener is set, updates the title and reports the index and text. The arrow turns to 180
 * degrees while the popup is open and back to 0 when it is dismissed.
 */
package com.ixrenix.apaas.widget.view.navigation;

import com.ixrenix.apaas.widget.navigationbar.NavigationContentMenu.SingleTextAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationContentMenu extends LinearLayout implements INavigationContent {
    NavigationContentText tv_title;
    ImageView iv_nav;
    List<String> menuData = new ArrayList<>();
    private OnTitleSelectListener listener;
    private PopupWindow pop;
    private int popWinWidth;

    public NavigationContentMenu(Context context) {
        super(context);
        init();
    }

    public NavigationContentMenu(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    @Override
    public void init() {
        // Clearing first keeps a repeated init from inflating a second copy of the layout.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_navigation_menu, this, true);
        tv_title = findViewById(R.id.navigation_menu_text);
        iv_nav = findViewById(R.id.navigation_menu_img);
    }

    public void setMenu(List<String> datas) {
        menuData = datas;
        // The popup holds the list it was built from, so it is rebuilt for the new one.
        if (pop != null) {
            pop.dismiss();
            pop = null;
        }
        if (datas == null || datas.size() == 0) {
            tv_title.setText("");
            return;
        }
        String text = datas.get(0);
        tv_title.setText(text);
        if (datas.size() == 1) {
            // With a single entry the arrow is hidden and no click listener is added here.
            iv_nav.setVisibility(View.GONE);
        } else {
            iv_nav.setVisibility(View.VISIBLE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A later setMenu with null or an empty list leaves this listener in place.
                    if (menuData == null || menuData.isEmpty())
                        return;
                    if (pop == null)
                        generatePopupWindow();
                    openPopupWindow();
                }
            });
        }
    }

    public void setPosition(int pos) {
        // pos must be a valid index into the current list, otherwise get throws.
        String text = menuData.get(pos);
        tv_title.setText(text);
    }

    public void setOnTitleSelectListener(OnTitleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 创建popupwindow
     */
    private void generatePopupWindow() {
        Context context = getContext();
        // The popup is half the screen width, e.g. 540px on a 1080px-wide screen.
        int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;

        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.address_popuwindow_layout, null);
        ListView listView = view.findViewById(R.id.condition_dirs_view);
        // 设置颜色为透明
        listView.setCacheColorHint(0);

        // Up to four entries wrap their height. Five or more get a fixed height of four thirds of
        // the width (720px in the example above), and the list scrolls inside it.
        if (menuData.size() < 5) {
            pop = new PopupWindow(view);

            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            pop.setWidth(width);
            pop.setFocusable(true);
        } else {

            pop = new PopupWindow(view, width, width * 4 / 3, true);
        }
        // Kept for openPopupWindow, which centres the popup under the title.
        popWinWidth = width;
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.popuwindow_bg_short));
        pop.update();

        SingleTextAdapter adapter = new SingleTextAdapter(context, menuData);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                pop.dismiss();
                // The popup closes either way, but the title is only updated when a listener is
                // set.
                if (NavigationContentMenu.this.listener != null) {
                    tv_title.setText(menuData.get(position));
                    NavigationContentMenu.this.listener.onSelect(position, menuData.get(position));
                }
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_nav.animate().rotation(0);
            }
        });
    }

    /**
     * 打开popupwindow
     */
    private void openPopupWindow() {

        if (pop != null) {
            iv_nav.animate().rotation(180);
            // The x offset centres the popup under the title: a 300px title and a 540px popup give
            // (300 - 540) / 2 = -120. The -20 y offset raises the popup 20px over the title's
            // bottom edge.
            pop.showAsDropDown(tv_title, (tv_title.getWidth() - popWinWidth) / 2, -20);
        }
    }

    public interface OnTitleSelectListener {
        void onSelect(int position, String title);
    }
}
