/*
 * A form grid view in which each cell holds one capture session of photos taken with the XwAiSdk
 * mixed camera, and which runs those photos through a chain of remote steps. After a capture, the
 * paths become a new group in photoData. Each photo is then uploaded to OSS storage on a thread
 * pool. A single shot can optionally get a recapture check. A multi-shot capture is merged on the
 * server and polled until done, and then the photos get SKU detection. Each step takes the group's
 * iterator and calls the next step from its callback, so only one request for a group is ever in
 * flight. Progress goes to the cell that holds a photo with the same file name. refreshView
 * rebuilds view models from the shared photoData list and notifies the observer, the callback and
 * the value listener.
 */
package com.ixrenix.quarora.aiphoto.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.view.FormNoScrollGridView;
import com.ixrenix.apaas.widget.view.photo.OnPhotoListener;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.AISplicePhotoViewCallBack;
import com.ixrenix.quarora.base.AIGridViewBaseAdapter;
import com.ixrenix.quarora.bean.AIImageMergeResult;
import com.ixrenix.quarora.bean.AIImageUri;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.interfaces.OnEventListener;
import com.ixrenix.quarora.utils.AITimeCheckUtils;
import com.ixrenix.quarora.widget.AITipDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.CameraMixListCallback;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;
import net.dalrezo.aidetect.utils.FileUtil;
import net.dalrezo.aidetect.utils.LogUtils;
import net.dalrezo.aidetect.utils.ThreadPool;

import org.json.JSONObject;

/**
 * The form value is a list of groups: the outer index is the grid cell, and each inner list holds
 * the photos of one capture.
 */
public class AISplicePhotoGridView extends FormNoScrollGridView implements FormViewBehavior<List<List<AIPhotoValue>>> {

    /**
     * The default cap on the number of groups (not single photos) that refreshView compares
     * against photoData.size().
     */
    private final static int DefaultMaxCount = 999;

    /**
     * This same list instance is handed to the adapter in init, so edits here reach the grid on
     * the next notifyDataSetChanged; refresh clears and refills it rather than replacing it for
     * that reason.
     */
    List<List<AIPhotoValue>> photoData = new ArrayList<>();
    PhotoAdapter adapter;

    boolean require = false;
    boolean readonly = false;
    /**
     * Counts groups: with a limit of 3 and three captures stored, refreshView disables the add
     * cell.
     */
    int maxPhotoCount = DefaultMaxCount;
    private PhotoQuality quality = PhotoQuality.Compress_No;
    private PhotoSource source = PhotoSource.Camera;
    private boolean crop = false;

    private AISplicePhotoViewCallBack callBack;
    private boolean consecutive = false;
    private String waterMarkStyle = PhotoWaterMarkStyle.CLEAR.value;
    private String watermarkcomposite = "blended";
    /**
     * Filled from the itemLayout attribute when the view is inflated; init first gives the adapter
     * the default layout, and refreshView later applies this value.
     */
    private int viewResource = R.layout.item_ai_splice_photo_view;
    private boolean isTablePhoto = false;
    private String watermarkposition = PhotoWaterMarkPosition.BOTTOM.value;


    private String parentTitle;

    private OnPhotoListener listener;

    private Context context;

    private String detectType;

    private String fakeDetect;

    private String cameraOpenType;

    private String singleQuantity;

    private String spliceQuantity;

    private String cameraObliqueType;

    private String priceDetect;

    private String arearateScale;

    private String fileName;

    private String filePath;

    private String rule;

    /**
     * Read only by restWatermakr; while it is null, the generated watermark description is an
     * empty string.
     */
    private WaterMarkHandler waterMarkHandler;//通过接口的方式来动态的创建的

    private final static int ANGLE_DETECT_TIME_INTERVAL = 1000;    //拍照点击的最小间隔

    /**
     * Timestamps of the last two add clicks, oldest at index 0; both start at 0, so the very first
     * click always passes the interval test.
     */
    private long[] sensorTime = new long[2];

    private List<List<AIPhotoViewModelData>> viewModelDatas = new ArrayList<>();

    private OnValueChangeListener onValueChangeListener;

    private String token;
    private String tenantCode;
    /**
     * Created in init on the constructing thread; it runs the 3000 ms delayed polls of the merge
     * result.
     */
    Handler handler;


    static {
        // Runs once when the class is first loaded; if either native library cannot be found,
        // class initialization fails with UnsatisfiedLinkError before any constructor runs.
        System.loadLibrary("opencv_java4");
        System.loadLibrary("aixuanwu");
    }

    public AISplicePhotoGridView(Context context) {
        super(context);
        init(context);
    }

