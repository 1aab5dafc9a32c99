/*
 * Shows a form field as a grid of photos, backed by the shared `photoData` list that every
 * `PhotoAdapter` instance renders and that `getData` exposes. Taps on the add cell go either to
 * plain camera/album capture or, when a detection code or title-based switch applies, into
 * `XwAiSdk` flows. Those flows upload the image through `uploadAIDetectImage`, may run a
 * fake-photo check, run SKU detection, and finally reach `refreshThumbView`. Every capture path
 * ends by appending to `photoData` and calling `refreshView(true)`, which redraws the grid and
 * pushes the new value to the observer, callback and value listener. Tapping a detected item
 * fetches or reuses its result, optionally adds price data, and then opens a detail page.
 */
package com.ixrenix.quarora.aiphoto.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.apaas.widget.view.FormNoScrollGridView;
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener;
import com.ixrenix.apaas.widget.view.photo.PhotoGridView;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.ai.AISwitch;
import com.ixrenix.quarora.aiphoto.AIPhotoViewCallBack;
import com.ixrenix.quarora.base.AIPhotoGridViewBaseAdapter;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.bean.AIPriceTagResult;
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener;
import com.ixrenix.quarora.interfaces.OnAIAlbumListener;
import com.ixrenix.quarora.interfaces.OnAICameraConsecutiveListener;
import com.ixrenix.quarora.interfaces.OnAICameraListener;
import com.ixrenix.quarora.interfaces.OnAIPhotoEditListener;
import com.ixrenix.quarora.utils.AIGsonUtil;
import com.ixrenix.quarora.utils.AIPhotoUtils;
import com.ixrenix.quarora.utils.AIQuaroraPhotoService;
import com.ixrenix.quarora.widget.AIHandlePhotoService;
import com.ixrenix.quarora.widget.AITipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.ai.bean.Location;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.AIDetectCallback;
import net.dalrezo.aidetect.interfaces.AIDetectCallback2;
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.interfaces.PhotosLocationCallback;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.NetworkUtil;
import net.dalrezo.aidetect.utils.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the form component whose value is the list of `AIPhotoValue` entries; callers
 * configure it through the setters before the user taps, because the click handlers read those
 * fields at tap time.
 */
public class AIPhotoGridView extends FormNoScrollGridView implements FormViewBehavior<List<AIPhotoValue>> {

    /**
     * Code-only constructor; it keeps the default `item_formview_gridview` layout, because no
     * attributes are read before `init` hands `viewResource` to the adapter.
     */
    public AIPhotoGridView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Configuration flags stored as strings. `detectType` holds a numeric code ("1" to "4")
     * translated by `numberTypeToAIType`. The other four are compared against "1" to switch a
     * feature on.
     */
    private String detectType;
    private String fakeDetect;
    private String htmlOpenType;
    private String aicompress;
    private String offlineDetect;

