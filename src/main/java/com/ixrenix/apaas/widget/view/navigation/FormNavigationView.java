/*
 * A title bar built by inflating a layout into this LinearLayout, with a left button area, a title
 * area and a right button area. The setTitle overloads fill the title area with plain text, a
 * dropdown menu or a segment control, clearing it before each add. The right-button setters swap
 * the right area's child and pad the title area by how much wider the right area is than its
 * minimum. A refresh button area can be shown, hidden and given a click handler.
 */
package com.ixrenix.apaas.widget.view.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.segment.FormSegmentView;

import java.util.List;

/**
 * titlebar的导航栏
 * <p>
 */
public class FormNavigationView extends LinearLayout {
    LinearLayout layout_right;
    LinearLayout layout_content;
    LinearLayout btn_left;
    TextView img_left;
    LinearLayout layout_refreshUiform;
    ImageView img_refreshUiform;

    NavigationContentMenu menuView;
    NavigationSegment segmentView;

    /**
     * Double taps reach this listener only through gestureDetector, which exists only when isDebug
     * reports true.
     */
    FormNavigationViewDoubleClickListener doubleClickListener;
    GestureDetector gestureDetector;
    //右侧按钮
    ImageView  rightButtonView;

    public FormNavigationView(Context context) {
        super(context);
        init(context);
        initRightButton();
    }

