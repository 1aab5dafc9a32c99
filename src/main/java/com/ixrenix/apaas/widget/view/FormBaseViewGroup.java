/*
 * Stacks three children vertically: a row holding title and content, a hidden one-dp red line and
 * a hidden red error text. Each constructor builds this frame and then calls setMode, whose first
 * call creates the content through initContentView and places it beside or below the title; later
 * calls lay the row out again only when the mode changes. The free mode alone draws or clears a
 * border background.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.DisplayUtil;

/**
 * A labelled form field: title and content side by side (orientation 0) or title above content
 * (orientation 1), then an error line and an error text shown after a failed validation. The mode
 * ("plain", "basic", "grid", "compact", "free", ...) is chosen by the page; setMode lays out again
 * the content that initContentView, which a subclass gives, made once.
 */
public abstract class FormBaseViewGroup extends LinearLayout {
    private String mode = "plain";
    /**
     * 1 puts the title above the content; any other value, 0 included, puts them side by side.
     */
    private int fieldOrientation = 0;
    private boolean readOnly;
    private boolean requiredCtrl;
    private boolean showFreeModeBorder = true;
    private final LinearLayout rowView;
    protected final FormBaseLabelView titleView;
    protected final View errorLineView;
    protected final TextView errorTextView;
    private View contentView;

    public FormBaseViewGroup(Context context, String mode, Integer orientation) {
        super(context);
        fieldOrientation = orientation == null ? 0 : orientation;
        rowView = new LinearLayout(context);
        titleView = new FormBaseLabelView(context);
        errorLineView = new View(context);
        errorTextView = new TextView(context);
        build();
        // setMode runs inside the constructor, so initContentView is called before the subclass's
        // own field initializers have run and must not depend on them; a null mode falls back to
        // plain.
        setMode(mode == null ? "plain" : mode);
    }

    public FormBaseViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormBaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rowView = new LinearLayout(context);
        titleView = new FormBaseLabelView(context);
        errorLineView = new View(context);
        errorTextView = new TextView(context);
        build();
        // Views inflated from XML always start in plain mode, side by side.
        setMode("plain");
    }

    private void build() {
        setOrientation(VERTICAL);
        int padding = DisplayUtil.dp2px(12f);
        rowView.setPadding(padding, DisplayUtil.dp2px(8f), padding, DisplayUtil.dp2px(8f));
        addView(rowView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorLineView.setBackgroundColor(Color.RED);
        errorLineView.setVisibility(GONE);
        addView(errorLineView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(1f)));
        errorTextView.setTextColor(Color.RED);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        errorTextView.setPadding(padding, 0, padding, 0);
        errorTextView.setVisibility(GONE);
        addView(errorTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract View initContentView(Context context);

    public String getMode() {
        return mode;
    }

    /**
     * Lays the field out again when the mode changes; the content view, whose children a subclass
     * keeps, is made only once.
     */
    public void setMode(String mode) {
        // Compared against the old mode before it is overwritten: plain to plain with content
        // present does nothing, plain to grid lays out again.
        boolean changed = contentView == null || !this.mode.equals(mode);
        this.mode = mode == null ? "plain" : mode;
        if (!changed) return;
        // Drops title and content so both are re-added in order, title first.
        rowView.removeAllViews();
        boolean vertical = fieldOrientation == 1;
        rowView.setOrientation(vertical ? VERTICAL : HORIZONTAL);
        rowView.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A null result leaves only the title, and the next setMode calls initContentView again
        // because contentView is still null.
        if (contentView == null) contentView = initContentView(getContext());
        if (contentView != null) {
            // After the clearing above, the content has a parent only if it was put in another
            // group, and addView would throw for it.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            // Below the title it takes the full width; beside it, width 0 with weight 1 gives it
            // all the space the title leaves.
            LayoutParams lp = vertical
                    ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            rowView.addView(contentView, lp);
        }
        // Modes other than free leave the background as it is.
        applyFreeModeBorder();
    }

    private void applyFreeModeBorder() {
        // Free with the border on gets a white fill and a 0.5 dp grey stroke; free with it off
        // gets no background.
        if ("free".equals(mode) && showFreeModeBorder) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(DisplayUtil.dp2px(0.5f), Color.parseColor("#D4D4D4"));
            border.setColor(Color.WHITE);
            setBackground(border);
        } else if ("free".equals(mode)) {
            setBackground(null);
        }
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        // Only stored; nothing in this class changes the views for it.
        this.readOnly = readOnly;
    }

    public boolean isRequiredCtrl() {
        return requiredCtrl;
    }

    public void setRequiredCtrl(boolean requiredCtrl) {
        this.requiredCtrl = requiredCtrl;
        titleView.setRequire(requiredCtrl);
    }

    public FormBaseLabelView getTitleView() {
        return titleView;
    }

    public void setTitlecolor(String titlecolor) {
        titleView.setTitleColor(com.ixrenix.apaas.base.component.util.ColorUtil.parseColor(titlecolor));
    }

    public TextView getErrorTextView() {
        return errorTextView;
    }

    public View getErrorLineView() {
        return errorLineView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentViewMargin(Rect margin) {
        // Does nothing when there is no content; content added by setMode carries LinearLayout
        // params, which hold margins.
        if (contentView == null || !(contentView.getLayoutParams() instanceof MarginLayoutParams)) return;
        MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
        // Margins set again unchanged would ask for one more layout at each layout (DropDownView.onLayout).
        if (lp.leftMargin == margin.left && lp.topMargin == margin.top && lp.rightMargin == margin.right && lp.bottomMargin == margin.bottom) return;
        lp.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        contentView.setLayoutParams(lp);
    }

    public void setShowFreeModeBorder(boolean show) {
        showFreeModeBorder = show;
        // Applied at once, but visible only while the mode is free.
        applyFreeModeBorder();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
