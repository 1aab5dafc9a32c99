/*
 * Provides a form field that holds photos and shows them in one of four child holders: a
 * multi-photo grid or a single-photo image, each with a plain and a table variant. The flags
 * isTablePhoto and isSinglePhoto pick the active holder, and setMaxCount turns single mode on when
 * the limit is 1 and switches which holder is visible. getData and refresh read from and write to
 * the active holder only. Most configuration setters push the same value to all four holders, so
 * the setting holds whichever one is shown. setCallBack and setViewObservable also reach only the
 * active holder, so setTablePhoto and setMaxCount have to be called before them.
 */
package com.ixrenix.apaas.widget.view.photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.LoadingViewCallBack;
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener;
import com.ixrenix.apaas.photolib.WaterMarkStoreListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.PhotoTagsData;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.util.WidgetUtil;
import com.ixrenix.apaas.widget.view.DrawableTextView;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormPhotoView extends FormBaseViewGroup implements FormViewBehavior<List<PhotoValue>> {
    String title;
    /**
     * The plain multi-photo holder, shown when neither table nor single mode applies; it is the
     * only holder that receives setConsecutive and the one getGridContent returns.
     */
    PhotoGridView grid_content;
    PhotoGridView grid_content_table;
    //单张图片
    PhotoImageView img_singleContent;
    PhotoImageView img_singleContent_table;
    ImageView img_singleNull;
    ImageView img_singleNull_table;
    LoadingView loadingView;
    LoadingView loadingView_table;
    View layout_singleContent_table;
    View layout_singleContent;
    ImageView itemSingleDel;
    ImageView itemSingleDelTable;
    private FlexboxLayout flexboxLayout;
    private FlexboxLayout flexboxLayoutTable;
    private String storage;
    /**
     * The default of 999 holds unless the PhotoMax attribute or setMaxCount overrides it; a value
     * of exactly 1 switches the view to single-photo mode.
     */
    int maxCount = 999;
    /**
     * Once setMaxCount sets this to true, nothing here sets it back to false, so a later limit
     * other than 1 keeps the single holder active.
     */
    private boolean isSinglePhoto = false;
    /**
     * Changed only by setTablePhoto, which does not update visibility itself; setMaxCount does
     * that from this flag.
     */
    private boolean isTablePhoto = false;
    boolean consecutive = false;//连拍
    boolean require = false;//必填
    boolean readonly = false;//只读
    PhotoSource source = PhotoSource.Camera;//拍摄方式
    /**
     * refresh fills this with every converted photo, keyed by its image file name. A second photo
     * with the same name replaces the first, and entries from earlier refreshes stay in the map.
     */
    Map<String, PhotoValue> originalValue = new HashMap<>();
    //附加列表
    List<OnPhotoListener> onPhotoListeners = new ArrayList<>();
    //压缩质量
    PhotoQuality quality = PhotoQuality.Compress_No;
    //是否实时上传
    boolean upLoadInstantly = false;
    //标签
    List<PhotoTagsData> photoTags = new ArrayList<>();
    /**
     * Kept so that refresh can hand the index to the grid again after each data load, not only
     * when setIndex is called.
     */
    private int index = 0;
    PhotoWaterMarkStyle waterMarkStyle = PhotoWaterMarkStyle.CLEAR;//水印样式
    PhotoWaterMarkPosition waterMarkPosition = PhotoWaterMarkPosition.BOTTOM;//水印位置
    private String waterMarkComposite;//水印布局
    private boolean waterMarkAlbumFree = false;//相册中图片增加水印
    /**
     * Shared by both single-photo delete listeners: it records whether the delete button was
     * hidden at the last onHideBtn call, and onDoubleClicked reports it back.
     */
    private boolean isDoubleClick = false;
    /**
     * Told about height changes after validation shows or hides the error row; it stays null until
     * setViewObservable runs.
     */
    private ViewObservable viewObservable = null;

    public FormPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.FormPhotoView);
        title = arr.getString(R.styleable.FormPhotoView_PhotoTitle);
        readonly = arr.getBoolean(R.styleable.FormPhotoView_PhotoReadonly, false);
        require = arr.getBoolean(R.styleable.FormPhotoView_PhotoRequire, false);
        maxCount = arr.getInteger(R.styleable.FormPhotoView_PhotoMax, maxCount);

        // Skipped in layout-editor preview. PhotoSource is read by name from the raw attribute
        // text rather than through the TypedArray, so the value must parse as an integer: 1 gives
        // Album, 2 gives All and any other number gives Camera, e.g. 5 selects Camera.
        if (!isInEditMode()) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attributeName = attrs.getAttributeName(i);
                String attributeValue = attrs.getAttributeValue(i);
                if ("PhotoSource".equals(attributeName) && attributeValue != null) {
                    Integer integer = Integer.valueOf(attributeValue);
                    switch (integer) {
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

        // The TypedArray is recycled before init, and by then its values are already in the fields
        // that init pushes to the child holders.
        arr.recycle();
        init();
    }

    /**
     * No attributes are read on this path, so init applies the field defaults: Camera source, a
     * limit of 999, editable and not required.
     */
    public FormPhotoView(Context context, String mode) {
        super(context, mode, 1);
        init();
    }

    /**
     * Looks up the child holders inside the inflated content, then replays the current field
     * values through the setters. The lookups must come first because every setter dereferences
     * those views. The wrapper listener is already non-null here, since field initialisers run
     * before the rest of the constructor body.
     */
    private void init() {
        grid_content = findViewById(R.id.formview_photo_content);
        //----------------单张图片----
        layout_singleContent_table = findViewById(R.id.formview_photo_singlecontentlayout_table);
        layout_singleContent = findViewById(R.id.formview_photo_singlecontentlayout);
        img_singleContent = findViewById(R.id.formview_photo_singlecontent);
        img_singleContent_table = findViewById(R.id.formview_photo_singlecontent_table);

        loadingView = findViewById(R.id.formview_loading_view);
        loadingView_table = findViewById(R.id.formview_loading_view_table);
        img_singleNull = findViewById(R.id.formview_photo_singlenull);
        img_singleNull_table = findViewById(R.id.formview_photo_singlenull_table);
        grid_content_table = findViewById(R.id.formview_photo_multicontent_table);
        //----------------单张图片----

        itemSingleDel = findViewById(R.id.item_single_delete);
        itemSingleDelTable = findViewById(R.id.item_single_delete_table);
        flexboxLayout = findViewById(R.id.item_flexboxLayout);
        flexboxLayoutTable = findViewById(R.id.item_flexboxLayout_table);
        setRequire(require);
        if (title != null) {
            setTitle(title);
        }
        setReadonly(readonly);
        // setMaxCount runs here while isTablePhoto is still false, so only the plain holders are
        // switched. A caller that enables table mode has to call setMaxCount again for the table
        // holders to be switched.
        setMaxCount(maxCount);
        setSource(source);
        setUiMode(getMode());
        // In free mode the base-class border is turned off.
        if ("free".equals(getMode())) {
            setShowFreeModeBorder(false);
        }
        grid_content.setOnPhotoListener(onWrapperPhotoListener);
        grid_content_table.setOnPhotoListener(onWrapperPhotoListener);
        img_singleContent.setOnPhotoListener(onWrapperPhotoListener);
        img_singleContent_table.setOnPhotoListener(onWrapperPhotoListener);
        setDeleteButtonClickListener();
        setLoadingViewCallBack();
    }

    @Override
    protected View initContentView(Context context) {
        View view;
        if ("basic".equals(getMode()) || "grid".equals(getMode())) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_photo_sheet_view, this, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_photo_view, this, false);
        }
        return view;
    }

    /**
     * Dims the image with a translucent black tint while its delete button is shown; passing 0
     * sets a fully transparent tint, so the photo looks normal again.
     */
    private void updateImageViewShadowLayer(ImageView imageView, boolean isDelShow) {
        if (isDelShow) {
            imageView.setColorFilter(Color.parseColor("#66000000"));
        } else {
            imageView.setColorFilter(0);
        }
    }

    /**
     * Wires both single-photo holders. A long press toggles a delete button over the image, that
     * button clears the photo, and each holder can ask through onHideBtn and onDoubleClicked
     * whether the button was open. The plain and table variants get the same logic on their own
     * views, apart from the compact-mode resize.
     */
    private void setDeleteButtonClickListener() {
        img_singleContent.setOnPhotoDelBtnClickListener(new PhotoImageView.OnPhotoDelBtnClickListener() {
            @Override
            public void onHideBtn(boolean hide) {
                // When the button is visible, a hide request closes it and removes the tint, and
                // the flag drops to false. When the button is already hidden, the flag becomes
                // true, so onDoubleClicked returns true only after a call that found the button
                // hidden.
                if (itemSingleDel.getVisibility() == VISIBLE) {
                    if (hide) {
                        updateImageViewShadowLayer(img_singleContent, false);
                        itemSingleDel.setVisibility(GONE);
                    }
                    isDoubleClick = false;
                } else {
                    isDoubleClick = true;
                }
            }

            @Override
            public boolean onDoubleClicked() {
                return isDoubleClick;
            }
        });
        img_singleContent_table.setOnPhotoDelBtnClickListener(new PhotoImageView.OnPhotoDelBtnClickListener() {
            @Override
            public void onHideBtn(boolean hide) {
                if (itemSingleDelTable.getVisibility() == VISIBLE) {
                    if (hide) {
                        updateImageViewShadowLayer(img_singleContent_table, false);
                        itemSingleDelTable.setVisibility(GONE);
                    }
                    isDoubleClick = false;
                } else {
                    isDoubleClick = true;
                }
            }

            @Override
            public boolean onDoubleClicked() {
                return isDoubleClick;
            }
        });

        // Acts only when the holder has a photo. A hidden button is shown only in editable mode,
        // but a shown one can always be closed, so a view switched to readonly while the button is
        // open can still hide it.
        img_singleContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (img_singleContent.getData().getValue() != null) {
                    if (itemSingleDel.getVisibility() == GONE) {
                        if (!readonly) {
                            updateImageViewShadowLayer(img_singleContent, true);
                            // In compact mode the button is forced to 20dp square with a 23dp left
                            // margin before it appears; the table variant below keeps its layout
                            // parameters.
                            if ("compact".equals(getMode())) {
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(20),
                                        DisplayUtil.dp2px(20));
                                params.leftMargin = DisplayUtil.dp2px(23);
                                itemSingleDel.setLayoutParams(params);
                            }

                            itemSingleDel.setVisibility(VISIBLE);
                        }
                    } else {
                        updateImageViewShadowLayer(img_singleContent, false);
                        itemSingleDel.setVisibility(GONE);
                    }
                }
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click when the finger lifts.
                return true;
            }
        });

        img_singleContent_table.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (img_singleContent_table.getData().getValue() != null) {
                    if (itemSingleDelTable.getVisibility() == GONE) {
                        if (!readonly) {
                            updateImageViewShadowLayer(img_singleContent_table, true);
                            itemSingleDelTable.setVisibility(VISIBLE);
                        }
                    } else {
                        updateImageViewShadowLayer(img_singleContent_table, false);
                        itemSingleDelTable.setVisibility(GONE);
                    }
                }
                return true;
            }
        });

        itemSingleDel.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Clears the single photo and redraws the holder; in single mode getData then
                // returns an empty list.
                img_singleContent.resetValue(null);
                img_singleContent.refreshView(true);
            }
        });

        itemSingleDelTable.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                img_singleContent_table.resetValue(null);
                img_singleContent_table.refreshView(true);
            }
        });
    }

    /**
     * Switches each single holder between a busy state and its image. onSuccess hides the image,
     * shows the empty placeholder and starts a black loading spinner, while onFail does the
     * reverse and stops the spinner. Each callback touches only the views of its own variant.
     */
    private void setLoadingViewCallBack() {
        img_singleContent.setLoadingViewCallBack(new LoadingViewCallBack() {
            @Override
            public void onSuccess() {
                img_singleNull.setVisibility(VISIBLE);
                img_singleContent.setVisibility(GONE);

                loadingView.setVisibility(VISIBLE);
                loadingView.setLoadingViewColor(Color.BLACK);
                loadingView.startLoading(0);
            }

            @Override
            public void onFail() {
                img_singleNull.setVisibility(GONE);
                img_singleContent.setVisibility(VISIBLE);

                loadingView.setVisibility(GONE);
                loadingView.stopLoading(true);
            }
        });

        img_singleContent_table.setLoadingViewCallBack(new LoadingViewCallBack() {
            @Override
            public void onSuccess() {
                img_singleNull_table.setVisibility(VISIBLE);
                img_singleContent_table.setVisibility(GONE);

                loadingView_table.setVisibility(VISIBLE);
                loadingView_table.setLoadingViewColor(Color.BLACK);
                loadingView_table.startLoading(0);
            }

            @Override
            public void onFail() {
                img_singleNull_table.setVisibility(GONE);
                img_singleContent_table.setVisibility(VISIBLE);

                loadingView_table.setVisibility(GONE);
                loadingView_table.stopLoading(true);
            }
        });
    }

    @Override
    public FormViewData<List<PhotoValue>> getData() {
        List<PhotoValue> mData = new ArrayList<>();
        if (isTablePhoto) {
            if (isSinglePhoto) {
                FormViewData<PhotoValue> table_data_single = img_singleContent_table.getData();
                PhotoValue photoValue = table_data_single.getValue();
                if (photoValue != null)
                    mData.add(photoValue);
            } else {
                FormViewData<List<PhotoValue>> table_data = grid_content_table.getData();
                // addAll needs the grid to return a non-null list here.
                mData.addAll(table_data.getValue());
            }
        } else {
            if (isSinglePhoto) {
                FormViewData<PhotoValue> data_single = img_singleContent.getData();
                PhotoValue photoValue = data_single.getValue();
                if (photoValue != null)
                    mData.add(photoValue);
            } else {
                FormViewData<List<PhotoValue>> data = grid_content.getData();
                mData.addAll(data.getValue());
            }
        }
        return new FormViewData<>(mData);
    }

    @Override
    public void refresh(FormViewData viewData) {
        // A null payload is passed to the active holder as a null value, and the method returns
        // before originalValue or the tag row are touched.
        if (viewData == null || viewData.getValue() == null) {
            if (isTablePhoto) {
                if (isSinglePhoto) {
                    img_singleContent_table.refresh(new FormViewData<PhotoValue>(null));
                } else {
                    grid_content_table.refresh(new FormViewData<List<PhotoValue>>(null));
                }
            } else {
                if (isSinglePhoto) {
                    img_singleContent.refresh(new FormViewData<PhotoValue>(null));
                } else {
                    grid_content.refresh(new FormViewData<List<PhotoValue>>(null));
                }
            }
            return;
        }
        List<PhotoViewModelData> tempModelData = (List<PhotoViewModelData>) viewData.getValue();
        // mData keeps the unconverted items, null entries included, for the tag row and for the
        // grid, which takes model data as well as values.
        List<PhotoViewModelData> mData = new ArrayList<>();
        mData.addAll(tempModelData);
        List<PhotoValue> photoValueData = new ArrayList<>();
        if (tempModelData != null) {
            for (PhotoViewModelData photoViewModelData : tempModelData) {
                if (photoViewModelData == null)
                    continue;
                PhotoValue photoValue = photoViewModelData.toPhotoValue();
                photoValueData.add(photoValue);
            }
        }
        for (PhotoValue value : photoValueData)
            originalValue.put(value.getImageUri().fileName, value);

        if (isTablePhoto) {
            if (isSinglePhoto) {
                PhotoValue photoValue = null;
                if (photoValueData.size() > 0)
                    photoValue = photoValueData.get(0);
                img_singleContent_table.refresh(new FormViewData<>(photoValue));
                // Tags are drawn here only in single mode; the grids get the tag definitions
                // through setPhotoTagsData instead.
                showPhotoTagView(flexboxLayoutTable, mData);
            } else {
                grid_content_table.setPhotoViewModelData(mData);
                grid_content_table.refresh(new FormViewData<>(photoValueData));
                // The stored index is reapplied after every grid refresh.
                grid_content_table.setIndex(index);
            }
        } else {
            if (isSinglePhoto) {
                PhotoValue photoValue = null;
                if (photoValueData.size() > 0)
                    photoValue = photoValueData.get(0);
                img_singleContent.refresh(new FormViewData<>(photoValue));
                showPhotoTagView(flexboxLayout, mData);
            } else {
                grid_content.setPhotoViewModelData(mData);
                grid_content.refresh(new FormViewData<>(photoValueData));
                grid_content.setIndex(index);
            }
        }
    }

    /**
     * Fills the tag row under a single photo. The row is cleared and rebuilt for each item that
     * has tags, so only the last tagged item's tags stay. Views follow the configured tag order,
     * not the item's: with configured keys [a, b, c] and item tags [c, a], the row shows a then c.
     * An item tag with no matching key adds nothing. Any exception, such as one from a null tag
     * list, is printed, and visibility is still set from what ran before it.
     */
    private void showPhotoTagView(FlexboxLayout flexboxLayout, List<PhotoViewModelData> tempModelData) {
        // An empty item list or an empty tag configuration returns at once, leaving the row's
        // earlier contents and visibility as they were.
        if (tempModelData == null || tempModelData.size() <= 0 || photoTags.size() <= 0)
            return;
        boolean isTrue = false;
        try {
            for (int i = 0; i < tempModelData.size(); i++) {
                List<String> list = tempModelData.get(i).getTags();
                if (list.size() != 0) {
                    isTrue = true;
                    flexboxLayout.removeAllViews();
                    for (PhotoTagsData photoTag : photoTags) {
                        for (String tag : list) {
                            if (photoTag.getKey().equals(tag))
                                flexboxLayout.addView(createDrawableTextView(photoTag));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row is shown only if at least one item had a non-empty tag list, even if none of
        // that item's tags matched a configured key.
        flexboxLayout.setVisibility(isTrue ? VISIBLE : GONE);

    }

    /**
     * Builds one tag chip. Without an icon it shows the translated text at 12sp; with an icon it
     * shows the icon glyph in the icon typeface at 20sp. If either the typeface or the glyph code
     * cannot be found, the chip has no text but still gets its colours and 4dp padding on every
     * side.
     */
    private DrawableTextView createDrawableTextView(PhotoTagsData photoTag) {
        DrawableTextView textView = new DrawableTextView(getContext());
        textView.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(photoTag.getIcon())) {
            textView.setText(MultiLanguageKt.translate(photoTag.getText()));
            textView.setTextSize(12);
        } else {
            Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace(photoTag.getIcon(), getContext());
            String code = IconDataManager.INSTANCE.getIconUnicode(photoTag.getIcon());
            if (typeface != null && code != null) {
                textView.setTypeface(typeface);
                textView.setText(code);
                textView.setTextSize(20);
            }
        }
        textView.setTextColor(ColorUtil.parseColor(photoTag.getColor()));
        textView.setBackgroundColor(ColorUtil.parseColor(photoTag.getBgColor()));
        int dimensionPixelSize = WidgetUtil.dpToPixel(getContext(), 4);
        ViewCompat.setPaddingRelative(textView, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        return textView;
    }

    /**
     * A null or empty title is shown as an empty string.
     */
    public void setTitle(String title) {
        this.title = title;
        if (!TextUtils.isEmpty(title)) {
            titleView.setTitle(title);
        } else {
            titleView.setTitle("");
        }
    }

    public void setRequire(boolean require) {
        this.require = require;
        titleView.setRequire(require);
    }

    /**
     * Reaches only the plain grid; neither table holder nor the single image is told about
     * consecutive shooting.
     */
    public void setConsecutive(boolean consecutive) {
        this.consecutive = consecutive;
        grid_content.setConsecutive(consecutive);
    }

    /**
     * Only sets the flag and tells the table holders, which are null-checked here unlike in the
     * other setters. Visibility is not changed, so setMaxCount must follow for the table holders
     * to become the shown ones.
     */
    public void setTablePhoto(boolean tablePhoto) {
        this.isTablePhoto = tablePhoto;
        if (grid_content_table != null)
            grid_content_table.setTablePhoto(tablePhoto);
        if (img_singleContent_table != null)
            img_singleContent_table.setTablePhoto(tablePhoto);
    }

    /**
     * Both grids get the limit, and a limit of 1 turns single mode on. In table mode only one
     * table holder stays visible and both plain holders are hidden: for example, table mode with
     * limit 1 shows only the table single-image layout. In plain mode only the two plain holders
     * are switched, and the table holders are left untouched.
     */
    public void setMaxCount(int maxCount) {
        grid_content.setMaxPhotoCount(maxCount);
        grid_content_table.setMaxPhotoCount(maxCount);
        this.maxCount = maxCount;
        if (maxCount == 1) {
            isSinglePhoto = true;
        }
        if (isTablePhoto) {
            if (isSinglePhoto) {
                layout_singleContent_table.setVisibility(VISIBLE);
                grid_content_table.setVisibility(GONE);
            } else {
                grid_content_table.setVisibility(VISIBLE);
                layout_singleContent_table.setVisibility(GONE);
            }
            grid_content.setVisibility(GONE);
            layout_singleContent.setVisibility(GONE);
        } else {
            if (isSinglePhoto) {
                grid_content.setVisibility(GONE);
                layout_singleContent.setVisibility(VISIBLE);
            } else {
                grid_content.setVisibility(VISIBLE);
                layout_singleContent.setVisibility(GONE);
            }
        }

    }

    /**
     * This value and the settings below go to all four holders, so they hold whichever holder
     * setMaxCount and setTablePhoto later make active.
     */
    public void setCompressQuality(PhotoQuality quality) {
        this.quality = quality;
        grid_content.setQuality(quality);
        img_singleContent.setQuality(quality);

        grid_content_table.setQuality(quality);
        img_singleContent_table.setQuality(quality);
    }

    public void setUpLoadInstantly(boolean upLoadInstantly) {
        this.upLoadInstantly = upLoadInstantly;
        grid_content.setUpLoadInstantly(upLoadInstantly);
        img_singleContent.setUpLoadInstantly(upLoadInstantly);

        grid_content_table.setUpLoadInstantly(upLoadInstantly);
        img_singleContent_table.setUpLoadInstantly(upLoadInstantly);
    }

    /**
     * Only the grids receive the tag definitions; in single mode, refresh draws the tag row from
     * the stored list.
     */
    public void setPhotoTagsData(List<PhotoTagsData> photoTags) {
        this.photoTags = photoTags;
        grid_content.setPhotoTagsData(photoTags);
        grid_content_table.setPhotoTagsData(photoTags);
    }

    public void setThumbnailSize(String thumbnailSize) {
        img_singleContent.setThumbnailSize(thumbnailSize);
        img_singleContent_table.setThumbnailSize(thumbnailSize);
        grid_content.setThumbnailSize(thumbnailSize);
        grid_content_table.setThumbnailSize(thumbnailSize);
    }

    public void setIsOnClickEvent(boolean isOnClickEvent) {
        grid_content.setIsOnClickEvent(isOnClickEvent);
        img_singleContent.setIsOnClickEvent(isOnClickEvent);
        grid_content_table.setIsOnClickEvent(isOnClickEvent);
        img_singleContent_table.setIsOnClickEvent(isOnClickEvent);
    }

    /**
     * Stored so that refresh can reapply it to the active grid after each load.
     */
    public void setIndex(int index) {
        this.index = index;
        grid_content.setIndex(index);
        grid_content_table.setIndex(index);
    }

    //水印
    public void setWaterMarkStyle(PhotoWaterMarkStyle style) {
        this.waterMarkStyle = style;
        grid_content.setWaterMarkStyle(style.value);
        img_singleContent.setWaterMarkStyle(style.value);

        grid_content_table.setWaterMarkStyle(style.value);
        img_singleContent_table.setWaterMarkStyle(style.value);
    }

    public void setWaterMarkComposite(String data) {
        this.waterMarkComposite = data;
        grid_content.setWaterMarkComposite(data);
        img_singleContent.setWaterMarkComposite(data);

        grid_content_table.setWaterMarkComposite(data);
        img_singleContent_table.setWaterMarkComposite(data);
    }

    public void setWaterMarkPosition(PhotoWaterMarkPosition position) {
        this.waterMarkPosition = position;
        grid_content.setWaterMarkPosition(position.value);
        img_singleContent.setWaterMarkPosition(position.value);

        grid_content_table.setWaterMarkPosition(position.value);
        img_singleContent_table.setWaterMarkPosition(position.value);
    }

    public void setWaterMarkAlbumFree(boolean waterMarkAlbumFree) {
        this.waterMarkAlbumFree = waterMarkAlbumFree;
        grid_content.setWaterMarkAlbumFree(waterMarkAlbumFree);
        img_singleContent.setWaterMarkAlbumFree(waterMarkAlbumFree);

        grid_content_table.setWaterMarkAlbumFree(waterMarkAlbumFree);
        img_singleContent_table.setWaterMarkAlbumFree(waterMarkAlbumFree);
    }

    /**
     * Unlike the values above, this handler and the listeners below are not stored on this view;
     * they are only handed to the four holders.
     */
    public void setWaterMarkHandler(WaterMarkHandler photo) {
        grid_content.setWaterMarkHandler(photo);
        grid_content_table.setWaterMarkHandler(photo);

        img_singleContent.setWaterMarkHandler(photo);
        img_singleContent_table.setWaterMarkHandler(photo);
    }

    public void setWaterMarkStoreListener(WaterMarkStoreListener photo) {
        grid_content.setWaterMarkStoreListener(photo);
        grid_content_table.setWaterMarkStoreListener(photo);

        img_singleContent.setWaterMarkStoreListener(photo);
        img_singleContent_table.setWaterMarkStoreListener(photo);
    }

    public void setUpLoadInstantlyListener(UpLoadInstantlyListener listener) {
        grid_content.setUpLoadInstantlyListener(listener);
        grid_content_table.setUpLoadInstantlyListener(listener);

        img_singleContent.setUpLoadInstantlyListener(listener);
        img_singleContent_table.setUpLoadInstantlyListener(listener);
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        img_singleContent.setReadonly(readonly);
        grid_content_table.setReadonly(readonly);
        grid_content.setReadonly(readonly);
        img_singleContent_table.setReadonly(readonly);
    }

    /**
     * The source field is not updated here; it only carries the XML value into init.
     */
    public void setSource(PhotoSource source) {
        img_singleContent.setSource(source);
        grid_content.setSource(source);
        img_singleContent_table.setSource(source);
        grid_content_table.setSource(source);
    }

    private void setUiMode(String mode) {
        img_singleContent.setUiMode(mode);
        img_singleContent_table.setUiMode(mode);
        grid_content.setUiMode(mode);
        grid_content_table.setUiMode(mode);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setRequired(boolean isRequired) {
        require = isRequired;
        setRequire(isRequired);
    }

    @Override
    public void refreshViewAfterValidate(boolean valid, String errorMsg) {
        errorTextView.setVisibility(valid ? View.GONE : View.VISIBLE);
        errorTextView.setText(errorMsg);
        errorLineView.setVisibility(valid ? View.GONE : View.VISIBLE);
        if (viewObservable != null)
            viewObservable.onViewHeightChange();
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * Reaches only the holder that is active at the time of the call, so table mode and the limit
     * must already be set; changing them afterwards leaves the callback on a hidden holder.
     */
    public void setCallBack(PhotoViewCallBack callBack) {
        if (isTablePhoto) {
            if (isSinglePhoto) {
                img_singleContent_table.setCallBack(callBack);
            } else {
                grid_content_table.setCallBack(callBack);
            }
        } else {
            if (isSinglePhoto) {
                img_singleContent.setCallBack(callBack);
            } else {
                grid_content.setCallBack(callBack);
            }
        }
    }

    /**
     * The observer is kept here for validation height changes and given only to the active holder,
     * under the same ordering rule as setCallBack.
     */
    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
        if (isTablePhoto) {
            if (isSinglePhoto) {
                img_singleContent_table.setViewObservable(viewObservable);
            } else {
                grid_content_table.setViewObservable(viewObservable);
            }
        } else {
            if (isSinglePhoto) {
                img_singleContent.setViewObservable(viewObservable);
            } else {
                grid_content.setViewObservable(viewObservable);
            }
        }
    }

    /**
     * init installs this on all four holders. Every callback is empty, so taking, picking or
     * deleting a photo causes no extra work at this level.
     */
    OnPhotoListener onWrapperPhotoListener = new OnPhotoListener() {
        @Override
        public void onCamera(ImageUri imageUri) {
        }

        @Override
        public void onAlbum(List<ImageUri> list) {
        }

        @Override
        public void onDelete(ImageUri imageUri, int i) {
        }
    };

    /**
     * Returns the plain grid only, even when a table or single holder is the active one.
     */
    public PhotoGridView getGridContent() {
        return grid_content;
    }

}
