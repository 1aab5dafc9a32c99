/*
 * Backs a form control that collects groups of AI-checked photos. The form engine configures it
 * through setModel, and viewDidLoad pushes that configuration into an AISplicePhotoView. The view
 * reports each edit back through a callback that swaps in a new list of photo groups. The engine
 * writes values through updateValue, either as a rule for the view or as a JSON array of arrays of
 * photo objects, and reads them back through fetchValue, which serializes the same nested shape.
 * The watermark field is shared by setModel, viewDidLoad, setProperty and the location callback,
 * and the handler reads it each time a watermark is drawn.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.view.OnValueChangeListener;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.engine.form.WaterMarkStore;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.apaas.widget.view.date.DateUtil;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.groupview.AISplicePhotoView;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.form.model.AISplicePhotoBean;
import com.ixrenix.quarora.interfaces.OnEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AISplicePhotoViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol {
    /**
     * The outer list has one entry per group and the inner list holds the photos of that group;
     * parseJsonPhotos reads and packUpValue writes this same nesting as JSON.
     */
    private List<List<AIPhotoViewModelData>> photos = new ArrayList<>();
    private WaterMarkHandler waterMarkHandler;
    @Expose
    private String watermark;
    private String rule;

    public AISplicePhotoViewModel() {
        // The handler reads the watermark field on every call, so changes made to the field later
        // show up in the next watermark drawn.
        waterMarkHandler = new WaterMarkHandler() {
            @Override
            public String makeWaterMark() {
                try {
                    String text = parseLogicExpression(watermark);
                    // An "le:" prefix means the evaluated text is a date, shown as "yyyy-MM-dd
                    // HH:mm" when non-empty. "fly:" returns the evaluated text as is. Any other
                    // text, and an "le:" whose date comes out empty, falls through to the raw
                    // watermark string.
                    if (watermark.startsWith("le:")) {
                        DateValue value = new DateValue(text);
                        if (!TextUtils.isEmpty(value.get())) {
                            value.setFormat("yyyy-MM-dd HH:mm");
                            return value.getText();
                        }
                    } else if (watermark.startsWith("fly:")) {
                        return text;
                    }
                    return watermark;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only after an exception, so a failing expression or a null watermark
                // draws an empty watermark instead of throwing.
                return "";
            }
        };
    }

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        AISplicePhotoBean bean = (AISplicePhotoBean) model;
        // Missing options get defaults so viewDidLoad and packUpValue can use them without null
        // checks; for example pricedetect becomes "0", which packUpValue later compares with "1".
        bean.cameraOpenType = TextUtils.isEmpty(bean.cameraOpenType) ? "2" : bean.cameraOpenType;
        bean.singleQuantity = TextUtils.isEmpty(bean.singleQuantity) ? "0" : bean.singleQuantity;
        bean.spliceQuantity = TextUtils.isEmpty(bean.spliceQuantity) ? "0" : bean.spliceQuantity;
        bean.cameraObliqueType = TextUtils.isEmpty(bean.cameraObliqueType) ? "2" : bean.cameraObliqueType;
        bean.pricedetect = TextUtils.isEmpty(bean.pricedetect) ? "0" : bean.pricedetect;
        bean.arearateScale = TextUtils.isEmpty(bean.arearateScale) ? "0.4" : bean.arearateScale;
        // Copied into the field because defaultWaterMarkInfo, setProperty and the location
        // callback change the field later without touching the bean.
        watermark = bean.waterMark;
    }

    private AISplicePhotoBean getModel() {
        return (AISplicePhotoBean) model;
    }

    OnValueChangeListener watcher;

    @Override
    protected FormViewBehavior initView(Context context) {
        // onEventListener is a field initializer, so it is already assigned by the time the base
        // class asks for the view.
        return new AISplicePhotoView(context, onEventListener);
    }

    @Override
    public void viewDidLoad(FormViewBehavior viewBehavior) {
        if (viewBehavior instanceof AISplicePhotoView) {
            final AISplicePhotoView behavior = (AISplicePhotoView) viewBehavior;
            // Inside a sheet the title is hidden and the view switches to its table layout.
            if (getViewStyle() == ViewStyle.Sheet) {
                behavior.setTitleVisible(false);
                behavior.setTablePhoto(true);
            }
            behavior.setTitle(getTitle());
            behavior.setStorage(TextUtils.isEmpty(getModel().storage)
                    ? "" : getModel().storage);
            // Model flags are strings, and only "1" turns consecutive, required or readonly on.
            behavior.setConsecutive("1".equals(getModel().consecutive));
            behavior.setRequire("1".equals(required));
            behavior.setReadonly("1".equals(readonly));
            // source, maxNumber and compression are parsed as integers, so a non-numeric value
            // throws here. Empty values fall back to the camera, 999 photos and Compress_2.
            behavior.setSource(TextUtils.isEmpty(getModel().source)
                    ? PhotoSource.Camera : PhotoSource.match(Integer.parseInt(getModel().source)));
            behavior.setMaxCount(TextUtils.isEmpty(getModel().maxNumber)
                    ? 999 : Integer.parseInt(getModel().maxNumber));
            behavior.setWaterMarkComposite(TextUtils.isEmpty(getModel().waterMarkComposite) ? "blended" : getModel().waterMarkComposite);
            behavior.setWaterMarkStyle(TextUtils.isEmpty(getModel().waterMarkStyle)
                    ? PhotoWaterMarkStyle.CLEAR : PhotoWaterMarkStyle.match(getModel().waterMarkStyle));
            behavior.setWaterMarkPosition(TextUtils.isEmpty(getModel().watermarkposition)
                    ? PhotoWaterMarkPosition.BOTTOM : PhotoWaterMarkPosition.match(getModel().watermarkposition));
            // 设置压缩质量等级
            behavior.setCompressQuality(TextUtils.isEmpty(getModel().compression)
                    ? PhotoQuality.Compress_2 : PhotoQuality.match(Integer.parseInt(getModel().compression)));
            // Rebuilds the watermark from the stored flags when the model gave none. The handler
            // is attached only if that leaves non-empty text.
            watermark = defaultWaterMarkInfo(watermark);
            if(!TextUtils.isEmpty(watermark))
                behavior.setWaterMarkHandler(waterMarkHandler);

            behavior.setViewObservable(this);
            behavior.setViewObservable(this);

            behavior.setDetectType(getModel().detectType);
            behavior.setFakeDetect(getModel().fakeDetect);
            behavior.setCameraType(getModel().cameraOpenType);
            behavior.setSingleQuantity(getModel().singleQuantity);
            behavior.setSpliceQuantity(getModel().spliceQuantity);
            behavior.setCameraObliqueType(getModel().cameraObliqueType);//相机倾斜检测
            behavior.setPriceDetect(getModel().pricedetect);//估算损失金额
            behavior.setArearateScale(getModel().arearateScale);//估损面积比例

            // The view hands back the whole new list of groups. valueWillChange and valueDidChange
            // bracket the swap so that observers see one change per edit.
            behavior.setCallBack(photos -> {
                valueWillChange();
                AISplicePhotoViewModel.this.photos.clear();
                AISplicePhotoViewModel.this.photos = photos;
                valueDidChange();
            });
        }
        refreshView();
    }

    /**
     * When value is empty, builds a watermark from the flags that WaterMarkStore holds, writes it
     * into the watermark field and returns it. A non-empty value, or no stored flags, returns the
     * field unchanged.
     */
    private String defaultWaterMarkInfo(String value) {

        PageBean pageBean = getFormViewModelCallback().getPageBean();
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();

        String s = WaterMarkStore.Companion.getWatermark();
        Gson gson = new Gson();
        // The stored JSON is read as four keys: time, username, pagename and address. Each part is
        // included only when its key holds "1".
        JsonObject info = gson.fromJson(s, JsonObject.class);
        if (info != null) {
            String time = info.get("time").getAsString();
            String name = info.get("username").getAsString();
            String title = info.get("pagename").getAsString();
            String address = info.get("address").getAsString();
            if (TextUtils.isEmpty(value) || value.equals("")) {
                try {
                    watermark = "";
                    // Parts are joined with newlines in the order time, user name, page title,
                    // address. With only username and pagename set to "1", the result is
                    // "\nname\ntitle", which starts with a newline because the time part is empty.
                    if("1".equals(time)){
                        String realTime = ImageLoader.INSTANCE.getTrueTime();
                        watermark = DateUtil.paseStamp2Date(realTime, "yyyy-MM-dd HH:mm:ss");
                    }
                    if("1".equals(name)) {
                        String s1 = "";
                        if (accountInfo != null) {
                            s1 = accountInfo.getUserInfoName();
                        }
                        watermark += "\n" + (s1);
                    }
                    if("1".equals(title)) {
                        String s1 = "";
                        if (pageBean != null) {
                            s1 = pageBean.getTitle();
                        }
                        watermark += "\n" + (s1);
                    }
                    if("1".equals(address)) {
                        LbsOption option = new LbsOption();
                        // 定位结果异步追加到水印末尾
                        QuaroraLBSService.INSTANCE.doLocation(getContext(), option, new OnLocationResultListener() {
                            @Override
                            public void onLocationStart() {
                            }

                            @Override
                            public void onLocationResult(LocationValue locationValue) {
                                watermark += "\n" + locationValue.getAddress();
                            }

                            @Override
                            public void onLocationScan(boolean b) {
                            }

                            @Override
                            public void onLocationFailed(String s) {
                                watermark += "\n" + Tag;
                            }

                        });
                        return watermark;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any error inside the try, the failure text in Tag becomes the result.
                    return Tag;
                }
            }
        }
        return watermark;

    }

    /**
     * Text appended when location fails, and returned when building the watermark throws.
     */
    private String Tag = "定位失败";

    @Override
    public void setProperty(String name, String value) {
        super.setProperty(name, value);
        // The name is matched case-insensitively. The replacement handler returns the raw value
        // with no le:/fly: expression handling.
        if ("watermark".equalsIgnoreCase(name)) {
            this.watermark = value;
            if (behavior != null)
                ((AISplicePhotoView) behavior).setWaterMarkHandler(new WaterMarkHandler() {
                    @Override
                    public String makeWaterMark() {
                        return watermark;
                    }
                });
        }
    }

    /**
     * Takes the id list from the view and wraps it as {"appData": ids} inside a one-element list.
     * It passes that list as the "__linkparam" data to the "onclickdetectdetail" event.
     */
    public OnEventListener<List<String>> onEventListener = (controlId) -> {
        // 添加控件ID给事件用
        List<DataVM> datas = new ArrayList<>();
        List lst = new ArrayList<>();
        Map<String, List<String>> map = new HashMap<>();
        map.put("appData", controlId);
        lst.add(map);
        DataVM vm = new MemoryVM("__linkparam", lst);
        datas.add(vm);
        this.execEvent2(getEvent("onclickdetectdetail"), datas, null);
    };

    //**********************直接上报************************//
    @Override
    public List<UploadFileInfo> fetchUploadFileInfo() {
        List<UploadFileInfo> files = new ArrayList<>();

        // The groups are flattened into a single list. Photos with an empty date-time are skipped,
        // so only entries carrying one become upload entries.
        if (photos != null) {
            if (photos.size() == 0) return files;
            for (List<AIPhotoViewModelData> lst : photos) {//一条数据
                for (AIPhotoViewModelData data : lst) {
                    if (TextUtils.isEmpty(data.getDateTime()))
                        continue;
                    files.add(new UploadFileInfo(data.getDateTime(), data.getFilePath()));
                }
            }
        }

        return files;
    }

    @Override
    public void setCheckResult(boolean result, String tips) {
        // Validation results are dropped until the view exists.
        if (behavior == null) return;
        behavior.refreshViewAfterValidate(result, tips);
    }

    @Override
    public void updateValue(Object o, SetterPropertyMixture property) {
        // A null property targets the empty component, which updateView treats as the value. A
        // null o passes null JSON, which clears the photos.
        String component = "";
        String json = null;
        if (property != null)
            component = property.getComponent();

        if (o != null)
            json = o.toString();

        updateView(component, json);
    }

    @Override
    public String fetchValue(GetterPropertyMixture property) {
        String component = "";
        if (property != null) component = property.getComponent();
        // The component name decides whether packUpValue includes detection and price results.
        return packUpValue(component);
    }

    //**********************更新控件显示值************************//

    private void updateView(String name, String value) {
        if (name == null) name = "";
        // "rule" is only stored and forwarded to the view. Every other name, including "value" and
        // the empty name, replaces all photo groups with the parsed JSON.
        switch (name) {
            case "rule":
                rule = value;
                // Without a view, the rule is still kept in the field.
                if (behavior == null) return;
                ((AISplicePhotoView) behavior).setRule(rule);
                break;
            case "value":
            default:
                photos.clear();
                photos.addAll(parseJsonPhotos(value));
                refreshView();
                break;
        }
    }

    private String packUpValue(String source) {
        // With no photos, the view is told to show its error tip and the value is the empty
        // string.
        if (null == photos || photos.size() == 0) {
            if (behavior != null && behavior instanceof AISplicePhotoView)
                ((AISplicePhotoView) behavior).setErrorTip();
            return "";
        }
        JsonArray array1 = new JsonArray();
        if (photos != null)
            for (List<AIPhotoViewModelData> lst : photos) {
                JsonArray array2 = new JsonArray();
                for (AIPhotoViewModelData item : lst) {
                    JsonObject object = new JsonObject();
                    object.addProperty("filePath", item.getFilePath());
                    object.addProperty("datetime", item.getDatetime());
                    object.addProperty("source", item.getSource());
                    object.addProperty("isFake", item.isFake());

                    object.addProperty("cameraType", item.getCameraType());
                    object.addProperty("identityId", item.getIdentityId());
                    // Camera type 1 adds the remote URL and merge id. Type 0 adds the watermark
                    // text only when the composite mode is "attached", and any other type adds
                    // neither.
                    if (item.getCameraType() == 1) {
                        object.addProperty("httpUrl", item.getHttpUrl());
                        object.addProperty("mergeId", item.getMergeId());
                    } else if (item.getCameraType() == 0) {
                        if("attached".equals(getModel().waterMarkComposite))
                            object.addProperty("watermark", item.getWatermark());
                        else
                           object.addProperty("watermark", "");
                    }

                    // Detection results are written only for the empty source, "allFileInfo" and
                    // "onvaluechange". Price results also need pricedetect to be "1", which
                    // setModel defaults to "0".
                    if (TextUtils.isEmpty(source) || "allFileInfo".equals(source) || ("onvaluechange").equals(source)) {
                        object.addProperty("detectResult", item.getDetectResult());
                        if (getModel().pricedetect.equals("1")){
                            object.addProperty("priceResult", item.getPriceResult());
                        }
                    }
                    array2.add(object);
                }
                array1.add(array2);
            }
        // Example: two groups holding one and two photos serialize as [[{...}],[{...},{...}]].
        return array1.size() > 0 ? array1.toString() : "";
    }

    /**
     * Keeps only arrays at the top level and objects inside them, so [[{...}, 5], "x"] yields one
     * group of one photo. Unparsable JSON is logged, and whatever was built before the failure is
     * returned.
     */
    private List<List<AIPhotoViewModelData>> parseJsonPhotos(String json) {
        List<List<AIPhotoViewModelData>> photos = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return photos;
        }
        try {
            Gson gson = new Gson();
            JsonArray array = gson.fromJson(json, JsonArray.class);
            for (JsonElement element : array) {
                if (!(element instanceof JsonArray)) continue;
                List<AIPhotoViewModelData> lst = new ArrayList<>();
                JsonArray array2 = (JsonArray) element;
                for (JsonElement element1 : array2) {
                    if (!(element1 instanceof JsonObject)) continue;
                    AIPhotoViewModelData data = new AIPhotoViewModelData((JsonObject) element1);
                    lst.add(data);
                }
                photos.add(lst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photos;
    }

    //**********************刷新UI************************//
    private void refreshView() {
        //重绘视图
        if (behavior == null) return;
        // Does nothing until the view exists; viewDidLoad calls this again once the view does
        // exist.
        behavior.refresh(new FormViewData<>(photos));
    }
}
