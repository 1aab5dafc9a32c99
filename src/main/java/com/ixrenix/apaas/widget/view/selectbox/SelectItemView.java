/*
 * A selectable row view whose look comes from a SelectStyle layout and whose data is a
 * SelectItemValue. Each constructor sets itemValue and style and then calls init. init inflates
 * the style's layout, finds the text and image children, binds the text and the initial selection,
 * and installs a touch listener. On each touch down the registered OnSelectListener receives this
 * view and its value, but the view never changes its own selection on touch; only setSelect
 * changes what is shown.
 */
package com.ixrenix.apaas.widget.view.selectbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.widget.R;

public class SelectItemView extends LinearLayout {
    TextView textView;
    ImageView imageView;
    View root;
    private SelectStyle style = SelectStyle.Normal;
    private SelectItemValue itemValue = null;
    String colnum;


    public SelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormSelectItemView);
        String itemText = a.getString(R.styleable.FormSelectItemView_ItemText);
        String itemValue = a.getString(R.styleable.FormSelectItemView_ItemValue);
        this.itemValue = new SelectItemValue(itemText, itemValue);
        // In the layout editor the raw attributes are skipped, so the style stays Normal.
        // ItemStyle is matched by its raw string: "0" gives Normal, "1" gives NormalRadio and "2"
        // gives Box, while any other value leaves the style unchanged. The itemValue tested here
        // is the local ItemValue attribute string, so without that attribute ItemStyle is ignored.
        if (!isInEditMode())
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                String value = attrs.getAttributeValue(i);
                if ("ItemStyle".equals(name) && itemValue != null) {

                    if ("0".equals(value)) {
                        style = SelectStyle.Normal;
                    } else if ("1".equals(value)) {
                        style = SelectStyle.NormalRadio;
                    } else if("2".equals(value))
                        style = SelectStyle.Box;
                }
            }

        a.recycle();
        init();
    }

    public SelectItemView(Context context, SelectItemValue itemValue, SelectStyle style) {
        super(context);
        this.itemValue = itemValue;
        this.style = style;
        init();
    }

    public SelectItemView(Context context, SelectItemValue itemValue, SelectStyle style, String colnum) {
        super(context);
        this.itemValue = itemValue;
        this.style = style;
        this.colnum= colnum;
        init();
    }

    private void init() {
        // Replaces any earlier layout with the current style's layout.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(style.resource, this, true);

        textView = findViewById(R.id.item_selectitem_text);
        imageView = findViewById(R.id.item_selectitem_img);
        root = this;

        // listener and itemValue are read at touch time, so setOnSelectListener may be called
        // after construction. Returning false leaves the event unconsumed, so later handling such
        // as clicks still runs.
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction()==MotionEvent.ACTION_DOWN && listener!=null)
                    listener.onSelect(SelectItemView.this, itemValue);
                return false;
            }
        });

        textView.setText(itemValue.getText());
        setSelect(itemValue.isSelected());
        // A null, empty or "0" colnum keeps the layout's own text size; any other value makes the
        // text wrap its content in both directions.
        if (!TextUtils.isEmpty(colnum)&&!colnum.equals("0")){
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets the same selected state on the text, the image and this view, so every state-dependent
     * part of the layout shows the same selection.
     */
    public void setSelect(boolean isSelect){
        textView.setSelected(isSelect);
        root.setSelected(isSelect);
        imageView.setSelected(isSelect);
    }

    /**
     * Runs init again: the new style's layout replaces the old one, and text, touch listener and
     * selection are rebound from itemValue.
     */
    public void setStyle(SelectStyle style){
        this.style = style;
        init();
    }

    public SelectItemValue getValue(){
        return itemValue;
    }

    private OnSelectListener listener = null;

    public void setOnSelectListener(OnSelectListener listener){
        this.listener = listener;
    }

    public interface OnSelectListener{
        void onSelect(SelectItemView selectView, SelectItemValue itemValue);
    }
}
