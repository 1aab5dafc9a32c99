package com.ixrenix.quarora.tagselect.view.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixrenix.apaas.app.R;

/**
 * The popup of a tag's tip (layout_tag_popup), sized to its content.
 */
public class TagPopupWindow extends PopupWindow {
    public TagPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_tag_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
