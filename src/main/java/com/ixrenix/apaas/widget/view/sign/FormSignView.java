/*
 * A form field that shows one signature image and holds it as a PhotoValue. It is built from XML
 * attributes, through Builder, or by reusing an existing view with new Builder settings. Tapping
 * the image opens a viewer when readonly; otherwise it starts QuaroraSignService.sign with an
 * OnSign callback, and a returned image runs through HandlePhotoService before it becomes the
 * value. refresh loads a value from form data without notifying anyone, while a signing result
 * calls refreshView(true), which reports the change to SignViewCallBack.
 */
package com.ixrenix.apaas.widget.view.sign;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.service.HandlePhotoService;
import com.ixrenix.apaas.widget.service.OnSignListener;
import com.ixrenix.apaas.widget.service.QuaroraSignService;
import com.ixrenix.apaas.widget.view.FormBaseLabelView;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoValue;

import java.util.HashMap;
import java.util.Map;

public class FormSignView extends RelativeLayout implements FormViewBehavior<PhotoValue> {
    public static OnAddressListener callback;
    private View layout_2;
    private Context context;
    private boolean readonly;
    private boolean require;
    private String title;
    private PhotoValue value;
    private SignViewCallBack callBack;

    private PhotoQuality quality = PhotoQuality.Compress_No;
    private Map<String, PhotoValue> originalValue = new HashMap<>();

    private WaterMarkHandler waterMarkHandler;

    private FormBaseLabelView view_label;
    private ImageView imageView;

    private TextView tv_errormsg;
    private View errorLineView;

