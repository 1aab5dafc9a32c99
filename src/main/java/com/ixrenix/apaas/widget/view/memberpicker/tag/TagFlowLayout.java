/*
 * Builds its children from a TagAdapter and routes taps on them, while the wrapping and the line
 * cap come from FlowLayout. setAdapter rebuilds every tag view at once. After each measure pass,
 * the show-more listener is told whether all lines fit. Folding sets the cap to one line and
 * requests a new layout.
 */
package com.ixrenix.apaas.widget.view.memberpicker.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose tags come from a TagAdapter. A tap on a tag goes to the tag listener (while
 * child clicks are enabled); a folded layout shows one line and tells whether all tags fit.
 */
public class TagFlowLayout extends FlowLayout {
    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnShowMoreListener {
        void onShowMore(boolean allShown);
    }

    private TagAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;
    private OnShowMoreListener onShowMoreListener;
    /**
     * Checked at tap time, so turning it off also silences tags that were already added.
     */
    private boolean enableChildviewClick = true;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setOnShowMoreListener(OnShowMoreListener onShowMoreListener) {
        this.onShowMoreListener = onShowMoreListener;
    }

    public void setEnableChildviewClick(boolean enable) {
        enableChildviewClick = enable;
    }

    public void setFold(boolean fold) {
        setMaxLines(fold ? 1 : Integer.MAX_VALUE);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        // requestLayout makes the new cap take effect in the next measure and layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass, so the listener may hear the same value many times.
        if (onShowMoreListener != null) onShowMoreListener.onShowMore(allLinesShown);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void changeAdapter() {
        // Old tags are dropped first; a null adapter leaves the layout empty.
        removeAllViews();
        if (adapter == null) return;
        // The raw type lets the item from getItem be passed back into getView of the wildcard
        // adapter.
        TagAdapter raw = adapter;
        for (int i = 0; i < raw.getCount(); i++) {
            // Copied into a final local so that each click lambda keeps its own index.
            final int position = i;
            View tag = raw.getView(this, i, raw.getItem(i));
            // A skipped null view makes child indexes and adapter positions differ after it; the
            // click still reports the adapter position.
            if (tag == null) continue;
            tag.setOnClickListener(v -> {
                if (!enableChildviewClick) return;
                // The adapter hears the tap before the listener does, and the listener's return
                // value is ignored.
                raw.onSelected(position, v);
                if (onTagClickListener != null) onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
            });
            addView(tag);
        }
    }
}
