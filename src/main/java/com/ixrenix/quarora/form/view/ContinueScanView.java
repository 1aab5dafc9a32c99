/*
 * A form field that lists scanned codes as removable chips in a flexbox and exposes them as one
 * comma-joined string. The view is set up either from XML or through ContinueScanBuilder, which
 * copies its settings into the view before init binds the title and icon. Tapping the icon only
 * notifies ContinueScanClickListener. New codes come back through refresh, which updates
 * scanResultList and rebuilds every chip from it. Removing a chip updates the list and value, then
 * notifies ContinueCallBack and ViewObservable. value is kept in step with scanResultList after
 * each refresh or removal, and getData returns it.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.util.WidgetUtil;
import com.ixrenix.apaas.widget.view.DrawableTextView;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 连续扫码控件
 */
public class ContinueScanView extends FormBaseViewGroup implements FormViewBehavior<String> {

    private String title;
    private boolean require;
    private ViewObservable viewObservable = null;
    /**条码内容显示区域**/
    private FlexboxLayout contentLayout;
    /**添加条码的图标按钮*/
    private ImageView continueScanIcon;
    /**添加条码的监听*/
    private ContinueScanClickListener continueScanClickListener;
    private Context context;
    private List<String> scanResultList;
    /**
     * Comma-joined form of scanResultList, e.g. [A, B] becomes "A,B"; this is what getData
     * reports.
     */
    private String value = "";
    private ViewStyle viewStyle;
    /**
     * 二维码结果回调
     */
    private ContinueCallBack callBack;

    /**
     * The XML path sets no title, style or listener, so init falls back to the default title and
     * no scan click is forwarded.
     */
    public ContinueScanView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    public ContinueScanView(Context context, ContinueScanBuilder continueScanBuilder) {
        super(context, "plain",1);
        // The builder's values have to be copied before init, because init reads title, require
        // and the read-only state.
        this.continueScanBuilder(continueScanBuilder);
        init();
    }


    /**连续扫码构建器*/
    public static class ContinueScanBuilder{
        private Context context;
        private String title;
        private boolean require;
        private boolean readonly;
        private ViewObservable viewObservable = null;
        private ContinueScanClickListener continueScanClickListener;
        private ContinueCallBack callBack;
        private ViewStyle viewStyle;
        public ContinueScanBuilder(Context context){
            this.context = context;
        }

        public ContinueScanBuilder setContinueCallBack(ContinueCallBack continueCallBack){
            this.callBack = continueCallBack;
            return this;
        }

        public ContinueScanBuilder setTitle(String title){
            this.title = title;
            return this;
        }
        public ContinueScanBuilder setRequire(boolean require){
            this.require = require;
            return this;
        }
        public ContinueScanBuilder setReadonly(boolean readonly){
            this.readonly = readonly;
            return this;
        }

        public ContinueScanBuilder setViewStyle(ViewStyle viewStyle){
            this.viewStyle = viewStyle;
            return this;
        }

        public ContinueScanBuilder setViewObservable(ViewObservable viewObservable){
            this.viewObservable = viewObservable;
            return this;
        }

        /**
         * 添加条码监听器
         */
        public ContinueScanBuilder setContinueScanClickListener(ContinueScanClickListener continueScanClickListener){
            this.continueScanClickListener = continueScanClickListener;
            return this;
        }

        public ContinueScanView create(){
            return new ContinueScanView(context,this);
        }

        /**
         * Reapplies this builder to an existing view; init gives it a fresh empty scanResultList,
         * so earlier codes drop out of value until the next refresh.
         */
        public ContinueScanView viewReuse(ContinueScanView continueScanView){
            if(continueScanView!=null) {
                continueScanView.continueScanBuilder(this);
                continueScanView.init();
            }
            return continueScanView;
        }

    }




    private void continueScanBuilder(ContinueScanBuilder continueScanBuilder){

        this.context = continueScanBuilder.context;
        this.title = continueScanBuilder.title;
        this.setReadOnly(continueScanBuilder.readonly);
        this.require = continueScanBuilder.require;
        this.viewObservable = continueScanBuilder.viewObservable;
        this.continueScanClickListener = continueScanBuilder.continueScanClickListener;
        this.callBack = continueScanBuilder.callBack;
        this.viewStyle = continueScanBuilder.viewStyle;
    }

