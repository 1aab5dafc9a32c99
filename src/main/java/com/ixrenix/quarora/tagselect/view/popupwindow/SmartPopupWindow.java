/*
 * A wrap-content PopupWindow, created only through its Builder and placed next to an anchor by
 * showAtAnchorView. That method measures the content without limits, then turns the two position
 * codes into offsets for showAsDropDown. The offsets are measured from the anchor's bottom-left
 * corner.
 */
package com.ixrenix.quarora.tagselect.view.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup placed beside an anchor view. Vertical position: 0 centre, 1 above, 2 below;
 * horizontal: 0 centre, 1 left of, 2 right of the anchor.
 */
public class SmartPopupWindow extends PopupWindow {

    private SmartPopupWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showAtAnchorView(View anchor, int verticalPos, int horizontalPos) {
        View content = getContentView();
        // UNSPECIFIED specs give the content's natural size before it is shown, and that size
        // drives the offsets.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        // For example, with an anchor 200 wide and content 80 wide: left gives -80, right gives
        // 200 and centre gives 60.
        int x = horizontalPos == 1 ? -w : horizontalPos == 2 ? anchor.getWidth() : (anchor.getWidth() - w) / 2;
        // y counts from the anchor's bottom edge. For example, with an anchor 40 high and content
        // 100 high: above gives -140, below gives 0 and centre gives -70, which lines up both
        // centres.
        int y = verticalPos == 1 ? -(anchor.getHeight() + h) : verticalPos == 2 ? 0 : -(anchor.getHeight() + h) / 2;
        showAsDropDown(anchor, x, y);
    }

    public static class Builder {
        private final SmartPopupWindow window;

        private Builder(Context context, View contentView) {
            window = new SmartPopupWindow(contentView);
        }

        public static Builder build(Context context, View contentView) {
            return new Builder(context, contentView);
        }

        public Builder setOutsideTouchDismiss(boolean dismiss) {
            window.setOutsideTouchable(dismiss);
            window.setFocusable(dismiss);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return this;
        }

        public SmartPopupWindow createPopupWindow() {
            return window;
        }
    }
}
