/*
 * Wraps a form field that holds AI-checked photos and shows them in one of four child views: a
 * multi-photo grid or a single-image view, each in a normal and a table variant. The isTablePhoto
 * and isSinglePhoto flags choose which child is visible, which one getData reads and refresh
 * fills, and which one receives the callback and observable. Setters for rules, detection,
 * watermark and other options are fanned out to the children. Photo events from the children pass
 * through one wrapper listener to every registered OnPhotoListener, and a long-click listener
 * drives the delete icon beside a single image. Set the table flag before setMaxCount, setCallBack
 * and setViewObservable, because those read it when they are called.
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
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.AIPhotoViewCallBack;
import com.ixrenix.quarora.aiphoto.view.AIPhotoGridView;
import com.ixrenix.quarora.aiphoto.view.AIPhotoImageView;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener;
import com.ixrenix.quarora.interfaces.OnAILongClickPhotoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener so that both delete icons are handled in onClick.
 */
public class AIPhotoView extends LinearLayout implements FormViewBehavior<List<AIPhotoValue>>, View.OnClickListener {

    /**
     * Starts true, so a delete-icon click clears the image until a long-click callback sets it to
     * false.
     */
    private boolean isDelPhoto = true;//是否删除AIPhoto

    AIPhotoGridView grid_content, grid_content_table;
    AIPhotoImageView img_singlecontent, img_singlecontent_table;
    View layout_singlecontent, layout_singlecontent_table;
    TextView tv_title;
    TextView tv_error;
    /**
     * Default cap of 999 photos; the attribute constructor may replace it from PhotoMax before
     * init pushes it to both grids.
     */
    int maxCount = 999;
    private boolean isSinglePhoto = false;//是否单图
    private boolean isTablePhoto = false;
    boolean consecutive = false;//明细布局中，是否可连续添加数据
    boolean require = false;
    ImageView imageDel;//单图删除
    ImageView imageDel_table;//明细表格内单图删除
    private String storage;
    boolean readonly = false;
    boolean crop = false;
    PhotoSource source = PhotoSource.Camera;
    /**
     * Photo values seen by refresh, keyed by fileName; a later value with the same name replaces
     * the earlier one, and nothing in this class removes entries.
     */
    Map<String, AIPhotoValue> originalValue = new HashMap<>();
    /**
     * Receivers of every camera, album and delete event from the children; if the list is empty,
     * those events go nowhere.
     */
    List<OnPhotoListener> onPhotoListeners = new ArrayList<>();
    PhotoQuality quality = PhotoQuality.Compress_No;

    PhotoWaterMarkStyle waterMarkStyle = PhotoWaterMarkStyle.CLEAR;
    PhotoWaterMarkPosition waterMarkPosition = PhotoWaterMarkPosition.BOTTOM;
    String title;
    View view_require;
    LinearLayout titleContainer;

    private String uiMode = "";
    private ImageView ivSheetPhotoLogo;
    private String watermarkcomposite;

