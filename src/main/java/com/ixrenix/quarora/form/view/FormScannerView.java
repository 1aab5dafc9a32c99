/*
 * Builds a form field that collects scan results as a list of strings and shows each one as a chip
 * in a wrapping flex layout. The builder's settings are copied into fields before initView runs,
 * so the read-only flag is already known when the title and icon are styled. Tapping the scan area
 * only forwards the click to FormScannerClickListener. New values arrive through refresh, and
 * tapping a chip's left minus icon removes one entry. After these changes, and after validation
 * flips the error row, ScannerCallBack hears of removals and ViewObservable is told the height may
 * have changed.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.util.WidgetUtil;
import com.ixrenix.apaas.widget.view.DrawableTextView;
import com.ixrenix.apaas.widget.view.FormBaseLabelView;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * description ：扫码控件
 */
public class FormScannerView extends FormBaseViewGroup implements FormViewBehavior<List<String>> {
    /**
     * Told after any change that can alter this view's height, so the form around it can
     * re-measure; every use checks it for null.
     */
    private ViewObservable viewObservable = null;
    private ConstraintLayout scannerLayout;
    private FlexboxLayout contentLayout;
    private ImageView scannerIcon;
    /**
     * The view's own title label, separate from the inherited titleView, which initView always
     * hides.
     */
    private FormBaseLabelView tView;
    /**
     * The current values; refresh and chip removal keep it in step with the chips in
     * contentLayout, except that empty strings are kept here but get no chip.
     */
    private List<String> scanResultList;
    private String title,uiMode;
    private boolean require;
    private ViewStyle viewStyle;
    private ScannerCallBack scannerCallBack;
    private FormScannerClickListener scannerClickListener;
    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setScannerClickListener(FormScannerClickListener scannerClickListener) {
        this.scannerClickListener = scannerClickListener;
    }
    public FormScannerView(Context context, FormScannerBuilder builder) {
        // builder() runs after super and before initView, because initView reads title, require,
        // viewStyle and the read-only flag.
        super(context, builder.uiMode, 0);
        builder(builder);
        initView(false);
    }
    private void builder(FormScannerBuilder builder){
        this.title = builder.title;
        this.uiMode = builder.uiMode;
        setReadonly(builder.readonly);
        this.require = builder.require;
        this.viewStyle = builder.viewStyle;
        this.scannerCallBack = builder.callBack;
    }
    /**
     * Returns at once when the view is reused, so view lookups, the click listener and the result
     * list are set up only once, from the constructor.
     */
    private void initView(boolean viewReuse){
        if(viewReuse){
            return;
        }
        scannerLayout =  findViewById(R.id.scanner_layout);
        scannerIcon = findViewById(R.id.scanner_icon);
        contentLayout = findViewById(R.id.scanner_content_layout);
        tView = findViewById(R.id.scanner_title);

        // In "basic" and "grid" modes the own title is hidden as well, leaving the field with no
        // visible title.
        if("basic".equals(uiMode) || "grid".equals(uiMode)){
            tView.setVisibility(View.GONE);

        }
        titleView.setVisibility(View.GONE);
        tView.setRequire(require);
        tView.setTitle(TextUtils.isEmpty(title)?"":title);
        tView.setViewStyle(viewStyle);
        // Read-only fields get a grey title and a different scan icon; the click handler below
        // also checks isReadOnly on every tap.
        if(isReadOnly()){
            tView.setTitleColor(Color.GRAY);
            scannerIcon.setBackgroundResource(com.ixrenix.apaas.vm.R.drawable.icon_scan);
        }
        // The read-only check runs at tap time, so a later setReadonly call takes effect without
        // re-binding the listener.
        scannerLayout.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if(isReadOnly()){
                    return;
                }
                if(scannerClickListener != null){
                    scannerClickListener.scanClick(v);
                }
            }
        });
        // A fresh empty list; refresh later fills this same instance rather than replacing it.
        scanResultList = new ArrayList<>();
    }

    /**
     * Only editable fields get the minus icon and its remove handler; read-only chips are plain
     * text.
     */
    private DrawableTextView createScanItemTextView(Context context, final String scanText) {
        DrawableTextView scanItemTextView = new DrawableTextView(context);
        scanItemTextView.setClickable(true);
        scanItemTextView.setGravity(Gravity.CENTER);
        scanItemTextView.setText(scanText);// 显示文本
        scanItemTextView.setTextSize(12); //字体大小12
        scanItemTextView.setBackgroundResource(0);
        if(!isReadOnly()){
            Bitmap bitmap = IconDataManager.INSTANCE.getIcon(getContext(),"minus-circle",Color.GRAY,15);
            Drawable drawable= new BitmapDrawable(getResources(), bitmap);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            scanItemTextView.setCompoundDrawables(drawable, null, null, null);
            scanItemTextView.setCompoundDrawablePadding(20);
            scanItemTextView.setDrawableLeftListener(new DrawableTextView.DrawableLeftListener() {
                @Override
                public void onDrawableLeftClick(View view) {
                    // Removes the tapped chip, then the first list entry equal to its text; with
                    // duplicates such as ["A","A"] one "A" is dropped, leaving ["A"] and one chip.
                    contentLayout.removeView(view);
                    for(int i=0;i<scanResultList.size();i++){
                        if(scanResultList.get(i).equals(scanText)){
                            scanResultList.remove(i);
                            break;
                        }
                    }
                    if(scannerCallBack != null){
                        // The callback receives the live field list after the removal, not a
                        // separate copy.
                        scannerCallBack.ScannerChange(scanResultList);
                    }
                    if (viewObservable!=null){
                        viewObservable.onViewHeightChange();
                    }

                }
            });

        }
        // Chips get 4dp top and bottom padding, 6dp start and end padding, and 4dp margins on
        // left, top and right with none below.
        int top = WidgetUtil.dpToPixel(context, 4);
        int side = WidgetUtil.dpToPixel(context, 6);
        ViewCompat.setPaddingRelative(scanItemTextView, side, top, side, top);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margins1 = WidgetUtil.dpToPixel(context, 4);
        int margins2 = WidgetUtil.dpToPixel(context, 4);
        layoutParams.setMargins(margins1, margins2, margins1, 0);
        scanItemTextView.setLayoutParams(layoutParams);
        return scanItemTextView;
    }

    @Override
    protected View initContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.form_scanner_view,this,false);
    }

    @NonNull
    @Override
    public FormViewData<List<String>> getData() {
        // Passes the field itself to FormViewData, so the value reflects later chip removals and
        // refreshes.
        return new FormViewData<>(scanResultList);
    }

    @Override
    public void refresh(@NonNull FormViewData<List<String>> data) {
        List<String> parValue = data.getValue();
        // A null value leaves the list and chips untouched; an empty list clears both.
        if(parValue == null){
            return;
        }
        scanResultList.clear();
        scanResultList.addAll(parValue);
        contentLayout.removeAllViews();
        for(int i=0;i<scanResultList.size();i++) {
            // Empty strings stay in scanResultList but get no chip, so for ["a","","b"] the data
            // holds three entries while two chips are shown.
            if (!TextUtils.isEmpty(scanResultList.get(i))) {
                DrawableTextView scanItemTextView = createScanItemTextView(getContext(), scanResultList.get(i));
                contentLayout.addView(scanItemTextView);
            }
        }
        if (viewObservable!=null){
            viewObservable.onViewHeightChange();
        }
    }

    @Override
    public void setTitlecolor(String titlecolor) {
        // Passes parseColor("#4A4A4A") as the second argument to ColorUtil.parseColor for the
        // title colour.
        tView.setTitleColor(ColorUtil.parseColor(titlecolor,ColorUtil.parseColor("#4A4A4A")));
    }

    @Override
    public void refreshViewAfterValidate(boolean isLegal, String msg) {
        // True when the error row already matches the result, for example isLegal true with the
        // error text already GONE; then only the message is updated and no height change is
        // reported.
        if(isLegal == (errorTextView.getVisibility() == View.GONE)){
            //校验状态未发生变更
            errorTextView.setText(msg);
            return;
        }
        // The error text and the error line are shown or hidden together, and the height listener
        // is told because the field grows or shrinks.
        errorTextView.setVisibility(isLegal ? GONE : View.VISIBLE);
        errorLineView.setVisibility(isLegal ? GONE : View.VISIBLE);
        errorTextView.setText(msg);
        if (viewObservable!=null){
            viewObservable.onViewHeightChange();
        }
    }

    @Override
    public void setReadonly(boolean readonly) {
        setReadOnly(readonly);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    public interface FormScannerClickListener{
        void scanClick(View v);
    }

    /**
     * Collects settings for create() or for viewReuse(); context is used only by create().
     */
    public static class FormScannerBuilder{
        private ScannerCallBack callBack;
        private String title,uiMode;
        private Context context;
        private boolean require,readonly;
        private ViewStyle viewStyle;
        public FormScannerBuilder setContext(Context context){
            this.context = context;
            return this;
        }
        public FormScannerBuilder setTitle(String title){
            this.title = title;
            return this;
        }
        public FormScannerBuilder setRequire(boolean require){
            this.require = require;
            return this;
        }
        public FormScannerBuilder setReadonly(boolean readonly){
            this.readonly = readonly;
            return this;
        }
        public FormScannerBuilder setViewStyle(ViewStyle viewStyle){
            this.viewStyle = viewStyle;
            return this;
        }
        public FormScannerBuilder setUIMode(String uiMode){
            this.uiMode = uiMode;
            return this;
        }
        public FormScannerBuilder setScannerCallBack(ScannerCallBack callBack){
            this.callBack = callBack;
            return this;
        }
        public FormScannerView create(){
            return new FormScannerView(context,this);
        }
        /**
         * Copies the builder's settings onto an existing view; initView(true) returns without
         * touching the views, so the title, icon and listener set up earlier stay as they were.
         */
        public FormScannerView viewReuse(FormScannerView v){
            if(v != null){
                v.builder(this);
                v.initView(true);
            }
            return v;
        }

    }
    public interface ScannerCallBack{
        void ScannerChange(List<String> list);
    }
}