    public AISplicePhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the optional item layout from the PhotoGridView styleable and falls back to the
        // splice item layout; recycle returns the TypedArray to the system pool.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PhotoGridView);
        viewResource = array.getResourceId(R.styleable.PhotoGridView_itemLayout, R.layout.item_ai_splice_photo_view);
        array.recycle();
        init(context);
    }

    /**
     * The adapter wraps photoData directly. The per-cell remove button is turned off, so deletion
     * goes through the long-click dialog.
     */
    private void init(Context context) {
        this.context = context;
        handler = new Handler();
        adapter = new AISplicePhotoGridView.PhotoAdapter(context, photoData);
        adapter.setReduceEnable(false);
        adapter.setAddEnable(true);
        adapter.setViewResource(R.layout.item_ai_splice_photo_view);
        this.setAdapter(adapter);
    }

    public void setConsecutive(boolean consecutive) {
        this.consecutive = consecutive;
    }

    public void setRequire(boolean require) {
        this.require = require;
    }


    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        // Only the add cell is toggled here; refreshView recomputes it together with the group
        // limit.
        adapter.setAddEnable(!readonly);
    }

    public void setMaxPhotoCount(int max) {
        this.maxPhotoCount = max;
    }

    public void setWaterMarkStyle(String styleName) {
        this.waterMarkStyle = styleName;
    }

    public void setWatermarkcomposite(String watermarkcomposite) {
        this.watermarkcomposite = watermarkcomposite;
    }

    public void setWatermarkposition(String watermarkposition) {
        this.watermarkposition = watermarkposition;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public void setDetectType(String detectType) {
        this.detectType = detectType;
    }

    public void setFakeDetect(String fakeDetect) {
        this.fakeDetect = fakeDetect;
    }

    public void setCameraOpenType(String cameraOpenType) {
        this.cameraOpenType = cameraOpenType;
    }


    public void setSingleQuantity(String singleQuantity) {
        this.singleQuantity = singleQuantity;
    }


    public void setSpliceQuantity(String spliceQuantity) {
        this.spliceQuantity = spliceQuantity;
    }

    public void setCameraObliqueType(String cameraObliqueType) {
        this.cameraObliqueType = cameraObliqueType;
    }


    public void setPriceDetect(String priceDetect) {
        this.priceDetect = priceDetect;
    }


    public void setArearateScale(String arearateScale) {
        this.arearateScale = arearateScale;
    }


    @Override
    public FormViewData<List<List<AIPhotoValue>>> getData() {
        // Hands back the grouped photo values as the form value; each AIPhotoValue may carry
        // httpUrl, mergeId and the detectResult JSON written by the recognition chain.
        return new FormViewData<>(photoData);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(FormViewData<List<List<AIPhotoValue>>> formViewData) {
        // Replaces the contents in place so the adapter keeps seeing the same list; a null value
        // leaves the grid empty.
        photoData.clear();
        List<List<AIPhotoValue>> newValue = formViewData.getValue();
        if (newValue != null) {
            photoData.addAll(newValue);
        }
        // Passes false so that loading a value into the form does not fire the observer, the
        // callback or the value listener as if the user had changed something.
        refreshView(false);
    }

    public void setUserInfo(String token, String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Reconfigures the adapter and, when valueChange is true, publishes the current groups as view
     * models. This is the one place where change notifications leave this view.
     */
    private void refreshView(boolean valueChange) {
        adapter.setReduceEnable(false);
        // The add cell appears only when editing is allowed and fewer groups than maxPhotoCount
        // exist; for example, with maxPhotoCount 2 and two groups it is hidden.
        adapter.setAddEnable(!readonly && photoData.size() < maxPhotoCount);
        adapter.setUserInfo(token, tenantCode);
        adapter.setViewResource(viewResource);
        adapter.notifyDataSetChanged();

        List<List<AIPhotoValue>> photos = photoData;
        // Mirrors the grouping: one AIPhotoViewModelData per AIPhotoValue, in the same order, and
        // rebuilt on every call.
        List<List<AIPhotoViewModelData>> viewModelDataLists = new ArrayList<>();
        //将数据转换成photoviewModels
        for (List<AIPhotoValue> photoValues : photos) {
            List<AIPhotoViewModelData> splicePhotoViewModelDataList = new ArrayList<>();
            for (AIPhotoValue aiPhotoValue : photoValues) {
                AIPhotoViewModelData photoViewModelData = new AIPhotoViewModelData(aiPhotoValue);
                splicePhotoViewModelDataList.add(photoViewModelData);
            }

            viewModelDataLists.add(splicePhotoViewModelDataList);
        }
        if (valueChange && this.viewObservable != null) {
            FormViewData<List<List<AIPhotoViewModelData>>> data = new FormViewData<>(viewModelDataLists);
            this.viewObservable.onViewDataChange(data);
        }

        if (valueChange && this.callBack != null) {
            this.callBack.onPhotoValueChange(viewModelDataLists);
        }

        if (valueChange && onValueChangeListener != null) {
            String json = "";
            // An empty grid is reported as an empty string rather than the JSON "[]".
            if (viewModelDataLists.size() > 0) {
                json = new Gson().toJson(viewModelDataLists);
            }
            this.onValueChangeListener.onValueChange(json, "");
        }


        // Fires even without a value change, because this grid does not scroll and its height
        // follows the number of cells.
        if (this.viewObservable != null) {
            this.viewObservable.onViewHeightChange();
        }
    }

    /**
     * Called after each remote step has written into a photo value. In "attached" composite mode,
     * a photo that has no watermark description gets a freshly generated watermark.
     */
    private void refreshData(AIPhotoValue aiPhotoValue) {
        if (watermarkcomposite.equals("attached")) {
            if (TextUtils.isEmpty(aiPhotoValue.waterMark.waterMarkDes)) {
                aiPhotoValue.waterMark = restWatermakr().waterMark;
            }
        }
        //根据aiPhotoValue更新viewmodel的data数据
        if (viewObservable != null) {
            // Matches view models to the photo by local path equality; every model with that path
            // receives the updated value.
            for (List<AIPhotoViewModelData> aiPhotoViewModelDatas : viewModelDatas) {
                for (AIPhotoViewModelData aiPhotoViewModelData : aiPhotoViewModelDatas) {
                    if (TextUtils.equals(aiPhotoViewModelData.getFilePath(), aiPhotoValue.localPath)) {
                        aiPhotoViewModelData.setData(aiPhotoValue);
                    }
                }
            }
        }
    }

    /**
     * Walks one group recursively, one photo per call, and collects each photo's detectResult
     * rewritten with priceId set to mergeId for spliced photos (cameraType 1) or to identityId
     * otherwise. Photos without a result are skipped.
     */
    private void findSKUResult(Iterator<AIPhotoValue> it, ArrayList<String> skuList) {
        if (it.hasNext()) {
            AIPhotoValue next = it.next();
            if (!TextUtils.isEmpty(next.detectResult)) {
                // A spliced photo whose result is "mergeFailure" ends the walk with a tip, and no
                // event is sent even if other photos had results.
                if (next.cameraType == 1 && "mergeFailure".equals(next.detectResult)) {
                    AITipDialog.Companion.showInfo((Activity) getContext(), "拼接失败");
                    return;
                }
                skuList.add(modifyAIDetectResult(next.detectResult, next.cameraType == 1 ? next.mergeId : next.identityId, next.priceResult));
            }
            findSKUResult(it, skuList);
        } else {
            if (this.eventListener != null) {
                // When the iterator is exhausted, an empty list means no photo has been recognised
                // yet, so the user is asked to retry instead of receiving an empty event.
                if (skuList.isEmpty()) {
                    AITipDialog.Companion.showInfo((Activity) getContext(), "识别中，请稍后再试");
                } else {
                    this.eventListener.onEvent(skuList);
                }
            }
        }
    }

    private OnEventListener<List<String>> eventListener;

    public void setEventListener(OnEventListener<List<String>> listener) {
        this.eventListener = listener;
    }

    /**
     * Adds isFake and identityId to a detection JSON object; if the text does not parse as a JSON
     * object, the input string is returned unchanged.
     */
    public String setFakeInfo(String detectResult, boolean isFake, String identityId) {
        try {
            JSONObject jsonObject = new JSONObject(detectResult);
            jsonObject.put("isFake", isFake);
            jsonObject.put("identityId", identityId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return detectResult;
        }
    }


    private void updateItem(int index) {
        // Converts an adapter position into a child index relative to the first visible cell; for
        // example, position 7 with first visible 4 maps to child 3. Cells off screen are not
        // touched.
        int firstIndex = this.getFirstVisiblePosition();
        int endIndex = this.getLastVisiblePosition();
        if (index >= firstIndex && index <= endIndex) {
            View view = this.getChildAt((int) (index - firstIndex));
            List<AIPhotoValue> aiPhotoValues = (List<AIPhotoValue>) this.adapter.getItem((int) index);
            if (aiPhotoValues instanceof AIImageUri && !aiPhotoValues.isEmpty()) {
                this.adapter.refreshImage(view, aiPhotoValues.get(aiPhotoValues.size() - 1));
            }
        }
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

    public void setWaterMarkHandler(WaterMarkHandler handler) {
        this.waterMarkHandler = handler;
    }

    public void setSource(PhotoSource source) {
        this.source = source;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    /**
     * Receives the adapter's cell events: add starts a capture, long click deletes a group, and
     * the tap variant that carries a file path collects recognition results.
     */
    AIGridViewBaseAdapter.OnGridItemClickListener<List<AIPhotoValue>> itemClickListener = new AIGridViewBaseAdapter.OnGridItemClickListener<List<AIPhotoValue>>() {

        @Override
        public void onAddClick() {
            //发起拍照，两次点击间隔不足时忽略
            System.arraycopy(sensorTime, 1, sensorTime, 0, sensorTime.length - 1);
            sensorTime[sensorTime.length - 1] = System.currentTimeMillis();
            if (sensorTime[sensorTime.length - 1] - sensorTime[0] >= ANGLE_DETECT_TIME_INTERVAL) {
                startAIDetect();
            }


        }


        @Override
        public void onReduceClick(int position, List<AIPhotoValue> photos) {
            // The bounds check guards against a position that no longer matches photoData after a
            // change elsewhere.
            if (position < photoData.size()) {
                photoData.remove((int) position);
            }
            refreshView(true);
        }

        @Override
        public void onItemClick(int position, List<AIPhotoValue> photoValue) {

        }

        @Override
        public void onItemLongClick(int position, List<AIPhotoValue> photoValue) {
            // Read-only forms ignore long clicks. Otherwise the group is removed only after the
            // user confirms, and the photo listener gets a null photo along with the removed
            // position.
            if (!readonly) {
                AITipDialog.Companion.showAsk((Activity) getContext(), "提示", "删除该图片？", (type) -> {
                    if (type == AITipDialog.ButtonType.POSITIVE) {
                        if (position < photoData.size()) {
                            photoData.remove((int) position);
                        }
                        refreshView(true);
                        if (listener != null) {
                            listener.onDelete(null, position);
                        }
                    }
                    return null;
                });
            }
        }

        @Override
        public void onItemClickAliYun(int position, List<AIPhotoValue> list, String token, String tenantCode, String filePath) {
            //识别正在进行不能查看
            for (AIPhotoValue aiPhotoValue : list) {
                if (aiPhotoValue.isDoing) {
                    return;
                }
            }
            // An empty group sends nothing, not even the "still recognising" tip.
            if (!list.isEmpty()) {
                List<AIPhotoValue> clusterSelectDto = list;
                ArrayList<String> detectList = new ArrayList<>();
                findSKUResult(clusterSelectDto.iterator(), detectList);
            }

        }
    };


    private ViewObservable viewObservable = null;

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setTablePhoto(boolean tablePhoto) {
        isTablePhoto = tablePhoto;
    }

    private boolean startAIDetect() {
        // A missing fake-detection setting is treated as an empty string, which later compares
        // unequal to "1" and so turns the recapture check off.
        String fakeType = fakeDetect;
        if (TextUtils.isEmpty(fakeType)) {
            fakeType = "";
        }
        startAIDetect(fakeType);
        return true;
    }

    /**
     * cameraOpenType, singleQuantity, spliceQuantity, cameraObliqueType and arearateScale must
     * hold numeric strings before the add cell is clicked; parseInt and parseDouble throw on null
     * or non-numeric text.
     */
    private void startAIDetect(String fakeType) {
        Activity activity = (Activity) this.getContext();
        XwAiSdk.getInstance().startMixCamera(activity, Integer.parseInt(cameraOpenType), Integer.parseInt(singleQuantity), Integer.parseInt(spliceQuantity), Integer.parseInt(cameraObliqueType), Double.parseDouble(arearateScale), new CameraMixListCallback() {

            @Override
            public void didFinishTakingPhotos(List<String> imagePathList, int cameraType) {
                // A cancelled or empty capture adds no group.
                if (imagePathList == null || imagePathList.isEmpty()) {
                    return;
                }
                // A capture with a single image is forced to type 0, so it takes the single-photo
                // path: the recapture check is allowed and no merge is attempted.
                if (imagePathList.size() == 1) {
                    cameraType = 0;
                }
                List<AIPhotoValue> aiPhotoValueList = new ArrayList<>();
                //初步的添加图片列表的流程
                addTop(activity, addAIDetectResultList(imagePathList), aiPhotoValueList, cameraType);
                //上传图片列表的流程
                Iterator<AIPhotoValue> it = aiPhotoValueList.iterator();
                upLoadAIDetectImageList(activity, it, "1".equals(fakeType), cameraType, 0, aiPhotoValueList.size(), aiPhotoValueList);
            }
        });
    }

    /**
     * Uploads photos one at a time. If the photo's cell can no longer be found, for example
     * because the group was deleted, setCurrentProgress returns false and the chain stops with no
     * further requests.
     */
    private void upLoadAIDetectImageList(Activity activity, Iterator<AIPhotoValue> it, boolean isFake, int cameraType, long current, long total, List<AIPhotoValue> aiPhotoValueList) {
        try {
            if (it.hasNext()) {
                AIPhotoValue aiPhotoValue = it.next();
                if (setCurrentProgress(activity, aiPhotoValue.localPath, current, total, "正在上传")) {
                    uploadAIDetectImageListDetail(activity, it, isFake, cameraType, current, total, aiPhotoValue, aiPhotoValueList);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload runs on the thread pool, and its result is moved to the UI thread before the view
     * is touched. On success the URL is stored and the next photo starts; after the last photo,
     * detection begins.
     */
    private void uploadAIDetectImageListDetail(Activity activity, Iterator<AIPhotoValue> it, boolean isFake, int cameraType, long current, long total, AIPhotoValue aiPhotoValue, List<AIPhotoValue> aiPhotoValueList) {
        uploadAIDetectImage(activity, aiPhotoValue.localPath, (url, error) -> {
            activity.runOnUiThread(() -> {
                if (error == null) {
                    aiPhotoValue.httpUrl = url;
                    refreshData(aiPhotoValue);
                    if (it.hasNext()) {
                        upLoadAIDetectImageList(activity, it, isFake, cameraType, current + 1, total, aiPhotoValueList);
                    } else {
                        startFakeDetect(isFake, aiPhotoValueList, cameraType);
                    }
                } else {
                    LogUtils.e(error.toString());
                    // Retrying uploads the same photo again with the same iterator position. If
                    // the user declines, nothing further runs for this group, so the remaining
                    // photos stay without an httpUrl.
                    AITipDialog.Companion.showAsk(activity, "提示", "图片上传失败,是否重试(不重试则离线提交)？", (type) -> {
                        if (type == AITipDialog.ButtonType.POSITIVE) {
                            uploadAIDetectImageListDetail(activity, it, isFake, cameraType, current, total, aiPhotoValue, aiPhotoValueList);
                        }
                        return null;
                    });
                }

            });
        });
    }

    /**
     * Turns camera paths into AIImageUri entries. Each file is copied into PathConstant.IMAGEPATH,
     * but localPath and fileName are then set again from the original path, so later lookups use
     * the camera's path.
     */
    private List<AIImageUri> addAIDetectResultList(List<String> imagePathList) {
        List<AIImageUri> aiPhotoValueList = new ArrayList<>();
        for (String path : imagePathList) {
            AIImageUri aiImageUri = new AIImageUri();
            final int index = path.lastIndexOf("/");
            // fileName and filePath are fields, so after the loop they hold the values for the
            // last image.
            fileName = path.substring(index + 1);
            filePath = PathConstant.IMAGEPATH;
            FileUtil.copy(path, filePath + "/" + fileName);
            aiImageUri.createtime = TrueTimeService.getTrueTime();
            aiImageUri.fileName = fileName;
            aiImageUri.localPath = filePath + "/" + fileName;
            // The identity is the file name without its extension, for example "/x/IMG_12.jpg"
            // gives "IMG_12". A path with no '.' after its last slash throws here.
            aiImageUri.identityId = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            aiImageUri.isQualified = true;
            aiImageUri.isFake = false;
            aiImageUri.controlType = parentTitle;
            aiImageUri.localPath = path;
            aiImageUri.fileName = path.substring(path.lastIndexOf("/") + 1);
            aiPhotoValueList.add(aiImageUri);
        }
        return aiPhotoValueList;
    }


    /**
     * Chooses the step after upload. Only single shots with the fake flag set get the recapture
     * check; all other captures go straight to type-specific detection.
     */
    private void startFakeDetect(boolean isFake, List<AIPhotoValue> aiDetectResultList, int cameraType) {
        Activity activity = (Activity) getContext();
        if (aiDetectResultList == null || aiDetectResultList.isEmpty()) {
            activity.runOnUiThread(() -> ExceptionAlert.INSTANCE.show(activity, new Exception("上传图片失败"), "上传图片失败"));
            return;
        }

        if (cameraType == 0 && isFake) {
            fakePhoto(activity, aiDetectResultList.iterator(), aiDetectResultList, cameraType, 0, aiDetectResultList.size());
        } else {
            doCameraTypeDetail(activity, aiDetectResultList, cameraType);
        }
    }

    //识别真伪的方法
    private void fakePhoto(Activity activity, Iterator<AIPhotoValue> it, List<AIPhotoValue> aiDetectResultList, int cameraType, int current, int total) {
        // Sends each uploaded photo's URL to the recapture check, one at a time. Photos without a
        // URL are skipped but still advance the counter used for progress.
        if (it.hasNext()) {
            AIPhotoValue next = it.next();
            if (!setCurrentProgress(activity, next.localPath, current, total, "翻拍识别")) {
                return;
            }
            if (TextUtils.isEmpty(next.httpUrl)) {
                fakeNext(next, it, activity, aiDetectResultList, cameraType, current, total);
                return;
            }

            XwAiSdk.getInstance().fakePhoto(next.httpUrl, new HttpRequestCallback<Boolean>() {
                @Override
                public void onFailure(AIException error) {
                    // A null error stops the chain for this group without a message.
                    if (error == null) {
                        return;
                    }
                    LogUtils.e(error.getErrorMessage());
                    // Error code 10000 shows a toast only when AITimeCheckUtils.isShowToast
                    // returns true.
                    if (error.getErrorCode() == 10000 && AITimeCheckUtils.isShowToast()) {
                        AITipDialog.Companion.showToast(error.getErrorMessage(), activity);
                    }
                    // 失败时不重试，继续下一张
                    LogUtils.e(error.toString());
                    fakeNext(next, it, activity, aiDetectResultList, cameraType, current, total);
                }

                @Override
                public void onResponse(Boolean fake) {
                    next.setFake(fake);
                    fakeNext(next, it, activity, aiDetectResultList, cameraType, current, total);
                }
            });

        }
    }

    //识别真伪下一张的方法
    private void fakeNext(AIPhotoValue next, Iterator<AIPhotoValue> it, Activity activity, List<AIPhotoValue> aiDetectResultList, int cameraType, int current, int total) {
        if (it.hasNext()) {
            fakePhoto(activity, it, aiDetectResultList, cameraType, current + 1, total);
        } else {
            String duplicate = getFakeString(aiDetectResultList);
            if (TextUtils.isEmpty(duplicate)) {
                doCameraType(next, activity, aiDetectResultList, cameraType);
            } else {
                AITipDialog.Companion.showAsk(activity, "提示", "第" + duplicate + "张疑似翻拍照片，是否保留？", (type) -> {
                    if (type == AITipDialog.ButtonType.POSITIVE) {
                        doCameraType(next, activity, aiDetectResultList, cameraType);
                    } else if (type == AITipDialog.ButtonType.NEGATIVE) {
                        for (AIPhotoValue aiDetectResult : aiDetectResultList) {
                            aiDetectResult.setNeed(!aiDetectResult.isFake);
                        }
                        doCameraType(next, activity, aiDetectResultList, cameraType);
                    }
                    return null;
                });
            }
        }
    }

    /*
     * 功能描述 回调方法识别类型识别
     **/
    private void doCameraType(AIPhotoValue next, Activity activity, List<AIPhotoValue> aiDetectResultList, int cameraType) {
        // Shows the finished recapture step on the cell of the last photo and continues only if
        // that cell still exists.
        if (setCurrentProgress(activity, next.localPath, 1, 1, "翻拍识别完成")) {
            doCameraTypeDetail(activity, aiDetectResultList, cameraType);
        }
    }

    /*
     * 功能描述 获取一个list中是否有是疑似翻拍的图片
     *
     * @param aiDetectResultList
     * @return java.lang.String
     **/
    private String getFakeString(List<AIPhotoValue> aiDetectResultList) {
        // Builds the comma-separated 1-based positions of photos flagged as fake; for example,
        // flags on indexes 1 and 3 give "2,4". An empty result means no photo was flagged.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < aiDetectResultList.size(); i++) {
            if (aiDetectResultList.get(i).isFake) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(i + 1);
            }
        }
        return stringBuilder.toString();
    }

    /*
     * 功能描述 刷新进度显示的方法
     *
     * @param activity
     * @param localPath
     * @param current
     * @param total
     * @param tip
     * @return boolean
     **/
    private boolean setCurrentProgress(Activity activity, String localPath, long current, long total, String tip) {
        // Returns false only when the adapter has cells and no group holds a photo with the same
        // file name; callers treat that as a deleted group and stop. With an empty adapter it
        // returns true without drawing.
        if (adapter != null && adapter.getCount() > 0) {
            List<List<AIPhotoValue>> data = adapter.getData();
            int i = getViewPosition(data, localPath);
            if (i == -1) {
                return false;
            }
            // The group position is used directly as the child index, and the redraw is posted to
            // the UI thread; any exception from a missing child is printed and otherwise ignored.
            activity.runOnUiThread(() -> {
                try {
                    View view = this.getChildAt(i);
                    this.adapter.refreshProgress(view, current, total, tip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        return true;
    }

    /*
     * 功能描述 拍摄类型的分类识别处理
     *
     * @param activity
     * @param aiDetectResultList
     * @param cameraType
     * @return void
     **/
    private void doCameraTypeDetail(Activity activity, List<AIPhotoValue> aiDetectResultList, int cameraType) {
        // Dropping rejected photos happens first, so the merge and detection steps see only photos
        // the user kept.
        removeNotNeedResult(aiDetectResultList);
        switch (cameraType) {
            case 0:
                //单张拍摄
                // 单张的话可以直接SKU识别
                skuDetectList(activity, aiDetectResultList, cameraType);
                break;
            case 1://拼接后识别


                //多组识别 -> 拼接 -> 回调
                if (aiDetectResultList.size() > 1 && isListUploadSuccess(aiDetectResultList)) {
                    startMergeImage(aiDetectResultList, cameraType);
                } else {
                    skuDetectList(activity, aiDetectResultList, cameraType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when no photo has an empty httpUrl; an empty list also returns true.
     */
    private boolean isListUploadSuccess(List<AIPhotoValue> aiPhotoValues) {
        int count = 0;
        for (int i = 0; i < aiPhotoValues.size(); i++) {
            if (TextUtils.isEmpty(aiPhotoValues.get(i).httpUrl)) {
                count++;
            }
        }
        return count == 0;
    }

    //将用户选中不保留的结果给删除
    private void removeNotNeedResult(List<AIPhotoValue> aiDetectResultList) {
        // The list is the group object that addTop stored in photoData, so removing entries here
        // changes the grid cell as well.
        Iterator<AIPhotoValue> iterator = aiDetectResultList.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isNeed()) {
                iterator.remove();
            }
        }
        // When every photo was rejected, the whole group is removed from the grid.
        if (aiDetectResultList.size() == 0) {
            photoData.remove(aiDetectResultList);
        }
        // Always notifies listeners, even when nothing was removed.
        refreshView(true);
    }

    private void skuDetectList(Activity activity, List<AIPhotoValue> aiDetectResultList, int cameraType) {
        // A blank detectType defaults to "1" (shelf). An unmapped code gives an empty type, which
        // shows an alert and ends the chain before any request.
        String type = numberTypeToAIType(TextUtils.isEmpty(detectType)?"1":detectType);
        if (TextUtils.isEmpty(type)) {
            ExceptionAlert.INSTANCE.show(activity, new Exception("识别类型为空"), "识别类型为空");
            return;
        }

        skuDetect(activity, aiDetectResultList, aiDetectResultList.iterator(), type, 0, aiDetectResultList.size(), cameraType, "SKU识别");
    }


    /**
     * Sends each photo to SKU detection, one at a time; photos without an uploaded URL are skipped
     * but still advance the progress counter.
     */
    private void skuDetect(Activity activity, List<AIPhotoValue> aiDetectResultList, Iterator<AIPhotoValue> it, String type, int current, int total, int cameraType, String tip) {
        if (it.hasNext()) {
            AIPhotoValue next = it.next();
            //1. 刷新当前图片的进度
            if (!setCurrentProgress(activity, next.localPath, current, total, tip)) {
                return;
            }
            String url = next.httpUrl;
            if (TextUtils.isEmpty(url)) {
                skuNext(it, activity, aiDetectResultList, type, current, total, cameraType, tip);
                return;
            }
            // The identity is the URL's file name without its extension, for example
            // ".../a1b2.jpg" gives "a1b2"; a URL without a '.' after its last slash throws here.
            String identityId = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));

            //2. 调用SKU识别接口
            skuDetectDetail(activity, aiDetectResultList, it, type, current, total, cameraType, next, url, identityId);
        }
    }
    /**
     * On failure there are three outcomes. Code 10002 records the identity and moves on with the
     * "waiting" tip. Code 10000 with isShowToast true shows a toast and offers a retry of this
     * photo. Any other case ends the chain for the group.
     */
    private void skuDetectDetail(Activity activity, List<AIPhotoValue> aiDetectResultList, Iterator<AIPhotoValue> it, String type, int current, int total, int cameraType, AIPhotoValue next, String imageUrl, String identityId) {

        XwAiSdk.getInstance().skuDetect(priceDetect, type, imageUrl, identityId, new HttpRequestCallback<String>() {

            @Override
            public void onFailure(AIException error) {
                LogUtils.e(error.getErrorMessage());
                if (!(error.getErrorCode() == 10000 && AITimeCheckUtils.isShowToast())) {
                    if (error.getErrorCode() == 10002) {
                        next.setIdentityId(identityId);
                        refreshData(next);
                        skuNext(it, activity, aiDetectResultList, type, current, total, cameraType, "等待识别");
                    }
                    return;
                }
                AITipDialog.Companion.showToast(error.getErrorMessage(), activity);
                String msg = "第" + (current + 1) + "张SKU识别失败，是否重试(不重试则离线提交)";
                AITipDialog.Companion.showAsk(activity, "提示", msg, (buttonType) -> {
                    if (buttonType == AITipDialog.ButtonType.POSITIVE) {
                        skuDetectDetail(activity, aiDetectResultList, it, type, current, total, cameraType, next, imageUrl, identityId);
                    } else if (buttonType == AITipDialog.ButtonType.NEGATIVE) {
                        // Declining the retry leaves this photo without a result and continues
                        // with the next one.
                        skuNext(it, activity, aiDetectResultList, type, current, total, cameraType, "SKU识别");
                    }
                    return null;
                });

            }

            @Override
            public void onResponse(String detectResult) {
                //3. 更新框框的识别结果
                next.detectResult = setFakeInfo(modifyAIDetectResult(detectResult, identityId, ""), next.isFake, identityId);
                next.setIdentityId(identityId);
                refreshData(next);
                skuNext(it, activity, aiDetectResultList, type, current, total, cameraType, "SKU识别");
            }
        });
    }

    /**
     * After the last photo, the chain ends in refreshThumbView, which clears the in-progress flags
     * and publishes the group.
     */
    private void skuNext(Iterator<AIPhotoValue> it, Activity activity, List<AIPhotoValue> aiDetectResultList, String type, int current, int total, int cameraType, String tip) {
        if (it.hasNext()) {
            skuDetect(activity, aiDetectResultList, it, type, current + 1, total, cameraType, tip);
        } else {
            refreshThumbView(activity, aiDetectResultList, cameraType);
        }
    }

    /**
     * Maps the configured numeric detect type to the SDK scene name; any code other than "1" to
     * "4" yields an empty string.
     */
    private String numberTypeToAIType(String detectType) {
        switch (detectType) {
            case "1":
                return "shelf";
            case "2":
                return "freezer";
            case "3":
                return "waterheap";
            case "4":
                return "shophead";
            default:
                return "";
        }
    }

    /**
     * Requests a server-side merge of all photo URLs in order. Progress shows on the first photo's
     * cell as step 0 of 2.
     */
    private void startMergeImage(List<AIPhotoValue> aiPhotoValueList, int cameraType) {
        Activity activity = (Activity) getContext();
        if (aiPhotoValueList == null || aiPhotoValueList.isEmpty()) {
            return;
        }
        AIPhotoValue aiPhotoValue = aiPhotoValueList.get(0);
        //1.拼接图片
        if (!setCurrentProgress(activity, aiPhotoValue.localPath, 0, 2, "拼接图片")) {
            return;
        }
        XwAiSdk.getInstance().mergeImage(priceDetect, getImageUrlList(aiPhotoValueList), new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException error) {
                LogUtils.e(error.getErrorMessage());
                // A failed merge request can only be retried from the start; declining leaves the
                // group as it is.
                AITipDialog.Companion.showAsk(activity, "提示", "拼接图片失败,请重试(不重试则离线提交)？", (buttonType) -> {
                    if (buttonType == AITipDialog.ButtonType.POSITIVE) {
                        startMergeImage(aiPhotoValueList, cameraType);
                    }
                    return null;
                });
            }

            @Override
            public void onResponse(String mergeId) {
                //2.获取图片拼接结果
                if (!setCurrentProgress(activity, aiPhotoValue.localPath, 1, 1, "拼接中")) {
                    return;
                }
                // Every photo records the merge id, so each one links to the merged result before
                // polling begins.
                for (AIPhotoValue value : aiPhotoValueList) {
                    value.setMergeId(mergeId);
                    refreshData(value);
                }
                // The first poll waits 3000 ms and uses the last photo's path, because that photo
                // survives when the group is collapsed.
                handler.postDelayed(() -> {
                    getImageMergeUrl(mergeId, aiPhotoValueList.get(aiPhotoValueList.size() - 1).localPath, cameraType, aiPhotoValueList);
                }, 3000);
            }
        });
    }

    /*
     * 功能描述 图片拼接结果回调
     *
     * @param mergeId
     * @param path
     * @param cameraType
     * @param aiPhotoValueList
     * @return void
     **/
    private void getImageMergeUrl(String mergeId, String path, int cameraType, List<AIPhotoValue> aiPhotoValueList) {
        Activity activity = (Activity) getContext();
        //3.查询拼接结果，拼接完成后SKU识别
        XwAiSdk.getInstance().getImageMergeResult(mergeId, new HttpRequestCallback<String>() {
            @Override
            public void onFailure(AIException error) {
                LogUtils.e(error.getErrorMessage());

                // A failed query restarts the whole merge, not only the query.
                AITipDialog.Companion.showAsk(activity, "提示", "获取拼接图片失败,请重试(不重试则离线提交)？", (buttonType) -> {
                    if (buttonType == AITipDialog.ButtonType.POSITIVE) {
                        startMergeImage(aiPhotoValueList, cameraType);
                    }
                    return null;
                });
            }

            @Override
            public void onResponse(String data) {
                LogUtils.e(data);
                AIImageMergeResult result = new Gson().fromJson(data, AIImageMergeResult.class);
                int status = result.getStatus();
                if (status == 10010 || status == 10020) {
                    handler.postDelayed(() -> {
                        getImageMergeUrl(mergeId, path, cameraType, aiPhotoValueList);
                    }, 3000);
                } else if (status == 10030) {
                    if (!setCurrentProgress(activity, path, 2, 2, "拼接完成")) {
                        return;
                    }
                    // A group of one photo cannot be collapsed, so the chain ends here without
                    // detection.
                    if (aiPhotoValueList.size() <= 1) {
                        return;
                    }
                    // Keeps only the last photo; for example, a group of 3 is cut to its third
                    // entry. The list is the one stored in photoData, so the cell now shows a
                    // single merged photo.
                    aiPhotoValueList.subList(0, aiPhotoValueList.size() - 1).clear();
                    AIPhotoValue aiPhotoValue = aiPhotoValueList.get(aiPhotoValueList.size()-1);
                    aiPhotoValue.setMergeId(mergeId);
                    String imageUrl = result.getResultUrl();
                    aiPhotoValue.httpUrl = imageUrl;
                    //直接取返回的result  先对返回的result进行判断

                    AIImageMergeResult.MergeSkuDataBean mergeSkuData = result.getMergeSkuData();
                    if (mergeSkuData == null) {
                        skuDetectList(activity, aiPhotoValueList, cameraType);
                    } else {
                        try {
                            // When the merge response already carries SKU data with status 1, that
                            // data becomes the result and no separate SKU request is made.
                            if (mergeSkuData.getStatus() == 1) {//拼接sku直接返回的结果就是成功
                                AIImageMergeResult.MergeSkuDataBean.DataBean detectResult = mergeSkuData.getData();
                                // priceId is set to the merge id, while identityId comes from the
                                // merged image's file name.
                                String identityId = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf("."));
                                aiPhotoValue.detectResult = setFakeInfo(modifyAIDetectResult(new Gson().toJson(detectResult), mergeId, ""), false, identityId);
                                aiPhotoValue.setIdentityId(identityId);
                                refreshData(aiPhotoValue);
                                refreshThumbView(activity, aiPhotoValueList, cameraType);
                            } else {
                                //否则去开启sku识别
                                skuDetectList(activity, aiPhotoValueList, cameraType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            skuDetectList(activity, aiPhotoValueList, cameraType);
                        }
                    }
                } else {
                    AITipDialog.Companion.showAsk(activity, "提示", "图片拼接失败，是否进行重试(不重试则删除)？", (buttonType) -> {
                        if (buttonType == AITipDialog.ButtonType.POSITIVE) {
                            startMergeImage(aiPhotoValueList, cameraType);
                        } else if (buttonType == AITipDialog.ButtonType.NEGATIVE) {
                            // Declining deletes the group that holds the last photo's path.
                            removeItem(path);
                        }
                        return null;
                    });
                }
            }
        });
    }

    //遍历出所有的httpurl
    private List<String> getImageUrlList(List<AIPhotoValue> aiPhotoValueList) {
        List<String> urlList = new ArrayList<>();
        for (AIPhotoValue aiPhotoValue : aiPhotoValueList) {
            urlList.add(aiPhotoValue.httpUrl);
        }
        return urlList;
    }

    /**
     * The upload reports back through this interface on the pool thread: either a URL with a null
     * exception, or a null URL with the exception.
     */
    interface FinishUploadAIDetectImage {
        void handler(String fileUrl, Exception e);
    }

    private void uploadAIDetectImage(Activity activity, String localPath, FinishUploadAIDetectImage finish) {
        // Runs off the UI thread; the caller moves the result back to the UI thread itself.
        ThreadPool.getInstant().execute(() -> {

            String sessionId = TrueTimeService.getTrueTime();
            String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);

            try {
                OSSStorageService.Companion.uploadFile("", sessionId, localPath);
                String url = OSSStorageService.Companion.getFileFullUrl("", sessionId, fileName);
                // Everything from the first '?' onward is dropped, so only the bare object address
                // is stored in httpUrl.
                url = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
                finish.handler(url, null);
            } catch (Exception e) {
                finish.handler(null, e);
            }
        });
    }

    /**
     * Adds pricing and watermark fields to a detection result. Without a display rule, org.json
     * sets priceId and priceTag; a null priceResult becomes an empty string.
     */
    private String modifyAIDetectResult(String detectResult, String mergeId, String priceResult) {
        if (rule == null || rule.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(detectResult);
                jsonObject.put("priceId", mergeId);
                jsonObject.put("priceTag", TextUtils.isEmpty(priceResult) ? "" : priceResult);

                // The "waterTmep" key is written only in "attached" mode and only when the result
                // does not already contain it.
                if (watermarkcomposite.equals("attached")) {
                    if (!jsonObject.has("waterTmep")) {
                        jsonObject.put("waterTmep", restWatermakr().waterMark.waterMarkDes);
                    }
                }

                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // With a rule, Gson adds the parsed rule as displayRules, and adds priceId and
                // priceTag only when priceDetect is "1".
                JsonObject jsonObject = JsonParser.parseString(detectResult).getAsJsonObject();
                jsonObject.add("displayRules", JsonParser.parseString(rule));
                if ("1".equals(priceDetect)) {//拉取sku比价数据

                    jsonObject.add("priceId", JsonParser.parseString(mergeId));
                    jsonObject.add("priceTag", JsonParser.parseString(priceResult));
                }
                if (watermarkcomposite.equals("attached")) {
                    if (!jsonObject.has("waterTmep")) {
                        jsonObject.addProperty("waterTmep", restWatermakr().waterMark.waterMarkDes);
                    }
                }

                return jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after a parse or write error; the unmodified input is returned.
        return detectResult;
    }

    private void refreshThumbView(Activity activity, List<AIPhotoValue> aiPhotoValueList, int cameraType) {
        // The list must not be empty, since the first photo's merge id is read before walking the
        // group.
        refreshThumbViewDetail(activity, aiPhotoValueList.iterator(), aiPhotoValueList, 0, aiPhotoValueList.size(), aiPhotoValueList.get(0).getMergeId(), cameraType);
    }

    /**
     * Together with handlePhotoDetail, walks the group recursively and clears the in-progress flag
     * on each photo that has a local path.
     */
    private void refreshThumbViewDetail(Activity activity, Iterator<AIPhotoValue> it, List<AIPhotoValue> aiPhotoValueList, int current, int total, String mergeId, int cameraType) {
        if (it.hasNext()) {
            AIPhotoValue photoValue = it.next();
            if (TextUtils.isEmpty(photoValue.localPath)) {
                refreshThumbViewDetail(activity, it, aiPhotoValueList, current + 1, total, mergeId, cameraType);
            } else {
                photoValue.setDoing(false);
                handlePhotoDetail(aiPhotoValueList, photoValue, mergeId, cameraType, it, activity, current, total);
            }
        }
    }

    /**
     * After the last photo, publishes the group with refreshView(true), unless photoData is
     * already empty.
     */
    private void handlePhotoDetail(List<AIPhotoValue> aiPhotoValueList, AIPhotoValue aiPhotoValue, String mergeId, int cameraType, Iterator<AIPhotoValue> it, Activity activity, int current, int total) {
        if (it.hasNext()) {
            refreshThumbViewDetail(activity, it, aiPhotoValueList, current + 1, total, mergeId, cameraType);
        } else {
            if (!photoData.isEmpty()) {
                refreshView(true);
            }
        }
    }

    /**
     * Compares file names, including the leading '/', so "/a/IMG_1.jpg" matches "/b/IMG_1.jpg".
     * The break leaves only the inner loop, so the last matching group wins; -1 means no match.
     */
    private int getViewPosition(List<List<AIPhotoValue>> photoList, String localPath) {
        int index = -1;
        try {
            for (int i = 0; i < photoList.size(); i++) {
                for (AIPhotoValue aiPhotoValue : photoList.get(i)) {
                    if (localPath.substring(localPath.lastIndexOf("/")).equals(aiPhotoValue.localPath.substring(aiPhotoValue.localPath.lastIndexOf("/")))) {
                        index = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    private void addTop(Activity activity, List<AIImageUri> imageUris, List<AIPhotoValue> aiDetectResultList, int cameraType) {
        // Each photo starts in progress and carries the capture type. findSKUResult and the merge
        // step read that type.
        for (AIImageUri imageUri : imageUris) {
            AIPhotoValue aiPhotoValue = new AIPhotoValue(imageUri);
            aiPhotoValue.setCameraType(cameraType);
            aiPhotoValue.setDoing(true);
            aiDetectResultList.add(aiPhotoValue);
        }
        // The new group is appended as the last cell, and refreshView(true) reports it at once,
        // before any upload.
        photoData.add(aiDetectResultList);
        refreshView(true);
        // When album backup is on, the originals are copied to the gallery on the thread pool so
        // the UI thread is not blocked.
        if (QuaroraPhotoService.autoBackupPic()) {
            ThreadPool.getInstant().execute(() -> {
                for (AIImageUri imageUri : imageUris) {
                    PhotoUtils.copyFileToAlbum(ApplicationContext.context, imageUri.localPath);
                }
            });
        }
    }

    private void removeItem(String path) {
        if (adapter != null && adapter.getCount() > 0) {
            List<List<AIPhotoValue>> data = adapter.getData();
            int i = getViewPosition(data, path);
            // The range check covers the -1 that getViewPosition returns when no group holds the
            // path.
            if (i < data.size() && i > -1) {
                data.remove(i);
            }
            refreshView(true);
        }
    }

    /**
     * Builds a throwaway AIImageUri only to carry the current watermark settings; makeWaterMark is
     * called again on every use.
     */
    private AIImageUri restWatermakr() {
        AIImageUri aiImageUri = new AIImageUri();
        aiImageUri.waterMark.waterMarkComposite = watermarkcomposite;
        aiImageUri.waterMark.waterMarkDes = waterMarkHandler != null ? waterMarkHandler.makeWaterMark() : "";
        aiImageUri.waterMark.waterMarkStyle = waterMarkStyle;
        aiImageUri.waterMark.waterMarkPosition = watermarkposition;
        return aiImageUri;
    }


    private class PhotoAdapter extends AIGridViewBaseAdapter<List<AIPhotoValue>> {

        /**
         * The adapter is built from init inside the constructor, after field initializers have
         * run, so itemClickListener is already assigned here.
         */
        PhotoAdapter(Context context, List<List<AIPhotoValue>> data) {
            super(context, data);
            this.setOnGridItemClickListener(itemClickListener);
        }
    }



    /**
     * The callback receives the view models each time refreshView runs with a value change.
     */
    public void setCallBack(AISplicePhotoViewCallBack callBack) {
        this.callBack = callBack;
    }

}
