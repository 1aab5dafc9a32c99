/*
 * Lays out a titled section as a Yoga layout with two children: a title row inflated from
 * layout_panel and a white YogaLayoutS container that holds the section's controls. The add,
 * insert, remove and invalidate methods overridden here all act on the container, so the panel
 * calls the super methods whenever it must change its own children. Folding removes the container
 * from the panel and adds it back, with isChildVisible tracking the state and the title's end icon
 * showing it. The panel holds no form value.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.yoga.YogaNode;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.layout.YogaLayoutS;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.IFormLayout;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.layout.ControlContainer;

/**
 * <p>
 * Panel，带有标题，可折叠
 * </p>
 */
public class FormPanel extends YogaLayoutS implements FormViewBehavior<Void>, IFormLayout, ControlContainer {

    private TextView textView;
    private String title = "";
    private boolean isChildVisible = true;
    private ViewObservable observable = null;
    /**
     * Read only when drawing separators; setting it later does not redo the background chosen in
     * init.
     */
    private String mode = "";//布局模式
    private String direction = ""; //垂直/水平方向布局
    private YogaLayoutS containerView;//可添加子控件的容器
    private YogaLayoutS.LayoutParams containerParams;//可添加子控件的容器宽高

    public FormPanel(Context context) {
        super(context);
        init(context, null);
    }

    public FormPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // No mode comes from attributes, so panels created here get the grey non-card background.
        init(context, null);
    }

    public FormPanel(Context context, String mode) {
        super(context);
        init(context, mode);
    }
    /**
     * Uses super.addView because this class's addView targets the container, then calls
     * calculateNodeLayout so the re-added container is laid out again.
     */
    private void addContainerView() {
        super.addView(containerView, containerParams);
        super.calculateNodeLayout();
    }

    private void removeContainerView() {
        super.removeView(containerView);
    }

    private void init(Context context, String mode) {
        // Inflated with attachToRoot false and added through super.addView, so the title row
        // becomes a direct child of the panel and not of the container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_panel, this, false);
        textView = view.findViewById(R.id.panel_title);
        textView.getPaint().setFakeBoldText(true);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        super.addView(view, rootParams);
        containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Flex 1 lets the container take the space left along the panel's main axis after the
        // title row.
        containerParams.setParam(LayoutParams.YogaNodeKey.flex, 1);
        containerView = new YogaLayoutS(context);
        containerView.setBackgroundColor(Color.WHITE);
        // In card mode a half-dp margin on every side leaves a thin edge of the card background
        // showing around the white container.
        if ("card".equals(mode)) {
            containerParams.setParam(LayoutParams.YogaNodeKey.marginLeft, DisplayUtil.dp2px(0.5f));
            containerParams.setParam(LayoutParams.YogaNodeKey.marginRight, DisplayUtil.dp2px(0.5f));
            containerParams.setParam(LayoutParams.YogaNodeKey.marginTop, DisplayUtil.dp2px(0.5f));
            containerParams.setParam(LayoutParams.YogaNodeKey.marginBottom, DisplayUtil.dp2px(0.5f));
            this.setBackgroundResource(R.drawable.card_mode_bg);
        } else {
            this.setBackgroundColor(ColorUtil.parseColor("#FFF2F2F2"));
        }
        super.addView(containerView, containerParams);
    }

    /**
     * An empty or null title removes the whole row holding the text view: the loop climbs from
     * textView to the ancestor whose parent is this panel, and super.removeView detaches it. A
     * later non-empty title only sets the text.
     */
    public void setTitle(String title) {
        this.title = title;
        if (TextUtils.isEmpty(title)) {
            View row = textView;
            while (row.getParent() != this && row.getParent() instanceof View) row = (View) row.getParent();
            super.removeView(row);
        } else {
            textView.setText(title);
        }
    }

    public void setObservable(ViewObservable observable) {
        this.observable = observable;
    }

    /**
     * The returned YogaNode belongs to the container's layout tree, not the panel's.
     */
    @Override
    public YogaNode appendView(View view, LayoutParams params) {
        containerView.addView(view, params);
        return containerView.getYogaNodeForView(view);
    }

    /**
     * @return 返回新生成节点的YogaNode
     */
    @Override
    public YogaNode insertView(View view, View view2, LayoutParams params) {
        containerView.addView(view, view2, params);
        return containerView.getYogaNodeForView(view);
    }

    /**
     * @return 返回新生成节点的YogaNode
     */
    @Override
    public YogaNode insertView(View view, Integer index, LayoutParams params) {
        containerView.addView(view, index, params);
        return containerView.getYogaNodeForView(view);
    }

    @Override
    public void deleteView(View view) {
        containerView.removeView(view);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        containerView.addView(child, params);
    }

    @Override
    public void invalidate(View child) {
        containerView.invalidate(child);
    }

    /**
     * Clears only the container through the overridden removeAllViews, so the title row stays.
     */
    @Override
    public void deleteAllViews() {
        this.removeAllViews();
    }

    @Override
    public void removeAllViews() {
        containerView.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        containerView.removeView(view);
    }

    @Override
    public Context getLayoutContext() {
        return getContext();
    }

    @Override
    public boolean isContainView(View view) {
        return containerView.isContainView(view);
    }

    @Override
    public FormViewData<Void> getData() {
        return null;
    }

    @Override
    public void refresh(FormViewData<Void> data) {
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * 设置可折叠的Panel
     */
    public void setPanelFoldable() {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.disclosureindicator_small_gray, 0);
        textView.setOnClickListener(
                view -> {
                    setPanelFold(!isChildVisible);
                }
        );
    }

    /**
     * 可折叠Panel折叠/展开
     * 
     * @param isChildVisible 是否展开
     */
    public void setPanelFold(boolean isChildVisible) {
        // The panel starts expanded. A tap calls setPanelFold(false), which removes the container;
        // the next tap calls setPanelFold(true), which adds it back. If the requested state
        // already holds, only the expanded icon is refreshed. In every case the panel is
        // invalidated and the observable is told its height may have changed.
        if (this.isChildVisible != isChildVisible) { // 折叠状态标识不相同
            if (isChildVisible) { // 若需展开
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.disclosureindicator_down_small_gray, 0);
                this.isChildVisible = true;
                // The isContainView checks keep the container from being added twice or removed
                // when absent.
                if (!super.isContainView(this.containerView)) this.addContainerView();
            } else { // 若需折叠
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.disclosureindicator_small_gray, 0);
                this.isChildVisible = false;
                if (super.isContainView(this.containerView)) this.removeContainerView();
            }
        } else { // 折叠状态标识相同
            if (isChildVisible) { // 并且需要展开
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.disclosureindicator_down_small_gray, 0);
            }
        }

        this.invalidate();
        if (observable != null) observable.onViewHeightChange();
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setContentViewBackgroundColor(int color) {
        containerView.setBackgroundColor(color);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        //绘制分隔线
        if ("horizontal".equals(direction)) return;
        // The rect is built from getLeft, getTop, getRight and getBottom, which are the panel's
        // bounds in its parent's coordinates.
        if ("plain".equals(mode) || "card".equals(mode) || TextUtils.isEmpty(mode)) {
            drawSepLines(canvas, new Rect(getLeft(), getTop(), getRight(), getBottom()));
        }
    }
}
