/*
 * A sort toggle button: each tap moves to the next SortValue in a configured list and restyles the
 * title and arrow to match. Ascending shows the arrow at 0 degrees, descending turns it to 180,
 * and nil hides it and greys the title. The state lives in sortValue, statePosition and curValue,
 * and curValue's string is what getData returns and what SortCallBack receives. setTextColor
 * should come before any asc or desc state is applied, because the colour is read each time the
 * view is restyled.
 */
package com.ixrenix.apaas.widget.view.filter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.SortValue;
import com.ixrenix.apaas.widget.R;

import java.util.ArrayList;
import java.util.List;

public class FormSortButtonView extends LinearLayout implements FormViewBehavior<String> {

    LinearLayout layout_root;
    TextView tv_title;
    ImageView img_nav;
    private String color;
    /**
     * Fixed grey used for the title in the nil state.
     */
    private String defaultColor = "#6B6B6B";
    /**
     * Name of the state last applied, e.g. "desc".
     */
    private String curValue;

    private ViewObservable viewObservable;
    private SortCallBack sortCallBack;

    SortValue sortValue = SortValue.nil;
    List<SortValue> valueSets = new ArrayList<>();
    /**
     * Starts at -1 so the first tap lands on index 0.
     */
    int statePosition = -1;

    public FormSortButtonView(Context context) {
        super(context);
        init();
    }

    public FormSortButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sort_button, this);
        layout_root = findViewById(R.id.sort_button_layout);
        tv_title = findViewById(R.id.sort_button_text);
        img_nav = findViewById(R.id.sort_button_img);
        // The initial state is nil, and that branch uses only defaultColor, so it works before any
        // colour is set.
        refreshView(sortValue);
        layout_root.setOnClickListener(v -> {
            // Example with valueSets [asc, desc]: taps go to index 0 (asc), then 1 (desc), then 2,
            // which is not below the size, so it wraps back to 0 (asc). With an empty list the
            // index keeps rising and sortValue stays the same, so the callback reports the same
            // value again.
            statePosition++;
            if (valueSets != null && valueSets.size() > 0) {
                if (statePosition < valueSets.size()) sortValue = valueSets.get(statePosition);
                else {
                    statePosition = 0;
                    sortValue = valueSets.get(statePosition);
                }
            }
            refreshView(sortValue);

            if (sortCallBack != null) {
                sortCallBack.onSortChange(curValue);
            }

            if (viewObservable != null) {
                viewObservable.onViewHeightChange();
            }
        });
    }

    private void refreshView(SortValue param) {

        // Set from the enum constant's name, so asc gives "asc".
        curValue = param.name();

        switch (param) {
            case asc:
                setViewSelect(true);
                // The rotation is animated, so switching between asc and desc turns the arrow
                // around.
                img_nav.animate().rotation(0);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            case desc:
                setViewSelect(true);
                img_nav.animate().rotation(180);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            case nil:
            default:
                setViewSelect(false);
                tv_title.setTextColor(ColorUtil.parseColor(defaultColor));
                img_nav.setVisibility(View.GONE);
                break;
        }

        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    /**
     * Applies the selected state to the root, the text and the icon together.
     */
    private void setViewSelect(boolean select) {
        layout_root.setSelected(select);
        img_nav.setSelected(select);
        tv_title.setSelected(select);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(curValue);
    }

    @Override
    public void refresh(FormViewData<String> data) {

        // A null argument leaves everything unchanged.
        if (data == null) return;

        try {
            // valueOf throws for a null or unknown name. The exception is caught and printed, and
            // the look stays as it was. sortValue and statePosition are not touched, so the next
            // tap continues from the earlier position.
            refreshView(SortValue.valueOf(data.getValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stores the raw string even when valueOf failed, so getData reports it as given.
        curValue = data.getValue();
    }

    /**
     * 设置排序按钮的颜色
     *
     * @param c
     */
    public void setTextColor(String c) {
        color = c;
    }

    /**
     * 设置排序按钮的排序状态
     *
     * @param param
     */
    public void setDefaultValue(String param) {
        curValue = param;
        // A switch on a null String throws NullPointerException. Any other unknown string falls to
        // the nil styling. Like refresh, this does not move sortValue or statePosition.
        switch (param) {
            case "asc":
                setViewSelect(true);
                img_nav.animate().rotation(0);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            case "desc":
                setViewSelect(true);
                img_nav.animate().rotation(180);
                img_nav.setVisibility(View.VISIBLE);
                tv_title.setTextColor(ColorUtil.parseColor(color));
                img_nav.setColorFilter(ColorUtil.parseColor(color));
                break;
            case "nil":
            default:
                setViewSelect(false);
                tv_title.setTextColor(Color.parseColor(defaultColor));
                img_nav.setVisibility(View.GONE);
                break;
        }
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    /**
     * 设置排序按钮的文字
     *
     * @param text
     */
    public void setText(String text) {
        // A null or empty text is shown as "".
        tv_title.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * 使用valueSet + statePosition 控制排序状态
     * eq: 设置valueSet = [asc,desc] 为 [升序，降序]两点击状态
     * eq: 设置valueSet = [asc,desc,nil] 为 [升序，降序，重置]三点击状态
     *
     * @param valueSet 排序集合
     */
    public void setValueSet(List<SortValue> valueSet) {
        // Copies the entries into the button's own list, and a null argument clears it.
        // statePosition is not reset: if it is 2 and the new list has 2 entries, the next tap
        // makes it 3, which wraps to index 0.
        valueSets.clear();
        if (valueSet != null) valueSets.addAll(valueSet);
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setSortCallBack(SortCallBack sortCallBack) {
        this.sortCallBack = sortCallBack;
    }

    /**
     * Called after each tap with the name of the newly applied state.
     */
    public interface SortCallBack {
        void onSortChange(String sort);
    }

}
