/*
 * A RadioGroup that draws one borderless radio button per title as a segment, with text and
 * background colours switched by the checked state. setTitles, refresh and both tint setters
 * rebuild every segment from the stored titles and colours, then re-check defaultPosition. The
 * checked-change listener reports to OnSelectedListener only when the change comes from a pressed
 * button, so checks made in code stay silent.
 */
package com.ixrenix.apaas.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * A segmented control: one segment per title, one checked at a time; a tap on a segment tells the
 * listener its title and position.
 */
public class SegmentedGroup extends RadioGroup implements FormViewBehavior<List<String>> {
    public interface OnSelectedListener {
        void onSelected(String title, int position);
    }

    private final List<String> titles = new ArrayList<>();
    private int defaultPosition;
    private int checkedTextColor = Color.WHITE;
    private int checkedColor;
    private int unCheckedTextColor;
    private int unCheckedColor;
    private OnSelectedListener listener;

    public SegmentedGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Until a tint is set, the checked fill, the unchecked text and the unchecked colour all
        // take the theme's primary colour, and checked text is white.
        checkedColor = getColorPrimary();
        unCheckedTextColor = checkedColor;
        unCheckedColor = checkedColor;
        setOnCheckedChangeListener((group, checkedId) -> {
            View button = findViewById(checkedId);
            int position = indexOfChild(button);
            // isPressed holds only while the user touches the button, so check calls from setCheck
            // or build do not reach the listener. After a clear, checkedId -1 finds no button, and
            // position is -1 for anything that is not a child.
            if (button != null && button.isPressed() && listener != null && position >= 0) {
                listener.onSelected(titles.get(position), position);
            }
        });
    }

    public int getColorPrimary() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)) {
            return value.data;
        }
        // Fallback when the theme resolves no colorPrimary.
        return Color.parseColor("#2D8CF0");
    }

    public void setTitles(List<String> titles) {
        this.titles.clear();
        if (titles != null) this.titles.addAll(titles);
        build();
    }

    @Override
    public void refresh(FormViewData<List<String>> formViewData) {
        setTitles(formViewData == null ? null : formViewData.getValue());
    }

    @Override
    public View getView() {
        return this;
    }

    public int getDefaultPosition() {
        return defaultPosition;
    }

    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
        setCheck(defaultPosition);
    }

    public void setCheck(int position) {
        // Positions outside the current segments are ignored, including any set before titles
        // exist; build calls this again after it adds the buttons.
        if (position >= 0 && position < getChildCount()) {
            check(getChildAt(position).getId());
        }
    }

    public void setTintColor(int checkedTextColor, int checkedColor) {
        this.checkedTextColor = checkedTextColor;
        this.checkedColor = checkedColor;
        build();
    }

    public void setUnCheckedTintColor(int unCheckedTextColor, int unCheckedColor) {
        this.unCheckedTextColor = unCheckedTextColor;
        this.unCheckedColor = unCheckedColor;
        build();
    }

    public void setOnSegmentClickListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private GradientDrawable shape(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        // The stroke is one dp wide; at density 2.0 that is a 2-pixel border.
        drawable.setStroke((int) (getResources().getDisplayMetrics().density), stroke);
        return drawable;
    }

    private void build() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (String title : titles) {
            RadioButton button = new RadioButton(getContext());
            // RadioGroup checks buttons by id, so each segment needs a unique generated id.
            button.setId(View.generateViewId());
            button.setButtonDrawable(null);
            button.setText(title);
            button.setGravity(Gravity.CENTER);
            button.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
            // When the checked and unchecked text colours are equal, white is used for checked
            // text instead.
            button.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{checkedTextColor == unCheckedTextColor ? Color.WHITE : checkedTextColor, unCheckedTextColor}));
            StateListDrawable background = new StateListDrawable();
            // If the checked fill equals the checked text colour, the unchecked colour fills the
            // checked segment instead; for example, setTintColor(WHITE, WHITE) fills it with the
            // unchecked colour. Both states are outlined in the unchecked colour, and unchecked
            // segments are transparent.
            background.addState(new int[]{android.R.attr.state_checked}, shape(checkedColor == checkedTextColor ? unCheckedColor : checkedColor, unCheckedColor));
            background.addState(new int[]{}, shape(Color.TRANSPARENT, unCheckedColor));
            button.setBackground(background);
            addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setCheck(defaultPosition);
    }
}
