/*
 * A segment control for the navigation bar, tinted with white and the theme's primary color. Its
 * segments come from a string list, and its selection is set by index.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.segment.FormSegmentView;

import java.util.List;

public class NavigationSegment extends FormSegmentView {

    public NavigationSegment(Context context) {
        super(context);

        int whiteColor = getResources().getColor(R.color.white);
        int mainColor = getColorPrimary();
        setTintColor(whiteColor,mainColor);
        setUnCheckedTintColor(mainColor,mainColor);
    }

    public void setMenu(List<String> datas) {
        // Resets the default position to the first segment before the new list is refreshed in.
        setDefaultPosition(0);
        FormViewData<List<String>> formViewData = new FormViewData<>(datas);
        refresh(formViewData);
    }

    public void setPosition(int pos) {
        setCheck(pos);
    }
}
