/*
 * Backs an AI-assisted photo form control that keeps a list of photo records, shows them in an
 * AIPhotoView and exchanges them with the form engine as a JSON array string. setModel seeds the
 * list and defaults from the bean, and viewDidLoad then configures the view from the bean,
 * installs a watermark handler and registers a callback that replaces the list whenever the view
 * reports new photos. Get expressions serialize the list through packUpValue, while set
 * expressions and cached values either replace it through parseJsonPhotos or store a rule. The
 * same photos list feeds the view refresh, the serialized value and the upload file list.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean;
import com.ixrenix.apaas.base.component.view.CacheValueInfo;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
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
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.apaas.widget.view.date.DateUtil;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;
import com.ixrenix.quarora.aiphoto.groupview.AIPhotoView;
import com.ixrenix.quarora.bean.AIPhotoValue;
import com.ixrenix.quarora.bean.AIPhotoViewModelData;
import com.ixrenix.quarora.form.model.AIPhotoBean;
import com.ixrenix.quarora.interfaces.AIPhotoUploadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AIPhotoViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol {

    /**
     * Fallback text appended to, or returned as, the watermark when location lookup fails or
     * building the default watermark throws.
     */
    private String Tag = "定位失败";
    /**
     * Either literal watermark text or an expression prefixed with "le:" or "fly:".
     * waterMarkHandler resolves it each time a watermark is made.
     */
    private String watermark;
    /**
     * Validation rule set through the "rule" component of a set expression and passed to the view
     * when present.
     */
    private String rule;
    /**
     * The control's value, shared by the view callback, get/set expressions, cache restore and
     * upload collection.
     */
    private List<AIPhotoViewModelData> photos = new ArrayList<>();
    /**
     * Passed to safeToInt as the fallback when the bean's maxNumber is used as the view's photo
     * limit.
     */
    private static int DEFAULT_MAX_NUMBER = 999;

    private AIPhotoBean getModel() {
        return (AIPhotoBean) model;
    }

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        // 水印赋值
        AIPhotoBean aiPhotoBean = (AIPhotoBean) model;
        watermark = aiPhotoBean.waterMark;
        // Defaults are written back into the bean so later reads see them. packUpValue calls
        // equals on pricedetect, so it relies on this non-null default.
        if (TextUtils.isEmpty(aiPhotoBean.htmlOpenType)) {
            aiPhotoBean.htmlOpenType = "2";
        }
        if (TextUtils.isEmpty(aiPhotoBean.offlineDetect)) {
            aiPhotoBean.offlineDetect = "0";
        }
        if (TextUtils.isEmpty(aiPhotoBean.pricedetect)) {
            aiPhotoBean.pricedetect = "0";
        }
        // 赋值
        if (!TextUtils.isEmpty(model.getValue())) {
            // The stored value uses the same JSON array format that packUpValue produces. Invalid
            // JSON yields an empty list rather than an exception.
            List<AIPhotoViewModelData> tmpList = parseJsonPhotos(model.getValue());
            photos.addAll(tmpList);
        }
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        return new AIPhotoView(context, getViewStyle(), aiPhotoUploadListener);
    }

    @Override
    public void viewDidLoad(FormViewBehavior behavior) {
        AIPhotoView photoView = (AIPhotoView) behavior;

        // Sheet (list) rows hide the title and use the non-editable table mode. Other styles take
        // the control mode instead.
        if (getViewStyle() == ViewStyle.Sheet) {
            photoView.setTitleVisible(false);//列表不显示标题
            photoView.setTablePhoto(true);//列表点击后不可编辑
        } else
            photoView.setUiMode(getMode());//控件模式
        photoView.setTitle(getTitle());

        photoView.setStorage(getModel().storage != null ? getModel().storage : "");
        photoView.setConsecutive("1".equals(getModel().consecutive));
        photoView.setRequire("1".equals(required));
        photoView.setReadonly("1".equals(readonly));
        // An empty source means the camera. Otherwise the numeric code is matched to a
        // PhotoSource.
        photoView.setSource(TextUtils.isEmpty(getModel().source) ? PhotoSource.Camera : PhotoSource.match(SafeParser.safeToInt(getModel().source)));
        photoView.setMaxCount(SafeParser.safeToInt(getModel().maxNumber, DEFAULT_MAX_NUMBER));
        photoView.setHtmlOpenType(getModel().htmlOpenType);
        photoView.setAicompress(getModel().aicompress);
        photoView.setOfflineDetect(getModel().offlineDetect);
        photoView.setWaterMarkComposite(TextUtils.isEmpty(getModel().waterMarkComposite) ? "blended" : getModel().waterMarkComposite);
        photoView.setWaterMarkStyle(TextUtils.isEmpty(getModel().waterMarkStyle) ? PhotoWaterMarkStyle.CLEAR : PhotoWaterMarkStyle.match(getModel().waterMarkStyle));
        photoView.setWaterMarkPosition(TextUtils.isEmpty(getModel().watermarkposition) ? PhotoWaterMarkPosition.BOTTOM : PhotoWaterMarkPosition.match(getModel().watermarkposition));
        // An empty compression value means Compress_2, and 2 is also the fallback when the value
        // does not parse.
        photoView.setCompressQuality(TextUtils.isEmpty(getModel().compression) ? PhotoQuality.Compress_2 : PhotoQuality.match(SafeParser.safeToInt(getModel().compression, 2)));
        // 水印
        watermark = defaultWaterMarkInfo(watermark);
        if (!TextUtils.isEmpty(watermark))
            photoView.setWaterMarkHandler(waterMarkHandler);
        // 校验规则
        if (!TextUtils.isEmpty(rule))
            photoView.setRule(rule);
        if (!TextUtils.isEmpty(getModel().pricedetect)) {
            photoView.setPriceDetect(getModel().pricedetect);
        }
        if (!TextUtils.isEmpty(getModel().detectType)) {
            photoView.setDetectType(getModel().detectType);
        }
        if (!TextUtils.isEmpty(getModel().fakeDetect))
            photoView.setFakeDetect(getModel().fakeDetect);

        //拍照完成回调
        photoView.setCallBack(list -> {
            valueWillChange();
            photos.clear();
            photos.addAll(list);
            valueDidChange();
        });
        photoView.setViewObservable(this);
        refreshView();
    }

    @Override
    public void viewWillDisplay() {
        // execOnLoad2 runs only while isViewDisplay is false.
        if (isViewDisplay) {
            return;
        }
        execOnLoad2();
    }

    @Override
    public void setProperty(String pName, String pVal) {
        super.setProperty(pName, pVal);
        // The property name is matched case-insensitively. The handler installed here returns the
        // raw watermark text, without the "le:"/"fly:" evaluation of waterMarkHandler.
        if ("watermark".equalsIgnoreCase(pName)) {
            watermark = pVal;
            if (behavior != null)
                ((AIPhotoView) behavior).setWaterMarkHandler(new WaterMarkHandler() {
                    @Override
                    public String makeWaterMark() {
                        return watermark;
                    }
                });
        }

    }

    @Override
    public List<UploadFileInfo> fetchUploadFileInfo() {
        List<UploadFileInfo> result = new ArrayList<>();
        if (photos == null || photos.size() == 0) return result;
        for (AIPhotoViewModelData bean : photos) {
            result.add(
                    new UploadFileInfo(bean.getDateTime(), bean.getFilePath())
            );
        }
        return result;
    }

    @Override
    public void setCheckResult(boolean isCtrlLegal, String checkMsg) {
        // Validation results that arrive before the view exists are dropped.
        if (behavior == null)
            return;
        behavior.refreshViewAfterValidate(isCtrlLegal, checkMsg);
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture mixture) {
        // A null mixture maps to an empty component, which falls into the default branch and
        // replaces the photo list.
        String component = mixture != null ? mixture.getComponent() : "";
        updateView(component, value != null ? value.toString() : null);
    }

    @Override
    public String fetchValue(GetterPropertyMixture mixture) {
        // A null mixture is treated as "cache", so callers without a mixture get the full record
        // including detection fields.
        String component = mixture != null ? mixture.getComponent() : "cache";
        return packUpValue(component);
    }

    /**
     * 处理set表达式
     */
    private void updateView(String component, String value) {
        // Any component other than "rule" is treated as a full value: the list is rebuilt from the
        // JSON string. A null or empty value clears it.
        switch (component != null ? component : "") {
            default:
                photos.clear();
                photos.addAll(parseJsonPhotos(value));
                refreshView();
                break;
            case "rule":
                rule = value;
                // The rule is stored even without a view, so viewDidLoad can apply it later.
                if (behavior == null)
                    return;
                ((AIPhotoView) behavior).setRule(rule);
                break;
        }
    }

    /**
     * 处理get表达式
     */
    private String packUpValue(String component) {
        // An empty list serializes to "", not "[]".
        if (photos == null || photos.size() == 0) return "";

        JsonArray arr = new JsonArray();
        for (AIPhotoViewModelData bean : photos) {
            JsonObject json = new JsonObject();
            json.addProperty("filePath", bean.getFilePath());
            json.addProperty("datetime", bean.getDateTime());
            json.addProperty("source", bean.getSource());
            json.addProperty("isFake", bean.isFake());
            json.addProperty("identityId", bean.getIdentityId());
            // Detection fields are included only for these three components. For example, with
            // component "allFileInfo", pricedetect "1" and waterMarkComposite "attached", each
            // object carries filePath, datetime, source, isFake, identityId, detectResult,
            // isQualified, unqualifiedReason, priceResult and watermark.
            if ("allFileInfo".equals(component)
                    || "onvaluechange".equals(component) || "cache".equals(component)) {
                json.addProperty("detectResult", bean.getDetectResult());
                json.addProperty("isQualified", bean.isQualified());
                json.addProperty("unqualifiedReason", bean.getUnqualifiedReason());
                if (getModel().pricedetect.equals("1")) {
                    json.addProperty("priceResult", bean.getPriceResult());
                }
            }
            // The per-photo watermark is kept only in "attached" composite mode. Otherwise the key
            // is still present with an empty value.
            if ("attached".equals(getModel().waterMarkComposite))
                json.addProperty("watermark", bean.getWatermark());
            else json.addProperty("watermark", "");

            arr.add(json);
        }

        return arr.size() > 0 ? arr.toString() : "";
    }

    /**
     * 解析字符串照片数据
     */
    private List<AIPhotoViewModelData> parseJsonPhotos(String jsonVal) {

        List<AIPhotoViewModelData> tmpList = new ArrayList<>();
        // Empty input returns an empty list. Array elements that are not JSON objects are skipped,
        // and a parse failure keeps whatever was collected before it.
        if (TextUtils.isEmpty(jsonVal)) return tmpList;

        try {
            JsonArray arr = new Gson().fromJson(jsonVal, JsonArray.class);
            for (JsonElement element : arr) {
                if (element instanceof JsonObject) {
                    JsonObject json = (JsonObject) element;
                    AIPhotoViewModelData data = new AIPhotoViewModelData(json);
                    tmpList.add(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    private void refreshView() {
        // Before the view exists, changes only update the list. viewDidLoad calls refreshView once
        // the view is ready.
        if (behavior == null) return;
        behavior.refresh(new FormViewData<>(photos));
    }
    /**
     * Builds a default watermark from stored settings only when the given text is empty. Each flag
     * set to "1" in the stored JSON adds one part.
     */
    private String defaultWaterMarkInfo(String water) {
        PageBean pageBean = getFormViewModelCallback().getPageBean();
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        String waterMarkStr = WaterMarkStore.Companion.getWatermark();
        Gson gson = new Gson();
        JsonObject json = gson.fromJson(waterMarkStr, JsonObject.class);
        // Without stored settings, the current watermark field is returned unchanged.
        if (json != null) {
            String time = json.get("time").getAsString();
            String username = json.get("username").getAsString();
            String pagename = json.get("pagename").getAsString();
            String address = json.get("address").getAsString();

            // The parts are joined with newlines. For example, with time "1", username "1" and the
            // others not "1", the result is the formatted true time, a newline, then the account's
            // user name. If time is not "1", the text starts with a newline.
            if (TextUtils.isEmpty(water) || water.equals("")) {
                try {
                    this.watermark = "";
                    if ("1".equals(time)) {
                        this.watermark = DateUtil.paseStamp2Date(ImageLoader.INSTANCE.getTrueTime(), "yyyy-MM-dd HH:mm:ss");
                    }
                    if ("1".equals(username)) {
                        String userNameValue = accountInfo != null ? accountInfo.getUserInfoName() : "";
                        this.watermark += ("\n" + userNameValue);
                    }
                    if ("1".equals(pagename)) {
                        String pageNameValue = pageBean != null ? pageBean.getTitle() : "";
                        this.watermark += ("\n" + pageNameValue);
                    }
                    if ("1".equals(address)) {
                        LbsOption option = new LbsOption();
                        // A cached address is used directly. Otherwise a location request is made,
                        // and its listener appends either the address or Tag to the watermark
                        // field whenever it reports.
                        LocationValue locationCache = QuaroraLBSService.INSTANCE.getLocationCache(getContext(), option);
                        if (!TextUtils.isEmpty(locationCache.getAddress())) {
                            this.watermark += ("\n" + locationCache.getAddress());
                        } else {
                            QuaroraLBSService.INSTANCE.doLocation(getContext(), option, new OnLocationResultListener() {
                                @Override
                                public void onLocationStart() {
                                }

                                @Override
                                public void onLocationResult(LocationValue v) {
                                    // This appends to the field rather than to a return value. The
                                    // installed handler reads the field each time, so it picks up
                                    // the appended text.
                                    watermark += ("\n" + v.getAddress());
                                }

                                @Override
                                public void onLocationFailed(String failcase) {
                                    watermark += ("\n" + Tag);
                                }

                                @Override
                                public void onLocationScan(boolean isScaning) {
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The field may already hold the parts built before the exception, but the
                    // method returns only Tag.
                    return Tag;
                }
            }
        }

        return watermark;
    }

    /**
     * Passed to AIPhotoView in initView. It forwards a detail request as the "jumpdetail" event,
     * with one "params" argument holding a single map of the photo's detection result.
     */
    public AIPhotoUploadListener aiPhotoUploadListener = new AIPhotoUploadListener() {
        @Override
        public void jumpPhotoDetail(AIPhotoValue data) {
            List<MemoryVM> args = new ArrayList<>();
            List<HashMap> arr = new ArrayList<>();
            HashMap map = new HashMap();
            map.put("detectresult", data.detectResult);
            arr.add(map);
            args.add(new MemoryVM("params", arr));
            execEvent2(getEvent("jumpdetail"), args, null);
        }
    };

    /**
     * Reads the watermark field on each call, so later changes to it take effect without
     * reinstalling. The expression is evaluated first, and the prefix decides how the result is
     * used.
     */
    private WaterMarkHandler waterMarkHandler = new WaterMarkHandler() {
        @Override
        public String makeWaterMark() {
            try {
                String formatValue = parseLogicExpression(watermark);
                // With "le:", the evaluated value is read as a date and shown as "yyyy-MM-dd
                // HH:mm". If the date is empty, the raw text is returned.
                if (watermark.startsWith("le:")) {
                    DateValue dateValue = new DateValue(formatValue);
                    if (!TextUtils.isEmpty(dateValue.get())) {
                        dateValue.setFormat("yyyy-MM-dd HH:mm");
                        return dateValue.getText();
                    } else return watermark;
                } else if (watermark.startsWith("fly:")) {
                    // With "fly:", the evaluated value is returned as is. Text without either
                    // prefix is returned unevaluated.
                    return formatValue;
                }
                return watermark;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a null watermark, results in no watermark text.
                return "";
            }
        }
    };

    @Override
    public void setCacheValue(CacheValueInfo cacheValueInfo) {
        // Passing a null mixture routes the cached value into the default branch, which replaces
        // the list and refreshes the view. The constraint check then runs again on the restored
        // value.
        updateValue(cacheValueInfo.getValue(), null);
        updateCtrlConstraintCheckResult(null);
    }


}