    /**
     * Reads title, readonly and require from the FormAddressView styleable, so in XML this view
     * uses the address attribute names.
     */
    public FormSignView(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormAddressView);
        title = a.getString(R.styleable.FormAddressView_AddressTitle);
        readonly = a.getBoolean(R.styleable.FormAddressView_AddressReadonly, false);
        require = a.getBoolean(R.styleable.FormAddressView_AddressRequire, false);
        this.context = context;
        initView(false);
    }

    private FormSignView(Context context, Builder builder){
        super(context);
        build(builder);
        initView(false);
    }

    private void build(Builder builder) {
        context = builder.context;
        title = builder.title;
        readonly = builder.readonly;
        require = builder.require;
    }

    public static class Builder {
        private Context context;
        public String title;
        public boolean readonly;
        public boolean require;
        public Builder(Context context){
            this.context =context;
        }
        public Builder setRequire(boolean require){
            this.require=require;
            return  this;
        }
        public Builder setReadonly(boolean readonly){
            this.readonly=readonly;
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public FormSignView create(){
            return new FormSignView(context, this);
        }


        /**
         * Applies the builder's settings to an existing view without inflating again; a null view
         * is returned as null.
         */
        public FormSignView viewReuse(FormSignView view){
            if(view != null){
                view.build(this);
                view.initView(true);
            }

            return view;
        }
    }

    /**
     * The layout is inflated and the child views are found only on the first build. On reuse the
     * existing children are kept, and only the label, error line, background and click listener
     * are set again. Because the layout is inflated with a null parent, its layout params are set
     * by hand.
     */
    private void initView(boolean viewReuse) {
        if(!viewReuse) {
            layout_2 = LayoutInflater.from(context).inflate(R.layout.layout_sign, null);
            layout_2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            view_label = layout_2.findViewById(R.id.formview_sign_label);
            imageView = layout_2.findViewById(R.id.image_sign);

            tv_errormsg = layout_2.findViewById(R.id.formview_textinput_errormsg);
            errorLineView = layout_2.findViewById(R.id.error_line);

            addView(layout_2);
        }

        view_label.setRequire(require);
        view_label.setTitle(title);


        errorLineView.setVisibility(INVISIBLE);
        setBackgroundColor(Color.TRANSPARENT);

        // readonly and value are read at click time, so setReadonly and new values take effect
        // without a rebuild. In readonly mode with no value a tap does nothing, and a delete in
        // the viewer has no effect here.
        imageView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (readonly) {
                    if(value!=null) {
                        QuaroraPhotoService.show(getContext(), value.getImageUri(), readonly, new OnPhotoEditListener() {
                            @Override
                            public void onDelete(ImageUri imageUri, int position) {

                            }
                        });

                    }
                }else {
                    // Without a value the sign flow gets an empty name and directory; with one it
                    // gets the current file name and PathConstant.IMAGEPATH.
                    if (value == null) {
                        QuaroraSignService.sign(context,"","",new OnSign());
                    } else {
                        QuaroraSignService.sign(context, value.getImageUri().fileName, PathConstant.IMAGEPATH,new OnSign());
                    }
                }
            }
        });
    }



    @Override
    public FormViewData<PhotoValue> getData() {
        return new FormViewData<>(value);
    }

    /**
     * Expects the form data value to be a PhotoViewModelData; any other type fails the cast. Each
     * loaded value is kept in originalValue under its file name, so a later value with the same
     * name replaces the earlier entry. refreshView(false) redraws without calling the callback.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void refresh(FormViewData formViewData) {
        if(formViewData != null && formViewData.getValue() != null){
            PhotoViewModelData photoViewModelData = (PhotoViewModelData) formViewData.getValue();
            if(photoViewModelData != null) {
                PhotoValue photoValue = photoViewModelData.toPhotoValue();
                value=photoValue;
                if(photoValue != null){
                    originalValue.put(photoValue.getImageUri().fileName, photoValue);
                }
                refreshView(false);
            }
        }
    }

    /**
     * A missing value, image uri or file name shows the add-picture placeholder. The callback
     * fires only for a change with a non-null value. A signing result with a null uri still
     * creates a non-null PhotoValue, so that change is reported too.
     */
    void refreshView(boolean isValueChange) {
        if(value ==null || value.getImageUri() == null || TextUtils.isEmpty(value.getImageUri().fileName)){
            imageView.setImageResource(R.drawable.icon_addpic_unfocused);
        }else {
            loadImage(value,imageView);
        }

        if(isValueChange && callBack != null && value != null) {
            PhotoViewModelData photoViewModelData = new PhotoViewModelData(value);
            callBack.onPhotoValueChange(photoViewModelData);
        }
    }

    private void loadImage(PhotoValue photoValue, ImageView imageView) {
        // Skipping both Glide caches makes a file rewritten under the same path load again instead
        // of showing an older copy; a failed load shows the failure drawable.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.INSTANCE.setImageIntoView(photoValue.getImageUri(), imageView,
                requestOptions,getContext().getDrawable(R.drawable.form_image_pictures_failed));
    }




    @Override
    public void refreshViewAfterValidate(boolean isLegal, String msg) {
        // A legal result hides the message and the error line with GONE, while initView starts the
        // line as INVISIBLE.
        tv_errormsg.setVisibility(isLegal ? View.GONE : View.VISIBLE);
        tv_errormsg.setText(msg);
        errorLineView.setVisibility(isLegal ? View.GONE : View.VISIBLE);
    }

    @Override
    public View getView() {
        return this;
    }

    public View getContentView() {
        return imageView;
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }

    public void setCallBack(SignViewCallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * An empty or null result is stored as it is. Otherwise the image is first processed with the
     * water-mark handler and the fixed Compress_No quality, and the value changes only when that
     * processing succeeds.
     */
    class OnSign implements OnSignListener{
        @Override
        public void onSign(ImageUri imageUri) {
            if(imageUri == null || TextUtils.isEmpty(imageUri.fileName)){
                value=new PhotoValue(imageUri);
                refreshView(true);
            }else {
                HandlePhotoService.handlePhoto(imageUri, getContext(), waterMarkHandler, "","", "",quality, false, false, new HandlePhotoService.HandlePhotoInterface() {
                    @Override
                    public void onSuccess(ImageUri imageUri) {
                        value=new PhotoValue(imageUri);
                        refreshView(true);
                    }
                });
            }
        }
    }
    
    interface OnAddressListener{
        void onResult(LocationValue locationResult);
    }
}