    /**
     * Reads the XML attributes into fields first, because init passes the current field values to
     * the child views through the setters; the style is always Normal on this path.
     */
    public AIPhotoView(Context context, AttributeSet attrs, AIPhotoUploadListener aiPhotoUploadListener) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormPhotoView);
        title = typedArray.getString(R.styleable.FormPhotoView_PhotoTitle);
        readonly = typedArray.getBoolean(R.styleable.FormPhotoView_PhotoReadonly, false);
        require = typedArray.getBoolean(R.styleable.FormPhotoView_PhotoRequire, false);
        maxCount = typedArray.getInteger(R.styleable.FormPhotoView_PhotoMax, maxCount);
        crop = typedArray.getBoolean(R.styleable.FormPhotoView_PhotoCrop, false);

        // The layout editor preview skips the raw attribute scan. PhotoSource is read as a plain
        // integer index: 0 gives Camera, 1 Album, 2 All, and any other number, such as 5, falls
        // back to Camera.
        if (!isInEditMode()) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attrName = attrs.getAttributeName(i);
                String attrValue = attrs.getAttributeValue(i);
                if ("PhotoSource".equals(attrName) && attrValue != null) {
                    int sourceIndex = Integer.parseInt(attrValue);
                    switch (sourceIndex) {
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
        // Recycled only after every typed read is done, since a TypedArray must not be used once
        // it is recycled.
        typedArray.recycle();
        init(context, ViewStyle.Normal, aiPhotoUploadListener);
    }

    /**
     * Programmatic constructor; the fields keep their declared defaults (Camera source, a cap of
     * 999, not read-only), and the given style chooses the layout.
     */
    public AIPhotoView(Context context, ViewStyle style, AIPhotoUploadListener aiPhotoUploadListener) {
        super(context);
        init(context, style, aiPhotoUploadListener);
    }

    /**
     * Inflates the sheet or normal layout into this view, looks up all children, then replays the
     * current fields through the setters so every child starts in the same state. The two listener
     * fields are already set here, because Java runs field initializers before the constructor
     * body.
     */
    private void init(Context context, ViewStyle style, AIPhotoUploadListener aiPhotoUploadListener) {
        // Only the sheet layout supplies the logo image, so ivSheetPhotoLogo stays null for the
        // other styles.
        if (style == ViewStyle.Sheet) {
            LayoutInflater.from(context).inflate(R.layout.ai_layout_photo_sheet_view_ai, this);
            ivSheetPhotoLogo = findViewById(R.id.img_sheet_photo_logo);
        } else {
            LayoutInflater.from(context).inflate(R.layout.ai_layout_aiphoto_view, this);
        }
        grid_content = findViewById(R.id.formview_photo_content);
        titleContainer = findViewById(R.id.titleContainer);
        tv_title = findViewById(R.id.formview_photo_title);
        tv_error = findViewById(R.id.formview_photo_errormsg);
        view_require = findViewById(R.id.formview_photo_require);
        layout_singlecontent_table = findViewById(R.id.formview_photo_singlecontentlayout_table);
        layout_singlecontent = findViewById(R.id.formview_photo_singlecontentlayout);
        img_singlecontent = findViewById(R.id.formview_photo_singlecontent);
        img_singlecontent_table = findViewById(R.id.formview_photo_singlecontent_table);
        imageDel = findViewById(R.id.aiphoto_del);
        imageDel_table = findViewById(R.id.aiphoto_del_table);
        grid_content_table = findViewById(R.id.formview_photo_multicontent_table);
        // Both icons share one handler, and onClick tells them apart by reference.
        imageDel.setOnClickListener(this);
        imageDel_table.setOnClickListener(this);
        setRequire(require);
        if (title != null) {
            setTitle(title);
        }
        setReadonly(readonly);
        setMaxCount(maxCount);
        setSource(source);
        setCrop(crop);
        // The normal grid and both single-image views get the upload listener; the table grid gets
        // only the photo listener.
        grid_content.setAiPhotoUploadListener(aiPhotoUploadListener);
        grid_content.setOnPhotoListener(onWrapperPhotoListener);
        grid_content_table.setOnPhotoListener(onWrapperPhotoListener);
        img_singlecontent.setOnPhotoListener(onWrapperPhotoListener);
        img_singlecontent.setAiPhotoUploadListener(aiPhotoUploadListener);
        img_singlecontent_table.setOnPhotoListener(onWrapperPhotoListener);
        img_singlecontent_table.setAiPhotoUploadListener(aiPhotoUploadListener);
        img_singlecontent.setOnLongClickPhotoListener(onLongClickPhotoListener);
        img_singlecontent_table.setOnLongClickPhotoListener(onLongClickPhotoListener);
    }

    /**
     * Fans each child event out to every listener in onPhotoListeners, in list order, so callers
     * register once here instead of on four children.
     */
    OnPhotoListener onWrapperPhotoListener = new OnPhotoListener() {
        @Override
        public void onCamera(ImageUri imageUri) {
            for (OnPhotoListener listener : onPhotoListeners) {
                listener.onCamera(imageUri);
            }
        }

        @Override
        public void onDelete(ImageUri imageUri, int pos) {
            for (OnPhotoListener listener : onPhotoListeners) {
                listener.onDelete(imageUri, pos);
            }
        }
        @Override
        public void onAlbum(List<ImageUri> imageUris) {
            for (OnPhotoListener listener : onPhotoListeners) {
                listener.onAlbum(imageUris);
            }
        }

    };

    //长按图片前面显示删除逻辑
    OnAILongClickPhotoListener onLongClickPhotoListener = new OnAILongClickPhotoListener() {

        // A long click with isGone true records that deletion is allowed and shows the icon beside
        // the single image in use, table or normal; false only records the flag.
        @Override
        public void onDelete(AIPhotoValue aiPhotoValue, boolean isGone) {
            isDelPhoto = isGone;
            if (isDelPhoto) {

                if (isTablePhoto) {
                    imageDel_table.setVisibility(VISIBLE);
                } else {
                    imageDel.setVisibility(VISIBLE);
                }
            }
        }

        // Hides the icon only when isGone is false; true just updates the flag and leaves the icon
        // as it is.
        @Override
        public void reFreshFlag(boolean isGone) {
            isDelPhoto = isGone;
            if (!isDelPhoto) {
                if (isTablePhoto) {
                    imageDel_table.setVisibility(GONE);
                } else {
                    imageDel.setVisibility(GONE);
                }
            }

        }
    };

    /**
     * Clears the single image next to the tapped icon when deletion is allowed, then hides both
     * icons in every case so that a stale icon never stays on screen.
     */
    @Override
    public void onClick(View v) {
        if (isDelPhoto) {
            if (v == imageDel) {
                img_singlecontent.updateView(null);
            } else if (v == imageDel_table) {
                img_singlecontent_table.updateView(null);
            }
        }
        imageDel.setVisibility(View.GONE);
        imageDel_table.setVisibility(View.GONE);
    }

    /**
     * Collects the value of whichever child the flags select into one list. A single-image view
     * adds zero or one entry (none when it holds null), and a grid adds all of its values; for
     * example, a normal grid holding three photos returns a list of three.
     */
    @Override
    public FormViewData<List<AIPhotoValue>> getData() {
        List<AIPhotoValue> list = new ArrayList<>();
        if (isTablePhoto) {
            if (isSinglePhoto) {
                AIPhotoValue photoValue = (AIPhotoValue) img_singlecontent_table.getData().getValue();
                if (photoValue != null) {
                    list.add(photoValue);
                }
            } else {
                List<AIPhotoValue> photoValues = (List<AIPhotoValue>) grid_content_table.getData().getValue();
                list.addAll(photoValues);
            }
        } else {
            if (isSinglePhoto) {
                AIPhotoValue photoValue = (AIPhotoValue) img_singlecontent.getData().getValue();
                if (photoValue != null) {
                    list.add(photoValue);
                }
            } else {
                List<AIPhotoValue> photoValues = (List<AIPhotoValue>) grid_content.getData().getValue();
                list.addAll(photoValues);
            }
        }
        return new FormViewData<>(list);
    }

    @Override
    public void refresh(FormViewData data) {
        if (data != null && data.getValue() != null) {
            // The incoming value must be a list of AIPhotoViewModelData; any other type fails at
            // this cast.
            List<AIPhotoViewModelData> photoViewModelDataList = (List<AIPhotoViewModelData>) data.getValue();
            List<AIPhotoValue> value = new ArrayList<>();
            if (photoViewModelDataList != null) {
                for (AIPhotoViewModelData item : photoViewModelDataList) {
                    if (item == null) {
                        continue;
                    }
                    value.add(item.toPhotoValue());
                }
            }
            for (AIPhotoValue photoValue : value) {
                // Keys by file name, so two items with the same name keep only the later one here,
                // while the child still receives both.
                originalValue.put(photoValue.fileName, photoValue);
            }
            if (isTablePhoto) {
                if (isSinglePhoto) {
                    if (value.size() > 0) {
                        img_singlecontent_table.refresh(new FormViewData<>(value.get(0)));
                    }
                } else {
                    grid_content_table.refresh(new FormViewData<>(value));
                }
            } else {
                if (isSinglePhoto) {
                    if (value.size() > 0) {
                        img_singlecontent.refresh(new FormViewData<>(value.get(0)));
                    }
                } else {
                    grid_content.refresh(new FormViewData(value));
                }
            }
        } else {
            if (isTablePhoto) {
                if (isSinglePhoto) {
                    // In the read-only table single-image case the sheet logo is cleared as well,
                    // because resource id 0 removes the drawable.
                    if (readonly) {
                        ivSheetPhotoLogo.setImageResource(0);
                    }
                    img_singlecontent_table.refresh(new FormViewData(null));
                } else {
                    grid_content_table.refresh(new FormViewData(null));
                }
            } else {
                if (isSinglePhoto) {
                    img_singlecontent.refresh(new FormViewData(null));
                } else {
                    grid_content.refresh(new FormViewData(null));
                }
            }
        }
    }


    /**
     * A null or empty title shows as empty text, while the raw value is still handed to each child
     * as its parent title.
     */
    public void setTitle(String title) {

        this.title = title;
        tv_title.setText(TextUtils.isEmpty(title) ? "" : title);
        if (grid_content != null) {
            grid_content.setParentTitle(title);
        }
        if (grid_content_table != null) {
            grid_content_table.setParentTitle(title);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setParentTitle(title);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setParentTitle(title);
        }
    }

    /**
     * This and the option setters that follow forward the same string to every child found in the
     * layout, skipping any child that is null.
     */
    public void setRule(String rule) {
        if (grid_content != null) {
            grid_content.setRule(rule);
        }
        if (grid_content_table != null) {
            grid_content_table.setRule(rule);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setRule(rule);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setRule(rule);
        }
    }

    public void setPriceDetect(String priceDetect) {
        if (grid_content != null) {
            grid_content.setPriceDetect(priceDetect);
        }
        if (grid_content_table != null) {
            grid_content_table.setPriceDetect(priceDetect);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setPriceDetect(priceDetect);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setPriceDetect(priceDetect);
        }
    }

    /**
     * Unlike the neighbouring setters, this option reaches only the normal grid.
     */
    public void setAllData(String allData) {
        if (grid_content != null) {
            grid_content.setAllData(allData);
        }
    }

    public void setDetectType(String detectType) {
        if (grid_content != null) {
            grid_content.setDetectType(detectType);
        }
        if (grid_content_table != null) {
            grid_content_table.setDetectType(detectType);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setDetectType(detectType);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setDetectType(detectType);
        }
    }

    public void setFakeDetect(String fakeDetect) {
        if (grid_content != null) {
            grid_content.setFakeDetect(fakeDetect);
        }
        if (grid_content_table != null) {
            grid_content_table.setFakeDetect(fakeDetect);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setFakeDetect(fakeDetect);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setFakeDetect(fakeDetect);
        }
    }

    public void setHtmlOpenType(String htmlOpenType) {
        if (grid_content != null) {
            grid_content.setHtmlOpenType(htmlOpenType);
        }
        if (grid_content_table != null) {
            grid_content_table.setHtmlOpenType(htmlOpenType);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setHtmlOpenType(htmlOpenType);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setHtmlOpenType(htmlOpenType);
        }
    }

    public void setAicompress(String aicompress) {
        if (grid_content != null) {
            grid_content.setAicompress(aicompress);
        }
        if (grid_content_table != null) {
            grid_content_table.setAicompress(aicompress);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setAicompress(aicompress);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setAicompress(aicompress);
        }
    }

    public void setOfflineDetect(String offlineDetect) {
        if (grid_content != null) {
            grid_content.setOfflineDetect(offlineDetect);
        }
        if (grid_content_table != null) {
            grid_content_table.setOfflineDetect(offlineDetect);
        }
        if (img_singlecontent != null) {
            img_singlecontent.setOfflineDetect(offlineDetect);
        }
        if (img_singlecontent_table != null) {
            img_singlecontent_table.setOfflineDetect(offlineDetect);
        }
    }

    /**
     * Hides the whole title row, including the required marker, not just the text.
     */
    public void setTitleVisible(boolean visible) {
        titleContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the marker's space, so the title does not shift when the
     * field stops being required.
     */
    public void setRequire(boolean require) {
        this.require = require;
        view_require.setVisibility(require ? VISIBLE : INVISIBLE);
    }

    /**
     * Only the normal grid takes this flag.
     */
    public void setConsecutive(boolean consecutive) {
        this.consecutive = consecutive;
        grid_content.setConsecutive(consecutive);

    }

    /**
     * Records the mode and tells the table grid, but changes no visibility; call setMaxCount
     * afterwards to show the matching child.
     */
    public void setTablePhoto(boolean tablePhoto) {
        this.isTablePhoto = tablePhoto;
        if (grid_content_table != null) {
            grid_content_table.setTablePhoto(tablePhoto);
        }
    }

    /**
     * Besides setting one cap on both grids (the single-image views take none), this is where
     * child visibility follows the flags. For example, in table mode with a grid, the table grid
     * is shown and the other three are hidden; in normal mode only the normal grid and single
     * layout are toggled, and the table children keep their current visibility.
     */
    public void setMaxCount(int maxCount) {
        grid_content.setMaxPhotoCount(maxCount);
        grid_content_table.setMaxPhotoCount(maxCount);
        this.maxCount = maxCount;
        if (isTablePhoto) {
            if (isSinglePhoto) {
                layout_singlecontent_table.setVisibility(VISIBLE);
                grid_content_table.setVisibility(GONE);
                grid_content.setVisibility(View.GONE);
                layout_singlecontent.setVisibility(View.GONE);
            } else {
                grid_content_table.setVisibility(VISIBLE);
                layout_singlecontent_table.setVisibility(View.GONE);
                grid_content.setVisibility(View.GONE);
                layout_singlecontent.setVisibility(View.GONE);
            }
        } else {
            if (isSinglePhoto) {
                grid_content.setVisibility(View.GONE);
                layout_singlecontent.setVisibility(View.VISIBLE);
            } else {
                grid_content.setVisibility(View.VISIBLE);
                layout_singlecontent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the setting and pushes it to all four children, not only the visible one.
     */
    public void setCompressQuality(PhotoQuality quality) {
        this.quality = quality;
        grid_content.setQuality(quality);
        img_singlecontent.setQuality(quality);
        grid_content_table.setQuality(quality);
        img_singlecontent_table.setQuality(quality);
    }

    /**
     * The children take the enum's value rather than the enum itself; the position setter below
     * follows the same pattern.
     */
    public void setWaterMarkStyle(PhotoWaterMarkStyle waterMarkStyle) {
        this.waterMarkStyle = waterMarkStyle;
        grid_content.setWaterMarkStyle(waterMarkStyle.value);
        img_singlecontent.setWaterMarkStyle(waterMarkStyle.value);
        grid_content_table.setWaterMarkStyle(waterMarkStyle.value);
        img_singlecontent_table.setWaterMarkStyle(waterMarkStyle.value);
    }

    public void setWaterMarkComposite(String watermarkcomposite) {
        this.watermarkcomposite = watermarkcomposite;
        grid_content.setWatermarkcomposite(watermarkcomposite);
        img_singlecontent.setWatermarkComposite(watermarkcomposite);
        grid_content_table.setWatermarkcomposite(watermarkcomposite);
        img_singlecontent_table.setWatermarkComposite(watermarkcomposite);
    }

    public void setWaterMarkPosition(PhotoWaterMarkPosition position) {
        this.waterMarkPosition = position;
        grid_content.setWatermarkposition(position.value);
        img_singlecontent.setWatermarkPosition(position.value);
        grid_content_table.setWatermarkposition(position.value);
        img_singlecontent_table.setWatermarkPosition(position.value);
    }

    public void setWaterMarkHandler(WaterMarkHandler handler) {
        grid_content.setWaterMarkHandler(handler);
        grid_content_table.setWaterMarkHandler(handler);
        img_singlecontent.setWaterMarkHandler(handler);
        img_singlecontent_table.setWaterMarkHandler(handler);

    }

    /**
     * Applied to all four children, so switching mode later keeps the same read-only state.
     */
    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        img_singlecontent.setReadonly(readonly);
        grid_content_table.setReadonly(readonly);
        grid_content.setReadonly(readonly);
        img_singlecontent_table.setReadonly(readonly);

    }

    /**
     * Pushes the source to all four children.
     */
    public void setSource(PhotoSource source) {
        img_singlecontent.setSource(source);
        grid_content.setSource(source);
        img_singlecontent_table.setSource(source);
        grid_content_table.setSource(source);

    }

    public void setCrop(boolean crop) {
        this.crop = crop;
        img_singlecontent.setCrop(crop);
        grid_content.setCrop(crop);
        img_singlecontent_table.setCrop(crop);
        grid_content_table.setCrop(crop);
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * Hands the callback to the one child the flags select at call time. A later change of mode
     * does not move it, so set the table flag first.
     */
    public void setCallBack(AIPhotoViewCallBack callBack) {
        if (isTablePhoto) {
            if (isSinglePhoto) {
                img_singlecontent_table.setCallBack(callBack);
            } else {
                grid_content_table.setCallBack(callBack);
            }
        } else {
            if (isSinglePhoto) {
                img_singlecontent.setCallBack(callBack);
            } else {
                grid_content.setCallBack(callBack);
            }
        }
    }

    /**
     * Routed the same way as setCallBack: only the child selected at call time receives the
     * observable.
     */
    public void setViewObservable(ViewObservable viewObservable) {
        if (isTablePhoto) {
            if (isSinglePhoto) {
                img_singlecontent_table.setViewObservable(viewObservable);
            } else {
                grid_content_table.setViewObservable(viewObservable);
            }
        } else {
            if (isSinglePhoto) {
                img_singlecontent.setViewObservable(viewObservable);
            } else {
                grid_content.setViewObservable(viewObservable);
            }
        }
    }

    /**
     * Interface entry point for the required state; it delegates to setRequire, which also updates
     * the marker.
     */
    @Override
    public void setRequired(boolean b) {
        require = b;
        setRequire(b);
    }

    /**
     * Stores the mode and reports the change through onViewModeChanged, with this view as the
     * source.
     */
    public void setUiMode(String uiMode) {
        this.uiMode = uiMode;
        onViewModeChanged(uiMode, this);
    }

    /**
     * The form layer uses this layout itself as the field's view.
     */
    @Override
    public View getView() {
        return this;
    }


}
