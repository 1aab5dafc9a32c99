/*
 * Builds both text views in code, star before title in one centred row; setRequire records the
 * flag and toggles the star, while setTitleColor and setViewStyle both set the title colour, so
 * whichever runs last wins.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;

/**
 * Title of a form field: a red "*" while the field is required, then the title text.
 */
public class FormBaseLabelView extends LinearLayout {
    private final TextView requireView;
    private final TextView titleView;
    private boolean require;

    public FormBaseLabelView(Context context) {
        this(context, null);
    }

    public FormBaseLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        requireView = new TextView(context);
        requireView.setText("*");
        requireView.setTextColor(Color.RED);
        // GONE rather than INVISIBLE, so an optional field's title starts at the left edge with no
        // gap.
        requireView.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(requireView);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        // A title set to null reads back as an empty string.
        return titleView.getText().toString();
    }

    public void setRequire(boolean require) {
        this.require = require;
        requireView.setVisibility(require ? VISIBLE : GONE);
    }

    /**
     * Returns the last value passed to setRequire, false before any call.
     */
    public boolean getRequire() {
        return require;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Sheet (table) fields use a smaller grey title; the others the normal one.
     */
    public void setViewStyle(ViewStyle style) {
        boolean sheet = style == ViewStyle.Sheet;
        // Sheet gives 13sp in #666666; any other style, null included, restores the constructor's
        // 15sp in #333333.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sheet ? 13 : 15);
        titleView.setTextColor(Color.parseColor(sheet ? "#666666" : "#333333"));
    }
}