    /**
     * Reads the item layout from XML, falling back to `item_ai_formview_gridview`. `viewResource`
     * must be assigned before `init` runs, since `init` copies it into the first adapter.
     */
    public AIPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedarray = context.obtainStyledAttributes(attrs, R.styleable.AIPhotoGridView);
        viewResource = typedarray.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_ai_formview_gridview);
        typedarray.recycle();
        init(context);
    }

    /**
     * Consulted only by `jumpPhotoDetailPage`, when `htmlOpenType` is "1"; with no listener set,
     * that branch does nothing.
     */
    private AIPhotoUploadListener aiPhotoUploadListener;

    public void setAiPhotoUploadListener(AIPhotoUploadListener aiPhotoUploadListener) {
        this.aiPhotoUploadListener = aiPhotoUploadListener;
    }

    private static final String TAG = PhotoGridView.class.getName();

    /**
     * Acts as an effectively unlimited cap; it also bounds album selection and the consecutive
     * camera.
     */
    private static final int DefaultMaxCount = 999;
    /**
     * Shared backing list: each `PhotoAdapter` is built over this same reference, so every add or
     * remove here must be followed by `refreshView` or a notify to keep the grid in step.
     */
    List<AIPhotoValue> photoData = new ArrayList<>();
    boolean require = false;
    boolean readonly = false;
    int maxPhotoCount = DefaultMaxCount;
    /**
     * Told about every photo added (`onCamera`) and every photo removed through the viewer
     * (`onDelete`), after `refreshView` has run.
     */
    private OnPhotoListener listener;
    /**
     * Reassigned by the camera add path, `refreshThumbView` and the shop-head path; each use
     * writes it just before reading it.
     */
    private String filePath;
    private String fileName;
    private Context context;
    private boolean crop = false;
    /**
     * Passed to `AIHandlePhotoService.handlePhoto`; setting it to null reaches that call
     * unchanged.
     */
    private PhotoQuality quality = PhotoQuality.Compress_No;
    private PhotoSource source = PhotoSource.Camera;
    private boolean consecutive = false;
    /**
     * The three watermark settings are passed to every `handlePhoto` call and are also stamped
     * onto incoming values in `refresh`.
     */
    private String waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value;
    private String waterMarkComposite = "blended";
    private int viewResource = R.layout.item_formview_gridview;
    private AIPhotoViewCallBack callBack;
    private boolean isTablePhoto = false;
    private WaterMarkHandler waterMarkHandler;
    private String waterMarkPosition = PhotoWaterMarkPosition.BOTTOM.value;
    Handler handler;

    /**
     * Builds the first adapter over `photoData`, with the remove button off and the add cell on.
     * `setReadonly` and `refreshView` later recompute the add flag.
     */
    private void init(Context context) {
        this.context = context;
        handler = new Handler();
        adapter = new PhotoAdapter(context, photoData);
        adapter.setReduceEnable(false);
        adapter.setAddEnable(true);
        adapter.setViewResource(viewResource);
        setAdapter(adapter);
    }

    public void setConsecutive(boolean consecutive) {
        this.consecutive = consecutive;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }

    @Override
    public void setReadonly(boolean readonly) {
        // Read-only mode hides the add cell and is passed to the photo viewer; it also enables the
        // save-to-album prompt on long press.
        this.readonly = readonly;
        adapter.setReadOnly(readonly);
        adapter.setAddEnable(!readonly);
    }

    /**
     * Takes effect for the add cell only at the next `refreshView` or `setAllData`, where add is
     * allowed while size < max. For example, with max 3 and 3 photos, the add cell hides.
     */
    public void setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
    }

    public void setWaterMarkStyle(String waterMarkStyleString) {
        this.waterMarkStyle = waterMarkStyleString;
    }

    public void setWatermarkcomposite(String watermarkcomposite) {
        this.waterMarkComposite = watermarkcomposite;
    }

    public void setWatermarkposition(String watermarkposition) {
        this.waterMarkPosition = watermarkposition;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    private String parentTitle;

    private String rule;
    private String priceDetect;

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }

    /**
     * Replaces the contents from a JSON array string without firing any change callbacks. Unlike
     * `refresh`, it does not restamp the watermark settings.
     */
    public void setAllData(String obj) {
        List<AIPhotoValue> list = AIGsonUtil.getObjectList(obj, AIPhotoValue.class);
        photoData.clear();
        photoData.addAll(list);
        // Table photos get a freshly built adapter over the same list instead of a notify,
        // matching `refreshView`.
        if (isTablePhoto) {
            adapter = new PhotoAdapter(context, photoData);
            adapter.setReduceEnable(false);
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
            adapter.setViewResource(viewResource);
            setAdapter(adapter);
        } else {
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Normalizes null or empty to "", so later `equals` checks and the switch in
     * `numberTypeToAIType` never see null.
     */
    public void setDetectType(String detectType) {
        if (TextUtils.isEmpty(detectType)) {
            this.detectType = "";
        } else {
            this.detectType = detectType;
        }
    }

    public void setFakeDetect(String fakeDetect) {
        this.fakeDetect = fakeDetect;
    }

    /**
     * "1" sends detail views to `aiPhotoUploadListener` and adds the watermark description; any
     * other value, including the "0" default, uses the SDK's own review screen.
     */
    public void setHtmlOpenType(String htmlOpenType) {
        this.htmlOpenType = TextUtils.isEmpty(htmlOpenType) ? "0" : htmlOpenType;
    }

    /**
     * Must hold a decimal integer string before any detection starts, because `startAIDetect` and
     * `startFakeDetect` pass it through `Integer.parseInt`; an empty input becomes "0".
     */
    public void setAicompress(String aicompress) {
        this.aicompress = TextUtils.isEmpty(aicompress) ? "0" : aicompress;
    }

    /**
     * "1" turns upload and SKU failures into a retry-or-submit-offline prompt instead of a plain
     * error.
     */
    public void setOfflineDetect(String offlineDetect) {
        this.offlineDetect = TextUtils.isEmpty(offlineDetect) ? "0" : offlineDetect;
    }

    /**
     * Replaced by a new instance in table mode, so code must read this field each time rather than
     * keep a reference.
     */
    PhotoAdapter adapter;

    @Override
    public FormViewData<List<AIPhotoValue>> getData() {
        return new FormViewData<>(photoData);
    }

    @Override
    public void refresh(FormViewData<List<AIPhotoValue>> aiPhotoListFormViewData) {
        photoData.clear();
        List<AIPhotoValue> data = aiPhotoListFormViewData.getValue();
        if (data != null) {
            for (AIPhotoValue photoValue : data) {
                // Assumes every incoming value carries a non-null `waterMark` object.
                photoValue.waterMark.waterMarkPosition = waterMarkPosition;
                photoValue.waterMark.waterMarkStyle = waterMarkStyle;
                photoValue.waterMark.waterMarkComposite = waterMarkComposite;
            }
            photoData.addAll(data);
        }
        refreshView(false);
    }

    /**
     * Redraws the grid and, when `isValueChange` is true, reports the new list to the observer,
     * the callback and the value listener, in that order; the height change fires in both cases.
     */
    private void refreshView(boolean isValueChange) {
        // In table mode the adapter is rebuilt rather than notified, and the add flag is
        // recomputed from read-only state and the count-versus-max check.
        if (isTablePhoto) {
            adapter = new PhotoAdapter(context, photoData);
            adapter.setReduceEnable(false);
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
            adapter.setViewResource(viewResource);
            setAdapter(adapter);
        } else {
            adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
            adapter.notifyDataSetChanged();
        }
        // Listeners receive `AIPhotoViewModelData` wrappers, not the raw `AIPhotoValue` entries.
        List<AIPhotoViewModelData> list = new ArrayList<>();
        for (AIPhotoValue aiPhotoValue : photoData) {
            list.add(new AIPhotoViewModelData(aiPhotoValue));
        }
        if (isValueChange && viewObservable != null) {
            viewObservable.onViewDataChange(new FormViewData<>(list));
        }
        if (isValueChange && callBack != null) {
            callBack.onPhotoValueChange(list);
        }
        if (isValueChange && onValueChangeListener != null) {
            // An empty list is reported as "" rather than "[]"; otherwise the Gson JSON of the
            // wrapper list is sent, with "" as the second argument.
            String value;
            if (list.size() > 0) {
                value = new Gson().toJson(list);
            } else {
                value = "";
            }
            onValueChangeListener.onValueChange(value, "");
        }
        // Reported on every refresh, since adding or removing items can change the number of grid
        // rows.
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    /**
     * One listener instance is shared by every `PhotoAdapter`, so rebuilding the adapter keeps the
     * same click behaviour.
     */
    AIPhotoGridViewBaseAdapter.OnGridItemClickListener<AIPhotoValue> itemClickListener = new AIPhotoGridViewBaseAdapter.OnGridItemClickListener<AIPhotoValue>() {
        @Override
        public void onAddClick(View view) {
            // A configured `detectType` takes priority. `startAIDetect()` returns true once it has
            // started a flow, and the title-based switch below is then skipped.
            if (startAIDetect()) return;
            // Fallback detection chosen from `parentTitle` by `AISwitch`; an empty answer means
            // plain capture by source.
            String aiDetectType = AISwitch.Companion.aiDetectType(parentTitle);
            if (!TextUtils.isEmpty(aiDetectType)) {
                startAIDetect(aiDetectType);
            } else {
                if (source == PhotoSource.Camera) {
                    // Each single shot gets a fresh random name such as "<uuid>.jpg" in the shared
                    // image directory.
                    fileName = UUID.randomUUID().toString() + ".jpg";
                    filePath = PathConstant.IMAGEPATH;
                    if (!consecutive) {
                        //普通的拍照
                        AIQuaroraPhotoService.INSTANCE.camera(getContext(), fileName, filePath, new OnCamera(fileName, filePath));
                    } else {
                        //连拍
                        startConsecutiveCamera();
                    }
                } else if (source == PhotoSource.Album) {
                    AIQuaroraPhotoService.INSTANCE.album(getContext(), getMLTexts(), false, maxPhotoCount, new OnAlbum());
                } else {
                    showMenu();
                }
            }
        }

        // The remove button is disabled in `init`, but if an adapter enables it, the entry is
        // dropped and change listeners fire.
        @Override
        public void onReduceClick(int position, AIPhotoValue viewModel) {
            photoData.remove(position);
            refreshView(true);
        }

        // Opens the viewer at the tapped index. A delete there removes the same index from
        // `photoData`, so the viewer must report positions in this list's order.
        @Override
        public void onItemClick(int position, AIPhotoValue viewModel) {
            AIQuaroraPhotoService.INSTANCE.show(getContext(), photoData, readonly, position, true, new OnAIPhotoEditListener() {
                @Override
                public void onDelete(AIImageUri imageUri, int position) {
                    photoData.remove(position);
                    refreshView(true);
                    if (listener != null) {
                        listener.onDelete(imageUri, position);
                    }
                }
            });
        }

        @Override
        public void onItemLongClick(int position, AIPhotoValue photoValue) {
            if (readonly) {
                TipDialog.Companion.showAsk((Activity) getContext(), "保存该图片到相册？", type -> {
                    if (type == TipDialog.ButtonType.POSITIVE) {
                        AIPhotoUtils.savePhotoAlbum(context, PathConstant.IMAGEPATH, photoValue.fileName);
                    }
                    return null;
                });
            }
        }

        // Entries without a stored detection result fetch one from the server, which needs a
        // network. Entries that already have one go straight to the detail flow, with no network
        // check.
        @Override
        public void onItemClickAliYun(int position, AIPhotoValue photoValue) {
            if (TextUtils.isEmpty(photoValue.detectResult)) {
                //判断当前是否有网络
                String netWorkType = NetworkUtil.getNetWorkType(context);
                // Compares against the exact label `NetworkUtil` returns for no connection; any
                // other label lets the request proceed.
                if ("无网络".equals(netWorkType)) {
                    AITipDialog.Companion.showInfo((Activity) getContext(), ("网络异常，请稍后再试"));
                    return;
                }
                getSkuResult(photoValue, position);
            } else {
                goSkuDetailPage(photoValue);
            }
        }
    };


    /**
     * The adapter subclass exists only to attach `itemClickListener` at construction, so every
     * rebuilt adapter gets it.
     */
    private class PhotoAdapter extends AIPhotoGridViewBaseAdapter<AIPhotoValue> {
        PhotoAdapter(Context context, List<AIPhotoValue> objects) {
            super(context, objects);
            this.setOnGridItemClickListener(itemClickListener);
        }
    }

    /**
     * Shown when the source is neither camera-only nor album-only. Item id 0 is the camera, and id
     * 1 is the album.
     */
    public void showMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), AIPhotoGridView.this);
        popupMenu.getMenu().add(0, 0, 0, MultiLanguageKt.translate("拍照"));
        popupMenu.getMenu().add(1, 1, 1, MultiLanguageKt.translate("从相册中获取"));
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    // The camera item repeats the decision made on the add cell: a fake check when
                    // `fakeDetect` is "1", otherwise SKU detection when the code maps to a type,
                    // otherwise a plain photo.
                    String aiDetectFake = TextUtils.isEmpty(fakeDetect) ? "" : fakeDetect;
                    String aiDetectType = TextUtils.isEmpty(detectType) ? "" : detectType;
                    if ("1".equals(aiDetectFake)) {
                        //假拍检测
                        startFakeDetect(numberTypeToAIType(aiDetectType));
                    } else if (!TextUtils.isEmpty(numberTypeToAIType(aiDetectType))) {
                        //拍照识别
                        startAIDetect(numberTypeToAIType(aiDetectType));
                    } else {
                        // Uses local names, so this path does not touch the `fileName` and
                        // `filePath` fields.
                        String cameraFileName = UUID.randomUUID().toString() + ".jpg";
                        String cameraFilePath = PathConstant.IMAGEPATH;
                        AIQuaroraPhotoService.INSTANCE.camera(getContext(), cameraFileName, cameraFilePath, new OnCamera(cameraFileName, cameraFilePath));
                    }
                    break;
                case 1:
                    AIQuaroraPhotoService.INSTANCE.album(getContext(), getMLTexts(), false, maxPhotoCount, new OnAlbum());
                    break;
            }
            // Returns false from the click handler, as the code does.
            return false;
        });
        popupMenu.show();

    }

    /**
     * Builds the seven translated labels handed to the album picker; the picker reads them by
     * index, so the slot order matters.
     */
    private String[] getMLTexts() {
        String[] mlTexts = new String[7];
        mlTexts[0] = MultiLanguageKt.translate("相册目录");
        mlTexts[1] = MultiLanguageKt.translate("未能获取读取相册权限");
        mlTexts[2] = MultiLanguageKt.translate("最多能选择\\(var)张图片");
        mlTexts[3] = MultiLanguageKt.translate("完成");
        mlTexts[4] = MultiLanguageKt.translate("完成(\\(var))");
        mlTexts[5] = MultiLanguageKt.translate("选择照片");
        mlTexts[6] = MultiLanguageKt.translate("已选择\\(var) / \\(var)");
        mlTexts[6] = MultiLanguageKt.translate("最多只能选择\\(var)个");
        return mlTexts;
    }

    /**
     * Completes a single plain camera shot: the raw image is watermarked and processed first, and
     * only the processed result is added.
     */
    class OnCamera implements OnAICameraListener {
        String filename;
        String filepath;

        OnCamera(String filename, String filepath) {
            this.filename = filename;
            this.filepath = filepath;
        }

        @Override
        public void onCamera(AIImageUri imageUri) {
            // Takes focus back to this view when the camera returns, before processing starts.
            requestFocus();
            // The true flag passed after `autoBackupPic()` and the `onSuccess` callback mean the
            // entry appears only once processing succeeds; a failure adds nothing.
            AIHandlePhotoService.handlePhoto(imageUri, getContext(), waterMarkHandler, waterMarkStyle,
                    waterMarkPosition, waterMarkComposite, quality, false,
                    QuaroraPhotoService.autoBackupPic(), true, new AIHandlePhotoService.HandlePhotoInterface() {
                        @Override
                        public void onSuccess(AIImageUri imageUri) {
                            photoData.add(new AIPhotoValue(imageUri));
                            refreshView(true);
                            if (listener != null) {
                                listener.onCamera(imageUri);
                            }
                        }
                    });
        }
    }

    /**
     * The consecutive camera is seeded with the existing photos in `startConsecutiveCamera` and
     * returns the whole set, so `photoData` is replaced rather than appended; an empty or null
     * result clears it.
     */
    class OnCameraConsecutive implements OnAICameraConsecutiveListener {

        @Override
        public void onCamera(List<AIImageUri> imageUris) {
            if (imageUris == null || imageUris.size() <= 0) {
                photoData.clear();
                refreshView(true);
            } else {
                photoData.clear();
                // Calls `refreshView` and the listener once per returned image, so listeners see
                // the list grow one entry at a time.
                for (AIImageUri imageUri : imageUris) {
                    photoData.add(new AIPhotoValue(imageUri));
                    refreshView(true);
                    if (listener != null) {
                        listener.onCamera(imageUri);
                    }
                }
            }
        }
    }

    /**
     * Only the first selected image is processed, whatever the picker allowed. It is copied
     * without a watermark into a new file and then sent to upload and detection.
     */
    class OnAlbum implements OnAIAlbumListener {
        @Override
        public void onAlbum(final List<AIImageUri> imageUris) {
            if (imageUris == null || imageUris.size() == 0) {
                return;
            }
            // Requires the view's context to be an `Activity`, as every dialog in the detection
            // flows does.
            Activity activity = (Activity) getContext();
            String noWaterImageName = UUID.randomUUID().toString() + ".jpg";
            String noWaterImagePath = PathConstant.IMAGEPATH;
            try {
                // File creation or processing errors are printed and dropped; the user sees no
                // dialog.
                File noWaterImageFile = FileUtil.createFile(noWaterImagePath, noWaterImageName);
                AIHandlePhotoService.handleNoWaterPhoto(imageUris.get(0), noWaterImageFile, getContext(),
                        waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality,
                        false, false, new AIHandlePhotoService.HandlePhotoInterface() {
                            @Override
                            public void onSuccess(final AIImageUri imageUri) {
                                retryOnAlbumDetect(activity, imageUri);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares the consecutive camera by converting each current entry into an `AIImageUri`,
     * copying six fields, so the camera can show and edit the existing set.
     */
    private void startConsecutiveCamera() {
        if (waterMarkHandler != null) {
            waterMarkHandler.makeWaterMark();
        }
        if (quality != null) {
            int fileSize = quality.fileSize;
        }
        ArrayList<AIImageUri> editList = new ArrayList<>();
        if (photoData != null && photoData.size() > 0) {
            for (AIPhotoValue imageValue : photoData) {
                AIImageUri aiImage = new AIImageUri();
                aiImage.createtime = imageValue.createtime;
                aiImage.localPath = imageValue.localPath;
                aiImage.fileName = imageValue.fileName;
                aiImage.httpUrl = imageValue.httpUrl;
                aiImage.identityId = imageValue.identityId;
                aiImage.isFake = imageValue.isFake;
                editList.add(aiImage);
            }
        }
        //连拍
        AIQuaroraPhotoService.INSTANCE.camera(getContext(), PathConstant.IMAGEPATH, WaterMarkStoreUtil.Companion.buildCameraWaterMarkOption(), editList, maxPhotoCount, new OnCameraConsecutive());
    }

    /**
     * Adds display rules, price data, the fake flag and, in listener mode, a watermark description
     * to the stored detection JSON, then opens the detail page or first fetches a price.
     */
    private void goSkuDetailPage(AIPhotoValue photoValue) {

        if (isJumpPhotoDetail()) {
            photoValue.controlType = parentTitle;
        }
        JSONObject obj = null;
        try {
            // If `detectResult` is not valid JSON, `obj` stays null and the stored result is left
            // as is. If a later `put` fails, the fields added so far are still written back.
            obj = new JSONObject(photoValue.detectResult);
            if (!TextUtils.isEmpty(rule)) {
                obj.put("displayRules", new JSONArray(rule));
            }
            if (!TextUtils.isEmpty(photoValue.priceResult)) {
                // Mirrors the entry's price into the shared `priceResult` field.
                priceResult = photoValue.priceResult;
                obj.put("priceTag", photoValue.priceResult);
                obj.put("priceId", photoValue.identityId);
            }
            obj.put("isFake", photoValue.isFake);
            if (isJumpPhotoDetail()) {
                obj.put("watertmep", AIHandlePhotoService.getWaterMarkDes(photoValue, waterMarkHandler));
            }
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        if (obj != null) {
            photoValue.detectResult = obj.toString();
        }

        // Skips the price lookup when `priceDetect` is "0", or when it is "1" and a price is
        // already stored. Any other value, including null, calls `getPriceResult`. For example,
        // `priceDetect` "1" with no price stored goes to the lookup.
        if ("0".equals(priceDetect) || ("1".equals(priceDetect) && !TextUtils.isEmpty(photoValue.priceResult))) {
            jumpPhotoDetailPage(photoValue);
        } else {
            getPriceResult(photoValue);
        }
    }

    /**
     * In listener mode, hands the entry to the upload listener. Otherwise the SDK review screen
     * gets the watermark description and the enriched JSON.
     */
    private void jumpPhotoDetailPage(AIPhotoValue photoValue) {
        if (isJumpPhotoDetail()) {
            if (aiPhotoUploadListener != null) {
                aiPhotoUploadListener.jumpPhotoDetail(photoValue);
            }
        } else {
            XwAiSdk.getInstance().reviewDetectResult((Activity) getContext(), AIHandlePhotoService
                    .getWaterMarkDes(photoValue, waterMarkHandler), photoValue.detectResult);
        }
    }

    private boolean isJumpPhotoDetail() {
        return "1".equals(htmlOpenType);
    }

    /**
     * Asks the SDK for the entry's price tag by `identityId`. A request failure still opens the
     * detail page with the current JSON; only a JSON error in the response stops it.
     */
    private void getPriceResult(AIPhotoValue aiPhotoValue) {
        XwAiSdk.getInstance().getPriceDetectResult(aiPhotoValue.identityId, "", "1", new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException exception) {
                LogUtils.e(exception.getErrorMessage());
                jumpPhotoDetailPage(aiPhotoValue);
            }

            @Override
            public void onResponse(String priceTag) {
                try {
                    JSONObject obj = new JSONObject(aiPhotoValue.detectResult);
                    obj.put("priceId", aiPhotoValue.identityId);
                    if (!TextUtils.isEmpty(priceTag)) {
                        AIPriceTagResult aiPriceTagResult = AIGsonUtil.gsonToBean(priceTag, AIPriceTagResult.class);
                        // A price counts only when both statuses equal 10030. Otherwise `priceTag`
                        // is stored as "" and no price is kept.
                        if (aiPriceTagResult.getPriceTagStatus() == 10030 && aiPriceTagResult.getMatchPriceStatus() == 10030) {
                            aiPhotoValue.priceResult = AIGsonUtil.gsonString(aiPriceTagResult.getPriceTagMatchResult());
                            priceResult = aiPhotoValue.priceResult;
                            obj.put("priceTag", aiPhotoValue.priceResult);
                            LogUtils.e("价签结果=" + priceResult);
                        } else {
                            obj.put("priceTag", "");
                        }
                    } else {
                        obj.put("priceTag", "");
                    }
                    aiPhotoValue.detectResult = obj.toString();
                    jumpPhotoDetailPage(aiPhotoValue);
                } catch (JSONException e) {
                    LogUtils.e(e.getMessage());
                }
            }
        });
    }

    public void setOnPhotoListener(OnPhotoListener listener) {
        this.listener = listener;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setQuality(PhotoQuality quality) {
        this.quality = quality;
    }


    public void setCallBack(AIPhotoViewCallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Uploads an album image and then either runs the fake check or skips it, under a progress
     * dialog. The dialog is closed on every branch before the next step begins.
     */
    private void retryOnAlbumDetect(Activity activity, AIImageUri imageUri) {
        ProgressDialog pd = new ProgressDialog(activity, "检查中，请稍候");
        uploadAIDetectImage(imageUri.localPath, (imageURL, e) -> {
            if (e != null) {
                pd.closeProgress();
                // Without offline mode, a failed upload just closes the progress dialog and stops.
                if (isOfflineDetect()) {
                    activity.runOnUiThread(() -> AITipDialog.Companion.showAsk(activity, "提示", "图片上传失败,是否重试(不重试则离线提交)？", type -> {
                        if (type == AITipDialog.ButtonType.POSITIVE) {
                            retryOnAlbumDetect(activity, imageUri);
                        } else if (type == AITipDialog.ButtonType.NEGATIVE) {
                            // Offline submission derives the identity from the file name without
                            // its extension: "/dir/abc.jpg" gives "abc".
                            String imageName = imageUri.localPath.substring(imageUri.localPath.lastIndexOf("/") + 1);
                            refreshThumbView(new AIDetectResult<>(null, imageUri.localPath, null, imageName.substring(0, imageName.lastIndexOf("."))), false);
                        }
                        return null;
                    }));
                }
            } else {
                // With the fake check off, the image is treated as not fake (false) and goes on
                // under a new random identity.
                String fake = TextUtils.isEmpty(fakeDetect) ? "" : fakeDetect;
                if (!"1".equals(fake)) {
                    pd.closeProgress();
                    AIDetectResult<Boolean> aidr = new AIDetectResult<>(imageURL, imageUri.localPath, false,
                            UUID.randomUUID().toString());
                    activity.runOnUiThread(() -> detectFakePhoto(false, aidr, activity));
                } else {
                    // The SDK decides whether the uploaded URL looks like a re-photographed image;
                    // a failure shows the exception alert and nothing is added.
                    XwAiSdk.getInstance().fakePhoto(imageURL, new HttpRequestCallback<Boolean>() {
                        @Override
                        public void onFailure(AIException e) {
                            pd.closeProgress();
                            if (e != null) {
                                ExceptionAlert.INSTANCE.show(activity, e, e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            pd.closeProgress();
                            AIDetectResult<Boolean> aidr = new AIDetectResult<>(imageURL, imageUri.localPath, result, UUID.randomUUID().toString());
                            activity.runOnUiThread(() -> detectFakePhoto(result, aidr, activity));
                        }
                    });
                }
            }
        });
    }

    /**
     * Routes a fake-check outcome: null shows the no-result alert, true asks the user to confirm
     * first, and false proceeds directly.
     */
    private void detectFakePhoto(Boolean result, AIDetectResult<Boolean> aidr, Activity activity) {
        if (result == null) {
            showNotAiResultDialog(activity);
            return;
        }
        // The album path takes its detection type only from the title switch, not from
        // `detectType`.
        String aiDetectType = AISwitch.Companion.aiDetectType(parentTitle);
        if (result) {
            TipDialog.Companion.showAsk(activity, "疑似翻拍照片，是否使用？", type -> {
                if (type == TipDialog.ButtonType.POSITIVE) {
                    suspectSkuDetect(aiDetectType, aidr, true);
                }
                return null;
            });
        } else {
            suspectSkuDetect(aiDetectType, aidr, false);
        }
    }


    public void setWaterMarkHandler(WaterMarkHandler waterMarkHandler) {
        this.waterMarkHandler = waterMarkHandler;
    }

    public void setSource(PhotoSource source) {
        this.source = source;
    }


    private OnValueChangeListener onValueChangeListener;

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    private ViewObservable viewObservable = null;

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Switches `refreshView` and `setAllData` to rebuild the adapter instead of notifying it.
     */
    public void setTablePhoto(boolean tablePhoto) {
        isTablePhoto = tablePhoto;
    }

    /**
     * @return true: 说明有识别任务，无其他识别
     */
    private boolean startAIDetect() {
        // Null-safe copies of the flags, so the comparisons below cannot fail on null.
        String aiDetectType = TextUtils.isEmpty(detectType) ? "" : detectType;
        String aiDetectFake = TextUtils.isEmpty(fakeDetect) ? "" : fakeDetect;
        // Codes "" and "0" return false. Any other code returns true, even an unmapped one such as
        // "7", which maps to "" and is passed on as an empty type.
        if ("".equals(aiDetectType) || "0".equals(aiDetectType)) {
            return false;
        }
        //1-陈列检测、2-冷柜信息检测、3-水堆检测、4-门头检测、其它-不做识别
        String ai_type = numberTypeToAIType(aiDetectType);
        // With the fake check on, only a camera source goes straight to `startFakeDetect`. The
        // album path gets its fake check inside `OnAlbum`, and the menu repeats the choice.
        if ("1".equals(aiDetectFake)) {
            if (source == PhotoSource.Camera) {
                //假拍检测
                startFakeDetect(ai_type);
            } else if (source == PhotoSource.Album) {
                AIQuaroraPhotoService.INSTANCE.album(getContext(), getMLTexts(), false, maxPhotoCount, new OnAlbum());
            } else {
                showMenu();
            }
        } else {
            // Shop-head detection uses the location camera whatever the configured source is.
            if ("shophead".equals(ai_type)) {
                startShopHeadDetect();
            } else if (source == PhotoSource.Camera) {
                startAIDetect(ai_type);
            } else if (source == PhotoSource.Album) {
                AIQuaroraPhotoService.INSTANCE.album(getContext(), getMLTexts(), false, maxPhotoCount, new OnAlbum());
            } else {
                showMenu();
            }

        }
        return true;

    }


    /**
     * Maps "1" to "4" onto the type names shelf, freezer, waterheap and shophead, and every other
     * code to "". The argument must not be null, because a switch on a null string throws.
     */
    private String numberTypeToAIType(String aiDetectType) {
        //1-陈列检测、2-冷柜信息检测、3-水堆检测、4-门头检测、其它-不做识别
        String ai_type = "";
        switch (aiDetectType) {
            case "1":
                ai_type = "shelf";
                break;
            case "2":
                ai_type = "freezer";
                break;
            case "3":
                ai_type = "waterheap";
                break;
            case "4":
                ai_type = "shophead";
                break;
        }
        return ai_type;
    }

    /**
     * Lets the SDK run capture and SKU detection. This view supplies the upload step, the progress
     * dialog, the rule-injected display JSON and the final handling on the UI thread.
     */
    private void startAIDetect(String detectType) {
        Activity activity = (Activity) getContext();
        // A random identity ties the upload and the detection result to this one shot.
        String identityId = UUID.randomUUID().toString();
        XwAiSdk.getInstance().skuDetect(priceDetect, activity, detectType, identityId,
                AIHandlePhotoService.genWaterMark(waterMarkHandler), htmlOpenType,
                Integer.parseInt(aicompress), new AIDetectCallback() {
                    @Override
                    public void startUploadImage(String imagePath, String identityId, Object progressView, FinishUploadImage finish) {
                        retryUploadNoFakerImage(imagePath, activity, identityId, progressView, finish);
                    }

                    @Override
                    public Object presentProgressView(Activity activity) {
                        return new ProgressDialog(activity, "检查中，请稍候");
                    }

                    @Override
                    public void dismissProgressView(Object progressView) {
                        ((ProgressDialog) progressView).closeProgress();
                    }

                    @Override
                    public String modifyDisplayDetectResult(String displayResult) {
                        return modifyAIDetectResult(displayResult);
                    }

                    @Override
                    public void completionHandler(AIDetectResult aiDetectResult, AIException error) {
                        activity.runOnUiThread(() -> {
                            if (error != null) {
                                // Error code 10002 shows an info prompt. Other errors try the
                                // offline prompt and show the error message only when offline mode
                                // is off.
                                if (error.getErrorCode() == 10002) {
                                    AITipDialog.Companion.showInfo((Activity) getContext(), ("识别等待中，请稍后查看"));
                                } else if (!isDoOfflineDetect(aiDetectResult, activity, detectType, aiDetectResult, false)) {
                                    AITipDialog.Companion.showError((Activity) getContext(), error.getErrorMessage());
                                }
                            } else {
                                if (aiDetectResult == null) {
                                    showNotAiResultDialog(activity);
                                } else {
                                    refreshThumbView(aiDetectResult, false);
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Shared alert for a missing detection result, used whenever the SDK returns no result or an
     * offline retry is declined.
     */
    private void showNotAiResultDialog(Activity activity) {
        ExceptionAlert.INSTANCE.show(activity, new Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果");
    }

    /**
     * Uploads the captured image for the SDK. On success it calls `finish` with the URL; on
     * failure it offers retry when offline mode is on, and otherwise stores the photo locally with
     * no URL.
     */
    private void retryUploadNoFakerImage(String imagePath, Activity activity, String identityId, Object progressView,
                                         AIDetectCallback.FinishUploadImage finish) {
        uploadAIDetectImage(imagePath, (url, e) -> {
            if (e != null) {
                ((ProgressDialog) progressView).closeProgress();
                if (isOfflineDetect()) {
                    activity.runOnUiThread(() -> AITipDialog.Companion.showAsk(activity, "提示", "图片上传失败,是否重试(不重试则离线提交)？", type -> {
                        if (type == AITipDialog.ButtonType.POSITIVE) {
                            retryUploadNoFakerImage(imagePath, activity, identityId, progressView, finish);
                        } else if (type == AITipDialog.ButtonType.NEGATIVE) {

                            refreshThumbView(new AIDetectResult<>(null, imagePath, null, identityId), false);
                        }
                        return null;
                    }));
                } else {
                    refreshThumbView(new AIDetectResult<>(null, imagePath, null, identityId), false);
                }
            } else {
                finish.handler(url, e);
            }
        });
    }

    /**
     * True only for the exact string "1".
     */
    private boolean isOfflineDetect() {
        return "1".equals(offlineDetect);
    }

    /**
     * Lets the SDK capture and fake-check a photo, then continues into SKU detection with the fake
     * flag. When the check returns true, the user must confirm first.
     */
    private void startFakeDetect(String detectType) {
        Activity activity = (Activity) getContext();
        String identityId = UUID.randomUUID().toString();
        XwAiSdk.getInstance().fakePhotoDetect(activity, identityId,
                Integer.parseInt(aicompress), new AIFakeDetectCallback() {
                    @Override
                    public void startUploadImage(String imagePath, Object progressView, FinishUploadImage finish) {
                        retryFakeUploadImage(imagePath, activity, identityId, progressView, finish);
                    }

                    @Override
                    public Object presentProgressView(Activity activity) {
                        return new ProgressDialog(activity, "检查中，请稍候");
                    }

                    @Override
                    public void dismissProgressView(Object progressView) {
                        ((ProgressDialog) progressView).closeProgress();
                    }

                    @Override
                    public void completionHandler(final AIDetectResult aiDetectResult, AIException error) {
                        activity.runOnUiThread(() -> {
                            if (error != null) {
                                AITipDialog.Companion.showError((Activity) getContext(), error.getErrorMessage());
                                // Even on an error, the returned result is still added as a photo,
                                // after the error dialog.
                                refreshThumbView(aiDetectResult, false);
                            } else {
                                if (aiDetectResult == null) {
                                    showNotAiResultDialog(activity);
                                } else {
                                    // For this flow, `getDetectData` holds the fake verdict as a
                                    // `Boolean`.
                                    if ((Boolean) aiDetectResult.getDetectData()) {
                                        TipDialog.Companion.showAsk(activity, "疑似翻拍照片，是否使用？", type -> {
                                            if (type == TipDialog.ButtonType.POSITIVE) {
                                                suspectSkuDetect(detectType, aiDetectResult, (Boolean) aiDetectResult.getDetectData());
                                            }
                                            return null;
                                        });
                                    } else {
                                        suspectSkuDetect(detectType, aiDetectResult, (Boolean) aiDetectResult.getDetectData());
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Mirrors `retryUploadNoFakerImage` for the fake-check callback type; the retry and offline
     * behaviour is identical.
     */
    private void retryFakeUploadImage(String imagePath, Activity activity, String identityId, Object progressView, AIFakeDetectCallback.FinishUploadImage finish) {
        uploadAIDetectImage(imagePath, (url, e) -> {
            if (e != null) {
                ((ProgressDialog) progressView).closeProgress();
                if (isOfflineDetect()) {
                    activity.runOnUiThread(() -> AITipDialog.Companion.showAsk(activity, "提示", "图片上传失败,是否重试(不重试则离线提交)？", type -> {
                        if (type == AITipDialog.ButtonType.POSITIVE) {
                            retryFakeUploadImage(imagePath, activity, identityId, progressView, finish);
                        } else if (type == AITipDialog.ButtonType.NEGATIVE) {
                            refreshThumbView(new AIDetectResult<>(null, imagePath, null, identityId), false);
                        }
                        return null;
                    }));
                } else {
                    refreshThumbView(new AIDetectResult<>(null, imagePath, null, identityId), false);
                }
            } else {
                finish.handler(url, e);
            }
        });
    }

    /**
     * Runs SKU detection on an image that is already uploaded. The identity is the URL's last path
     * segment without its extension, for example "dir/abc.jpg" gives "abc"; an empty URL gives "".
     */
    private void suspectSkuDetect(String detectType, AIDetectResult aiDetectResult, boolean isFake) {

        Activity activity = (Activity) getContext();
        String fileFullUrl = aiDetectResult.getImageURL();
        String identityId = TextUtils.isEmpty(fileFullUrl) ? "" :
                fileFullUrl.substring(fileFullUrl.lastIndexOf("/") + 1, fileFullUrl.lastIndexOf("."));

        XwAiSdk.getInstance().skuDetect(priceDetect, activity, detectType, aiDetectResult.getImagePath(),
                fileFullUrl, identityId, isFake, waterMarkHandler != null ? waterMarkHandler.makeWaterMark()
                        : "", htmlOpenType, new AIDetectCallback2() {

                    @Override
                    public Object presentProgressView(Activity activity) {
                        return new ProgressDialog(activity, "检查中，请稍候");
                    }

                    @Override
                    public void dismissProgressView(Object progressView) {
                        ((ProgressDialog) progressView).closeProgress();
                    }

                    @Override
                    public String modifyDisplayDetectResult(String displayResult) {
                        return modifyAIDetectResult(displayResult);
                    }

                    @Override
                    public void completionHandler(AIDetectResult aiDetectResult2, AIException error) {
                        activity.runOnUiThread(() -> {
                            if (error != null) {
                                if (error.getErrorCode() == 10002) {
                                    AITipDialog.Companion.showInfo((Activity) getContext(), ("识别等待中，请稍后查看"));
                                } else if (!isDoOfflineDetect(aiDetectResult2, activity, detectType, aiDetectResult, isFake)) {
                                    showNotAiResultDialog(activity);
                                }

                            } else {
                                refreshThumbView(aiDetectResult2, isFake);
                            }
                        });

                    }
                });
    }

    /**
     * Returns true when offline mode is on, so the caller skips its own error dialog. The user's
     * choice arrives later: retry repeats `suspectSkuDetect` with the original input, and
     * declining stores the failed result as not fake.
     */
    private boolean isDoOfflineDetect(AIDetectResult aiDetectResult2, Activity activity, String detectType,
                                      AIDetectResult aiDetectResult, boolean isFake) {
        if (isOfflineDetect()) {
            AITipDialog.Companion.showAsk(activity, "提示", "SKU识别失败,是否重试(不重试则离线提交)？", type -> {
                if (type == AITipDialog.ButtonType.POSITIVE) {
                    suspectSkuDetect(detectType, aiDetectResult, isFake);
                } else if (type == AITipDialog.ButtonType.NEGATIVE) {
                    refreshThumbView(aiDetectResult2, false);
                }
                return null;
            });
            return true;
        }
        return false;
    }

    /**
     * Upload completion callback: exactly one of `url` and `error` is non-null.
     */
    interface FinishUploadAIDetectImage {
        void handler(String url, AIException error);
    }

    /**
     * Uploads on a `ThreadPool` thread, and the handler runs on that same background thread; that
     * is why the callers wrap their dialogs in `runOnUiThread`.
     */
    private void uploadAIDetectImage(String imagePath, FinishUploadAIDetectImage finish) {
        ThreadPool.getInstant().execute(() -> {
            // Uses the current `TrueTimeService` value as the storage directory, and the file's
            // own name as the object name.
            String urlDir = TrueTimeService.getTrueTime();
            String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            try {
                OSSStorageService.Companion.uploadFile("", urlDir, imagePath);
                String url = OSSStorageService.Companion.getFileFullUrl("", urlDir, fileName);
                // Drops any query string, so "dir/abc.jpg?x=1" becomes "dir/abc.jpg".
                if (url.contains("?")) {
                    url = url.substring(0, url.indexOf("?"));
                }
                finish.handler(url, null);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
                // Any exception, including from URL lookup, is reported as an `AIException`
                // carrying the message.
                finish.handler(null, new AIException(e.getMessage()));
            }
        });
    }

    /**
     * Injects the configured rule JSON as `displayRules` into the SDK's display result. If either
     * string fails to parse, the original result is returned unchanged.
     */
    private String modifyAIDetectResult(String displayResult) {
        //插入规则
        if (!(rule == null || rule.isEmpty())) {
            try {
                JsonObject displayResultObj = JsonParser.parseString(displayResult).getAsJsonObject();
                displayResultObj.add("displayRules", JsonParser.parseString(rule));
                displayResult = displayResultObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return displayResult;
    }

    /**
     * Turns a detection outcome into a stored photo on the UI thread: the image is copied into the
     * shared image directory under its result name, then processed and appended like a camera
     * shot.
     */
    private void refreshThumbView(AIDetectResult aiDetectResult, boolean isFake) {
        ((Activity) getContext()).runOnUiThread(() -> {
            fileName = aiDetectResult.getImageName();
            filePath = PathConstant.IMAGEPATH;
            FileUtil.copy(aiDetectResult.getImagePath(), filePath + "/" + fileName);
            AIImageUri aiImageUri = new AIImageUri();
            aiImageUri.createtime = TrueTimeService.getTrueTime();
            aiImageUri.fileName = fileName;
            aiImageUri.httpUrl = aiDetectResult.getImageURL();
            aiImageUri.localPath = filePath + "/" + fileName;
            // Only string payloads are kept as the detection JSON; a `Boolean` fake-check payload
            // leaves `detectResult` empty.
            if (aiDetectResult.getDetectData() instanceof String) {
                aiImageUri.detectResult = (String) aiDetectResult.getDetectData();
            }
            // With price detection on, a blank `priceTag` and the `priceId` are written in
            // advance, so `goSkuDetailPage` later finds the keys present.
            if ("1".equals(priceDetect) && !TextUtils.isEmpty(aiImageUri.detectResult)) {
                JSONObject obj;
                try {
                    obj = new JSONObject(aiImageUri.detectResult);
                    obj.put("priceTag", "");
                    obj.put("priceId", aiDetectResult.getIdentityId());
                    aiImageUri.detectResult = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            aiImageUri.identityId = aiDetectResult.getIdentityId();
            aiImageUri.isQualified = aiDetectResult.isResult();
            aiImageUri.unqualifiedReason = aiDetectResult.getReason();
            aiImageUri.isFake = isFake;
            aiImageUri.controlType = parentTitle;
            // In offline mode, the watermark composite is forced to "attached" instead of the
            // configured value.
            AIHandlePhotoService.handlePhoto(aiImageUri, getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition,
                    isOfflineDetect() ? "attached" : waterMarkComposite
                    , quality, false, QuaroraPhotoService.autoBackupPic(), true,
                    new AIHandlePhotoService.HandlePhotoInterface() {
                        @Override
                        public void onSuccess(AIImageUri imageUri) {
                            photoData.add(new AIPhotoValue(imageUri));
                            refreshView(true);
                            if (listener != null) {
                                listener.onCamera(imageUri);
                            }
                        }
                    });
        });
    }

    /**
     * Temporarily forces the SDK's custom camera for the location photo, then restores the
     * previous setting inside the callback.
     */
    private void startShopHeadDetect() {
        boolean ori = XwAiSdk.getInstance().getConfig().isCustomCamera();
        XwAiSdk.getInstance().getConfig().setCustomCamera(true);

        Activity context = (Activity) this.context;
        XwAiSdk.getInstance().getPhotoWithLocation(context, new PhotosLocationCallback() {
            @Override
            public void callback(String path, Location location) {
                // The setting is restored before the empty-path or null-location check, so an
                // aborted capture does not leave the custom camera forced on.
                XwAiSdk.getInstance().getConfig().setCustomCamera(ori);
                if (TextUtils.isEmpty(path) || location == null) {
                    return;
                }
                fileName = path.substring(path.lastIndexOf("/") + 1);
                filePath = PathConstant.IMAGEPATH;
                FileUtil.copy(path, filePath + "/" + fileName);
                AIImageUri aiImageUri = new AIImageUri();
                aiImageUri.createtime = TrueTimeService.getTrueTime();
                aiImageUri.fileName = fileName;
                aiImageUri.httpUrl = "";
                aiImageUri.localPath = filePath + "/" + fileName;
                // Stores the detected bounding box as JSON, with all four coordinates as strings,
                // in place of a SKU result.
                aiImageUri.detectResult = String.format("{\"xmin\":\"%s\",\"ymin\": \"%s\",\"xmax\": \"%s\",\"ymax\": \"%s\"}",
                        location.getXmin(), location.getYmin(), location.getXmax(), location.getYmax());
                // Cuts the name at the first dot, so "a.b.jpg" gives the identity "a".
                aiImageUri.identityId = fileName.substring(0, fileName.indexOf("."));

                AIHandlePhotoService.handlePhoto(aiImageUri, getContext(), waterMarkHandler, waterMarkStyle, waterMarkPosition,
                        waterMarkComposite, quality, false, QuaroraPhotoService.autoBackupPic(), true,
                        new AIHandlePhotoService.HandlePhotoInterface() {
                            @Override
                            public void onSuccess(AIImageUri imageUri) {
                                photoData.add(new AIPhotoValue(imageUri));
                                refreshView(true);
                                if (listener != null) {
                                    listener.onCamera(imageUri);
                                }
                            }
                        });

            }
        });
    }

    /**
     * Holds the most recent price JSON, written by `goSkuDetailPage` and `getPriceResult`.
     */
    private String priceResult = "";

    /**
     * Asks the SDK for a SKU result by image URL and identity. A non-empty answer opens the review
     * screen without an entry-specific watermark description.
     */
    private void skuDetect(String type, String imageUrl, String identityId) {
        Activity activity = (Activity) context;
        ProgressDialog pd = new ProgressDialog(activity, "识别中，请稍候");
        XwAiSdk.getInstance().skuDetect(priceDetect, type, imageUrl, identityId, new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException exception) {
                pd.closeProgress();
                if (exception != null) {
                    AITipDialog.Companion.showToast("识别异常，请稍后再试", activity);
                }
            }

            @Override
            public void onResponse(String result) {
                pd.closeProgress();
                if (!TextUtils.isEmpty(result)) {
                    XwAiSdk.getInstance().reviewDetectResult(activity, AIHandlePhotoService.getWaterMarkDes(null, waterMarkHandler), result);
                }
            }
        });
    }

    /**
     * Chooses the detection type from the configured code first, then from the title switch.
     * Shop-head, or no type at all, falls back to the plain photo viewer.
     */
    private void getSkuResult(AIPhotoValue photoValue, int position) {

        String aiDetectType = TextUtils.isEmpty(detectType) ? "" : detectType;
        aiDetectType = numberTypeToAIType(aiDetectType);
        if (TextUtils.isEmpty(aiDetectType)) {
            aiDetectType = AISwitch.Companion.aiDetectType(parentTitle);
        }
        if ("shophead".equals(aiDetectType)) {
            aiDetectType = "";
        }
        if (!TextUtils.isEmpty(aiDetectType)) {
            String nPaasId = "";
            ProgressDialog pd = new ProgressDialog((Activity) getContext(), "请求中，请稍候");
            String finalAiDetectType = aiDetectType;
            // Looks up the stored file's URL, passing the entry's `createtime` as the directory
            // and its file name as the object name.
            OSSStorageService.Companion.getFileFullUrl(nPaasId, photoValue.createtime, photoValue.fileName, url -> {
                // The identity is the file name without its extension, for example "abc.jpg" gives
                // "abc".
                String identityId = photoValue.fileName.substring(0, photoValue.fileName.lastIndexOf("."));
                XwAiSdk.getInstance().findSKUResult(finalAiDetectType, url, identityId, new HttpRequestCallback<String>() {
                    @Override
                    public void onFailure(AIException exception) {
                        pd.closeProgress();
                        if (exception.getErrorCode() == 10002) {
                            AITipDialog.Companion.showInfo((Activity) getContext(), ("识别等待中，请稍后查看"));
                        } else {
                            AITipDialog.Companion.showError((Activity) getContext(), exception.getErrorMessage());
                        }
                    }

                    @Override
                    public void onResponse(String detectResult) {
                        pd.closeProgress();
                        // An empty answer means the result is not ready yet; nothing is stored, so
                        // a later tap asks again.
                        if (TextUtils.isEmpty(detectResult)) {
                            AITipDialog.Companion.showInfo((Activity) getContext(), ("识别中，请稍后再试"));
                            return;
                        }
                        photoValue.detectResult = detectResult;
                        goSkuDetailPage(photoValue);
                    }
                });
                return null;
            });
        } else {
            // The viewer fallback behaves the same as `onItemClick`, including deletion by index.
            AIQuaroraPhotoService.INSTANCE.show(getContext(), photoData, readonly, position, true, new OnAIPhotoEditListener() {
                @Override
                public void onDelete(AIImageUri imageUri, int position) {
                    photoData.remove(position);
                    refreshView(true);
                    if (listener != null) {
                        listener.onDelete(imageUri, position);
                    }
                }
            });
        }
    }
}