    private void init(){
        continueScanIcon = findViewById(R.id.continuescan_icon);
        contentLayout = findViewById(R.id.continuescan_content_layout);
            titleView.setViewStyle(viewStyle);
            titleView.setRequire(require);
            titleView.setTitle(TextUtils.isEmpty(title) ? "连续扫码" : title);
            // A read-only field gets no click handler on the add icon.
            if(!isReadOnly()) {
                continueScanIcon.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        if (continueScanClickListener != null) {
                            continueScanClickListener.continueScanClick(view);
                        }
                    }
                });
            }
        scanResultList = new ArrayList<>();
    }


    private DrawableTextView createScanItemTextView(Context context, final String scanText){
        DrawableTextView drawableTV = new DrawableTextView(context);
        drawableTV.setClickable(true);
        drawableTV.setGravity(Gravity.CENTER);
        drawableTV.setText(scanText);
        drawableTV.setTextSize(12);
        drawableTV.setBackgroundResource(R.drawable.bg_stroke);
        // Only an editable field gets the close drawable and the removal handler on each chip.
        if(!isReadOnly()){
            Drawable drawable= getResources().getDrawable(com.ixrenix.apaas.vm.R.drawable.lib_update_app_close);
            //这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            drawableTV.setCompoundDrawables(null, null, drawable, null);//只放右边

            //监听右侧图标的点击事件
            drawableTV.setDrawableRightListener(new DrawableTextView.DrawableRightListener() {
                @Override
                public void onDrawableRightClick(View view) {
                    // The clicked chip is removed directly, while the loop below drops only the
                    // first list entry equal to its text. For example [A, B, A] with one A removed
                    // becomes [B, A] and value "B,A".
                    contentLayout.removeView(view);
                    //把list中其本身删除
                    for(int i=0;i < scanResultList.size();i++){
                        String item = scanResultList.get(i);
                        if(item.equals(scanText)){
                            scanResultList.remove(i);
                            break;
                        }
                    }

                    value = TextUtils.join(",", scanResultList);
                    if(callBack!=null){
                        // The callback receives the remaining codes joined by commas.
                        callBack.onContinueCallBack(value);
                    }
                    //刷新表单高度
                    if(viewObservable!=null) viewObservable.onViewHeightChange();
                }
            });
        }

        // Padding is 8dp sideways and 4dp vertically, and margins are 6dp sideways and 10dp on
        // top, all converted to pixels for the chip.
        int paddingRightLeft = WidgetUtil.dpToPixel(context,8);
        int paddingTopBottom = WidgetUtil.dpToPixel(context, 4);
        ViewCompat.setPaddingRelative(drawableTV, paddingRightLeft, paddingTopBottom, paddingRightLeft, paddingTopBottom);
        FlexboxLayout.LayoutParams layoutParam = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,FlexboxLayout.LayoutParams.WRAP_CONTENT);
        int topAndBottom = WidgetUtil.dpToPixel(context, 10);
        int leftAndRight = WidgetUtil.dpToPixel(context, 6);
        layoutParam.setMargins(leftAndRight,topAndBottom,leftAndRight,0);
        drawableTV.setLayoutParams(layoutParam);
        return drawableTV;
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(value);
    }

    @Override
    public void refresh(FormViewData<String> formViewData) {
        // A value with a comma replaces the whole list, while a value without one is appended. For
        // example, list [A] refreshed with "B" becomes [A, B], and then "C,D" makes it [C, D]. An
        // empty value has no comma, so it is appended as an empty item.
        String value = formViewData.getValue();
        if(value.contains(",")){
            //表示连续扫码的保存数据
            List<String> items = Arrays.asList(value.split(","));
            if(items.size()>0){
                scanResultList.clear();
                scanResultList.addAll(items);
            }
        }else{
            scanResultList.add(value);
        }

        if(scanResultList.size()>0){
            // All chips are rebuilt from the list rather than only the new one, so the layout
            // always matches scanResultList.
            contentLayout.removeAllViews();//先移除之前上的布局

            for(int j = 0;j < scanResultList.size();j++){
                DrawableTextView drawableTextView = createScanItemTextView(context,scanResultList.get(j));
                contentLayout.addView(drawableTextView);
            }

            //刷新表单高度
            if(viewObservable!=null) viewObservable.onViewHeightChange();
        }
        this.value = TextUtils.join(",", scanResultList);
    }

    @Override
    public void refreshViewAfterValidate(boolean legal, String errorMessage) {
        // When the error row already shows the right state (legal with the text gone, or illegal
        // with it visible), only the message changes and no height change is signalled.
        if (legal == (errorTextView.getVisibility() == View.GONE)){
            errorTextView.setText(errorMessage);
            return;
        }
        // Toggling the error text and line changes the field's height, so the observer is told to
        // re-measure.
        errorTextView.setVisibility(legal ? View.GONE : View.VISIBLE);
        errorLineView.setVisibility(legal ? View.GONE : View.VISIBLE);
        errorTextView.setText(errorMessage);
        if(viewObservable!=null) viewObservable.onViewHeightChange();
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public View getView() {
        return this;
    }
    @Override
    protected View initContentView(Context context) {
        // Inflated without attaching to this view; the layout holds the icon and flexbox that init
        // looks up.
        return LayoutInflater.from(context).inflate(R.layout.continue_scan_view,this,false);
    }

    /**连续扫码的回调接口*/
    public interface ContinueCallBack{
        /**连续扫码数据返回*/
        void onContinueCallBack(String data);
    }

    /**添加条码的点击监听*/
    public interface ContinueScanClickListener{
        /**添加条码**/
        void continueScanClick(View view);
    }

}
