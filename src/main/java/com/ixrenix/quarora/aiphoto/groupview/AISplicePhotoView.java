/*
 * Form field that hosts an AISplicePhotoGridView and keeps its configuration. The XML constructor
 * collects title, required, read-only, maximum, crop and source settings, and then init inflates
 * the layout and pushes each setting into the grid through the matching setter. Most later setters
 * forward to grid_content, and many use it without a null check, so they rely on init having run;
 * both constructors call it. refresh turns nested groups of view-model data into groups of
 * AIPhotoValue for the grid, and getData reads the grid's current value back. Photo events from
 * the grid pass through onWrapperPhotoListener, which relays each one to every entry in
 * onPhotoListeners.
 */
package com.ixrenix.quarora.aiphoto.groupview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack;
import com.ixrenix.quarora.aiphoto.view.AISplicePhotoGridView;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.interfaces.OnEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AISplicePhotoView extends LinearLayout implements FormViewBehavior<List<List<AIPhotoValue>>> {
    private boolean isDelPhoto = true;
    /**
     * Default maximum; the PhotoMax attribute replaces it when the view is built from XML, and
     * init passes it to the grid.
     */
    int maxCount = 999;
    private boolean isSinglePhoto = false;
    private boolean isTablePhoto = false;
    boolean consecutive = false;
    boolean require = false;
    boolean readonly = false;
    boolean crop = false;
    PhotoSource source = PhotoSource.Camera;
    /**
     * Photo values from refresh, keyed by fileName. A repeated fileName overwrites the earlier
     * entry, and refresh does not clear the map between calls.
     */
    Map<String, AIPhotoValue> originalValue = new HashMap<>();
    List<OnPhotoListener> onPhotoListeners = new ArrayList<>();
    PhotoQuality quality = PhotoQuality.Compress_No; // 是否压缩
    PhotoWaterMarkStyle waterMarkStyle = PhotoWaterMarkStyle.CLEAR; //水印
    PhotoWaterMarkPosition waterMarkPosition = PhotoWaterMarkPosition.BOTTOM; //水印位置
    boolean hasValidate = false;
    AISplicePhotoGridView grid_content;
    View view_require;
    LinearLayout titleContainer;
    TextView tv_title;
    String title;
    private ImageView ivSheetPhotoLogo;
    ImageView imageDel_table, imageDel;
    TextView tv_error;
    View layout_singlecontent_table, layout_singlecontent;


    /**
     * Programmatic constructor: every setting keeps its field default, and the given listener is
     * handed to the grid.
     */
    public AISplicePhotoView(Context context, OnEventListener<List<String>> eventListener) {
        super(context);
        init(context, eventListener);
    }

    public AISplicePhotoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FormPhotoView);
        title = a.getString(R.styleable.FormPhotoView_PhotoTitle);
        readonly = a.getBoolean(R.styleable.FormPhotoView_PhotoReadonly, false);
        require = a.getBoolean(R.styleable.FormPhotoView_PhotoRequire, false);
        maxCount = a.getInteger(R.styleable.FormPhotoView_PhotoMax, maxCount);
        crop = a.getBoolean(R.styleable.FormPhotoView_PhotoCrop, false);
        // PhotoSource is read from the raw attribute set rather than the styled array, and it is
        // skipped in the layout editor. The value must parse as an integer: 0 gives Camera, 1
        // gives Album, 2 gives All and anything else gives Camera. A non-numeric value makes
        // parseInt throw NumberFormatException.
        if (!isInEditMode()) {
            for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
                String name = attributeSet.getAttributeName(i);
                String value = attributeSet.getAttributeValue(i);
                if ("PhotoSource".equals(name) && value != null) {
                    switch (Integer.parseInt(value)) {
                        case 0:
                            source = PhotoSource.Camera;
                            break;
                        case 1:
                            source = PhotoSource.Album;
                            break;
                        case 2:
                            source = PhotoSource.All;
                            break;
                        default:
                            source = PhotoSource.Camera;
                            break;
                    }
                }
            }
        }
        a.recycle();
        init(context, null);
    }

    /**
     * Inflation and child lookup come first because every setter called below touches grid_content
     * or the title views. Running the stored fields through their setters keeps the grid in step
     * with values taken from XML attributes. eventListener is null when the view comes from XML.
     */
    private void init(Context context, OnEventListener<List<String>> eventListener) {
        LayoutInflater.from(context).inflate(R.layout.layout_ai_splice_photo_view, this);
        grid_content = findViewById(R.id.formview_photo_content);
        view_require = findViewById(R.id.formview_photo_require);
        titleContainer = findViewById(R.id.titleContainer);
        tv_title = findViewById(R.id.formview_photo_title);
        tv_error = findViewById(R.id.formview_photo_errormsg);
        setRequire(require);
        if (title != null) {
            setTitle(title);
        }
        setReadonly(readonly);
        setMaxCount(maxCount);
        setSource(source);
        setCrop(crop);
        grid_content.setOnPhotoListener(onWrapperPhotoListener);
        grid_content.setEventListener(eventListener);
    }

    @Override
    public FormViewData<List<List<AIPhotoValue>>> getData() {
        // The grid's value is cast without a check, so its element types are whatever the grid
        // stored.
        return new FormViewData<>((List<List<AIPhotoValue>>) grid_content.getData().getValue());
    }

    @Override
    public void refresh(FormViewData value) {
        // A missing value or missing payload resets the grid with a null payload, not an empty
        // list.
        if (null == value || null == value.getValue()) {
            grid_content.refresh(new FormViewData(null));
            return;
        }

        // Example: [[a, null, b], []] becomes [[A, B], []]. Null models are skipped, but empty
        // groups are kept so that group positions still match the input.
        List<List<AIPhotoViewModelData>> lists = (List<List<AIPhotoViewModelData>>) value.getValue();
        List<List<AIPhotoValue>> list = new ArrayList<>();
        if (lists != null) {
            for (List<AIPhotoViewModelData> modelGroup : lists) {
                List<AIPhotoValue> photoGroup = new ArrayList<>();
                for (AIPhotoViewModelData model : modelGroup) {
                    if (model == null) continue;
                    AIPhotoValue imageUri = model.toPhotoValue();
                    originalValue.put(imageUri.fileName, imageUri);
                    photoGroup.add(imageUri);
                }
                list.add(photoGroup);
            }

        }

        grid_content.refresh(new FormViewData(list));
    }


    public void setTitle(String title) {
        this.title = title;
        this.tv_title.setText(TextUtils.isEmpty(title) ? "" : title);
        if (grid_content != null) {
            grid_content.setParentTitle(title);
        }
    }

    /**
     * The argument is JSON object text. token and tenantCode are copied when present; invalid JSON
     * only prints the stack trace and leaves both fields as they were.
     */
    public void setAliyun(String token) {
        try {
            JSONObject jsonObject = new JSONObject(token);
            if (jsonObject.has("token")) {
                this.token = jsonObject.get("token").toString();
            }
            if (jsonObject.has("tenantCode")) {
                this.tenantCode = jsonObject.get("tenantCode").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRule(String rule) {
        if (grid_content != null)
            grid_content.setRule(rule);
    }

    public void setDetectType(String detectType) {
        if (grid_content != null)
            grid_content.setDetectType(detectType);
    }

    public void setFakeDetect(String fakeDetect) {
        if (grid_content != null)
            grid_content.setFakeDetect(fakeDetect);
    }

    public void setCameraType(String cameraType) {
        if (grid_content != null)
            grid_content.setCameraOpenType(cameraType);
    }

    public void setSingleQuantity(String singleQuantity) {
        if (grid_content != null)
            grid_content.setSingleQuantity(singleQuantity);
    }

    public void setSpliceQuantity(String spliceQuantity) {
        if (grid_content != null)
            grid_content.setSpliceQuantity(spliceQuantity);
    }

    public void setCameraObliqueType(String cameraObliqueType) {
        if (grid_content != null)
            grid_content.setCameraObliqueType(cameraObliqueType);
    }

    public void setPriceDetect(String priceDetect) {
        if (grid_content != null)
            grid_content.setPriceDetect(priceDetect);
    }

    public void setArearateScale(String rate) {
        if (grid_content != null)
            grid_content.setArearateScale(rate);
    }


    public void setTitleVisible(boolean visible) {
        titleContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the marker is toggled, and INVISIBLE keeps its space so the title does not shift. The
     * method returns quietly if the marker, error or title view is missing from the layout.
     */
    public void setRequire(boolean require) {
        this.require = require;
        if (this.view_require == null || this.tv_error == null || this.tv_title == null) return;
        view_require.setVisibility(require ? View.VISIBLE : View.INVISIBLE);
    }

    public void setConsecutive(boolean consecutive) {
        this.consecutive = consecutive;
        grid_content.setConsecutive(consecutive);
    }

    public void setTablePhoto(boolean tablePhoto) {
        this.isTablePhoto = tablePhoto;
    }

    /**
     * Also makes the grid visible, whatever visibility it had before.
     */
    public void setMaxCount(int maxCount) {
        grid_content.setMaxPhotoCount(maxCount);
        this.maxCount = maxCount;
        grid_content.setVisibility(View.VISIBLE);
    }

    public void setCompressQuality(PhotoQuality quality) {
        this.quality = quality;
        grid_content.setQuality(quality);
    }

    public void setWaterMarkStyle(PhotoWaterMarkStyle waterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle;
        // The grid receives the enum's value field, not the enum itself; setWaterMarkPosition
        // passes the position the same way.
        grid_content.setWaterMarkStyle(waterMarkStyle.value);
    }

    public void setWaterMarkComposite(String watermarkcomposite) {
        this.watermarkcomposite = watermarkcomposite;
        grid_content.setWatermarkcomposite(watermarkcomposite);
    }

    public void setWaterMarkPosition(PhotoWaterMarkPosition waterMarkPosition) {
        this.waterMarkPosition = waterMarkPosition;
        grid_content.setWatermarkposition(waterMarkPosition.value);
    }

    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        grid_content.setWaterMarkHandler(waterMarkHandler);
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        grid_content.setReadonly(readonly);
    }

    public void setSource(PhotoSource source) {
        grid_content.setSource(source);
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
        grid_content.setCrop(crop);
    }

    /**
     * setAliyun fills token and tenantCode, and setStorage fills storage; watermarkcomposite is
     * also forwarded to the grid.
     */
    private String token;
    private String tenantCode;
    private String storage, watermarkcomposite;

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        grid_content.setViewObservable(viewObservable);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Form interface entry point for the required flag; setRequire does the view update.
     */
    @Override
    public void setRequired(boolean required) {
        this.require = required;
        setRequire(required);
    }

    public void setCallBack(AISplicePhotoViewCallBack mCallBack) {
        grid_content.setCallBack(mCallBack);
    }

    /**
     * The error line appears only for a required field. Its message is the trimmed title text plus
     * a fixed suffix saying the field is required.
     */
    public void setErrorTip() {
        if (!require || this.tv_error == null || this.tv_title == null) return;
        tv_error.setVisibility(require ? View.VISIBLE : View.INVISIBLE);
        tv_error.setText(tv_title.getText().toString().trim() + " 是必填项");
    }

    /**
     * Relays each grid callback to the registered listeners in list order; when the list is empty,
     * the events go nowhere.
     */
    OnPhotoListener onWrapperPhotoListener = new OnPhotoListener() {
        @Override
        public void onCamera(ImageUri image) {
            for (OnPhotoListener photoListener : onPhotoListeners) {
                photoListener.onCamera(image);
            }
        }

        @Override
        public void onDelete(ImageUri image, int count) {
            for (OnPhotoListener photoListener : onPhotoListeners) {
                photoListener.onDelete(image, count);
            }
        }

        @Override
        public void onAlbum(List<ImageUri> imageList) {
            for (OnPhotoListener photoListener : onPhotoListeners) {
                photoListener.onAlbum(imageList);
            }
        }
    };
}