    public FormNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initRightButton();
    }

    private void init(Context context) {
        // The layout is attached to this view, so the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_navigation, this, true);
        btn_left = findViewById(R.id.formview_navigation_leftbutton);
        layout_right = findViewById(R.id.formview_navigation_rightlayout);
        layout_content = findViewById(R.id.formview_navigation_title);
        img_left = findViewById(R.id.formview_navigation_left);
        layout_refreshUiform = findViewById(R.id.layout_refreshUiform);
        img_refreshUiform = findViewById(R.id.image_refreshUiform);
        // The detector is created under the same check that onTouchEvent uses, so the two must
        // change together, or onTouchEvent would call a null detector.
        if (isDebug())
            gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            if (doubleClickListener != null)
                doubleClickListener.onDoubleTap(e);
            return true;
        }

        /**
         * Returning true from onDown lets the detector keep receiving the rest of the gesture,
         * which double-tap detection needs.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    public interface FormNavigationViewDoubleClickListener {
        void onDoubleTap(MotionEvent e);
    }

    public void setDoubleClickListener(FormNavigationViewDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public LinearLayout getRightLayout() {
        return layout_right;
    }

    /**
     * Returns the right container, the same view as getRightLayout; the image shown by the
     * drawable setter is reached through getRightButtonView.
     */
    public View getRightButton() {
        return layout_right;
    }

    public View getLeftButton() {
        return btn_left;
    }

    public void setTitle(String title) {
        NavigationContentText text = new NavigationContentText(getContext());
        text.setText(title);
        layout_content.removeAllViews();
        layout_content.addView(text);
    }

    /**
     * Null or empty data leaves the title unchanged, and a single entry shows plain text. With
     * more entries a new menu is built on each call.
     */
    public void setTitle(List<String> data, NavigationContentMenu.OnTitleSelectListener listener) {
        if (data == null || data.size() == 0)
            return;
        if (data.size() == 1) {
            setTitle(data.get(0));
            return;
        }
        menuView = new NavigationContentMenu(getContext());
        menuView.setMenu(data);
        menuView.setOnTitleSelectListener(listener);
        layout_content.removeAllViews();
        layout_content.addView(menuView);
    }

    public void setTitle(List<String> data, FormSegmentView.OnSegmentSelectedListener listener) {
        // Once a segment control exists it is only re-attached, so data and a listener passed in
        // later calls are ignored.
        if (segmentView != null) {
            layout_content.removeAllViews();
            layout_content.addView(segmentView);
            return;
        }
        if (data == null || data.size() == 0)
            return;
        if (data.size() == 1) {
            setTitle(data.get(0));
            return;
        }
        segmentView = new NavigationSegment(getContext());
        segmentView.setMenu(data);
        segmentView.setOnSegmentClickListener(listener);
        layout_content.removeAllViews();
        layout_content.addView(segmentView);
    }

    public void setTitlePosition(int position) {
        if (menuView != null)
            menuView.setPosition(position);
        if (segmentView != null)
            segmentView.setPosition(position);

    }

    public void setMenuViewTitle(int position) {
        if (menuView != null)
            menuView.setPosition(position);

    }

    public void setRightButton(String title, OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setText(title);
        view.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, DisplayUtil.dp2px(12), 0);
        // The click handler sits on the whole right container rather than on the text view, so the
        // full area responds.
        layout_right.setOnClickListener(listener);
        layout_right.removeAllViews();
        layout_right.addView(view, param);
        // The width read here comes from the last measure pass. When the right area is wider than
        // its minimum, the difference becomes left padding on the title, e.g. measured 80px with a
        // 60px minimum gives 20px.
        int minWidth = layout_right.getMinimumWidth();
        int nowWidth = layout_right.getMeasuredWidth();
        if (nowWidth > minWidth)
            layout_content.setPadding(nowWidth - minWidth, 0, 0, 0);
        else
            layout_content.setPadding(0, 0, 0, 0);
    }

    //初始化右侧按钮
    private void initRightButton(){
        rightButtonView = new ImageView(getContext());

    }

    public ImageView getRightButtonView() {
        return rightButtonView;
    }

    /**
     *
     * 描述:设置右侧图标
     */
    public void setRightButton(Drawable drawable, OnClickListener listener) {
        rightButtonView.setImageDrawable(drawable);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, DisplayUtil.dp2px(12), 0);
        layout_right.setOnClickListener(listener);
        // Clearing first also detaches the reused rightButtonView from this container, which lets
        // addView succeed on repeated calls. addView on a view that still has a parent throws
        // IllegalStateException.
        layout_right.removeAllViews();
        layout_right.addView(rightButtonView, param);
        int minWidth;
        // getMinimumWidth exists only from API 16, so older devices use a fixed 60dp as the
        // minimum.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            minWidth = layout_right.getMinimumWidth();
        } else {
            minWidth = DisplayUtil.dp2px(60);
        }
        int nowWidth = layout_right.getMeasuredWidth();
        if (nowWidth > minWidth)
            layout_content.setPadding(nowWidth - minWidth, 0, 0, 0);
        else
            layout_content.setPadding(0, 0, 0, 0);
    }

    public void setLeftButton(int res, OnClickListener listener) {
        // The icon becomes the background of the img_left text view, while the click goes to the
        // surrounding btn_left container.
        img_left.setBackgroundResource(res);
        btn_left.setOnClickListener(listener);
    }

    public void setLeftButton(String title, OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setText(title);
        view.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        param.setMargins(DisplayUtil.dp2px(12), 0, 0, 0);
        btn_left.setOnClickListener(listener);
        // Removes every child of the left area, including img_left from the layout, before adding
        // the text.
        btn_left.removeAllViews();
        btn_left.addView(view, param);
    }

    /**
     * 带返回功能的自定义标题的左按钮
     * @param view
     * @param param
     * @param btnBackListener 返回监听器
     */
    public void setLeftCustomButtonWithBack(View view, LinearLayout.LayoutParams param, OnClickListener btnBackListener) {
        // The back listener goes on img_left, and the custom view is added beside the existing
        // children without clearing them.
        img_left.setOnClickListener(btnBackListener);
        btn_left.addView(view, param);
    }
    public void setLeftButton(Drawable background, OnClickListener listener) {

        img_left.setBackgroundDrawable(background);
        btn_left.setOnClickListener(listener);
    }

    public void setLeftButton(TextView leftTitle, OnClickListener listeners) {
        // Only the field is replaced; the given view is not added to the layout. Later calls to
        // getImg_left and setLeftButtonClickEnable act on it.
        img_left = leftTitle;
        btn_left.setOnClickListener(listeners);
    }

    public void setLeftButtonClickEnable(boolean isEnable) {
        if (isEnable) {
            img_left.setTextColor(Color.WHITE);
            btn_left.setClickable(isEnable);
        } else {
            img_left.setTextColor(Color.GRAY);
            btn_left.setClickable(isEnable);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 7dp at density 1.5 gives
        // 10.5, then 11.0, then 11.
        return (int) (dpValue * scale + 0.5f);
    }

    public TextView getImg_left() {
        return img_left;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDebug())
            return gestureDetector.onTouchEvent(event);
        else
            return super.onTouchEvent(event);

    }

    /**
     * 设置表单的刷新按钮及其可见性
     */
    public void setFormRefreshLayoutVisible(boolean visible) {
        // GONE also removes the area's space from the layout, unlike INVISIBLE.
        layout_refreshUiform.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setFormRefreshButton(OnClickListener listener) {
        layout_refreshUiform.setOnClickListener(listener);
    }

    private boolean isDebug() {
        return false;
    }
}
