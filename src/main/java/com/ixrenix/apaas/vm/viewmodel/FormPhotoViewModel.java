/*
 * Backs a form photo control by keeping one list of PhotoViewModelData, filled from the model's
 * JSON value in setModel. viewDidLoad then configures a FormPhotoView from the FormPhotoBean
 * fields and wires callbacks, so that edits made in the view replace the list between
 * valueWillChange and valueDidChange. The form engine writes values in through updateValue, which
 * reparses JSON and refreshes the view. It reads values out through fetchValue and
 * fetchUploadFileInfo, which both serialise that same list. Watermark text comes either from the
 * per-control watermark string, evaluated by waterMarkHandler, or from the global WaterMarkStore
 * JSON, which storeWaterMark copies into WaterMarkStoreUtil settings.
 */
package com.ixrenix.apaas.vm.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCPhotoCtrlProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.engine.form.WaterMarkStore;
import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener;
import com.ixrenix.apaas.photolib.WaterMarkStoreListener;
import com.ixrenix.apaas.photolib.util.WaterMarkHandler;
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.vm.model.widget.FormPhotoBean;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.util.WaterMarkLog;
import com.ixrenix.apaas.widget.view.date.DateUtil;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.photo.FormPhotoView;
import com.ixrenix.apaas.widget.view.photo.PhotoQuality;
import com.ixrenix.apaas.widget.view.photo.PhotoSource;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition;
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle;

import java.util.ArrayList;
import java.util.List;

public class FormPhotoViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol, FCPhotoCtrlProtocol {

    /**
     * Shared by every read and write path and never reassigned, only cleared and refilled, so it
     * stays non-null and the view callback mutates this same instance.
     */
    private List<PhotoViewModelData> photos = new ArrayList<>();

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        // Takes the bean's watermark before any view exists; setProperty can overwrite it later.
        watermark = ((FormPhotoBean) model).waterMark;

        // An empty value leaves the list empty, and invalid JSON also adds nothing because
        // parseJsonPhotos catches the parse error.
        if (!TextUtils.isEmpty(model.getValue())) {

            photos.addAll(parseJsonPhotos(model.getValue()));
        }
    }

    private FormPhotoBean getModel() {
        return (FormPhotoBean) model;
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        return new FormPhotoView(context, getMode());
    }

    private String watermark;
    /**
     * Fallback text used when the global watermark template fails or when location fails.
     */
    private String Tag = "定位失败";
    @Override
    public void viewDidLoad(FormViewBehavior view) {
        FormPhotoView formPhotoView = ((FormPhotoView) view);

        // Only the basic and grid modes set the table-photo flag; every other mode leaves the
        // view's default.
        if ("basic".equals(getMode()) || "grid".equals(getMode())) {
            formPhotoView.setTablePhoto(true);
        }

        formPhotoView.setTitle(getTitle());  // 标题
        formPhotoView.setStorage(TextUtils.isEmpty(getModel().storage) ? "" : getModel().storage); // 地址
        formPhotoView.setConsecutive("1".equals(getModel().consecutive)); // 连拍
        formPhotoView.setRequire(isRequired()); // 必填
        formPhotoView.setReadonly(isReadonly()); // 只读
        // A missing source means Camera; otherwise the text goes through SafeParser to an int and
        // is matched to a PhotoSource.
        formPhotoView.setSource(TextUtils.isEmpty(getModel().source) ? PhotoSource.Camera : PhotoSource.match(SafeParser.safeToInt(getModel().source))); // 类型
        // The second argument to safeToInt is the fallback, so maxNumber defaults to 1 photo.
        formPhotoView.setMaxCount(SafeParser.safeToInt(getModel().maxNumber, 1)); // 最多输入图片数量
        formPhotoView.setWaterMarkComposite(TextUtils.isEmpty(getModel().waterMarkComposite) ? "blended" : getModel().waterMarkComposite);
        formPhotoView.setWaterMarkStyle(TextUtils.isEmpty(getModel().waterMarkStyle) ? PhotoWaterMarkStyle.CLEAR : PhotoWaterMarkStyle.match(getModel().waterMarkStyle)); // 水印格式
        formPhotoView.setWaterMarkPosition(TextUtils.isEmpty(getModel().waterMarkPosition) ? PhotoWaterMarkPosition.BOTTOM : PhotoWaterMarkPosition.match(getModel().waterMarkPosition)); // 水印位置
        formPhotoView.setWaterMarkAlbumFree("1".equals(getModel().waterMarkAlbumFree));
        // Compression falls back to Compress_2 when empty, and safeToInt's fallback is also 2, so
        // both paths land on the same quality.
        formPhotoView.setCompressQuality(TextUtils.isEmpty(getModel().compression) ? PhotoQuality.Compress_2 : PhotoQuality.match(SafeParser.safeToInt(getModel().compression, 2)));
        formPhotoView.setUpLoadInstantly("1".equals(getModel().upLoadInstantly));
        formPhotoView.setPhotoTagsData(getModel().tags); //设置拍照标签

        formPhotoView.setThumbnailSize(getModel().thumbnailSize); //设置缩略图尺寸
        formPhotoView.setIsOnClickEvent(isOnClickEvent()); //设置是否配置了单击事件
        // When the view fires onStoreWaterMark, storeWaterMark pushes this control's watermark
        // options into WaterMarkStoreUtil.
        formPhotoView.setWaterMarkStoreListener(new WaterMarkStoreListener() {  // 存储水印
            @Override
            public void onStoreWaterMark() {
                storeWaterMark();
            }
        });

        // Forwards the view's instant-upload signal to the ontaken event and its click signal to
        // the onclicked event.
        formPhotoView.setUpLoadInstantlyListener(new UpLoadInstantlyListener() {
            @Override
            public void callBack() {
                execEvent2(getEvent("ontaken"));
            }

            @Override
            public void onClickEvent() {
                execEvent2(getEvent("onclicked"));
            }
        });


        // Attaches the expression-based handler only when a per-control or global watermark
        // exists; hasWatermarkSetup also turns a null watermark into an empty string, which
        // makeWaterMark relies on when it calls startsWith.
        if (hasWatermarkSetup()) {
            formPhotoView.setWaterMarkHandler(waterMarkHandler);
        }

        // Each edit from the view replaces the whole list, with valueWillChange called before the
        // mutation and valueDidChange after it.
        formPhotoView.setCallBack(photos -> {
            FormPhotoViewModel.this.valueWillChange();
            FormPhotoViewModel.this.photos.clear();
            FormPhotoViewModel.this.photos.addAll(photos);
            FormPhotoViewModel.this.valueDidChange();
        });
        formPhotoView.setViewObservable(this);
        // Pushes any photos already loaded in setModel into the new view.
        refreshView();
    }

    @Override
    public void viewWillDisplay() {
        // Once isViewDisplay is set, later displays skip the onload event.
        if (isViewDisplay) {
            return;
        }
        execOnLoad2();
    }

    @Override
    public void setProperty(String property, String propertyValue) {
        super.setProperty(property, propertyValue);

        // The property name is matched case-insensitively. A runtime watermark installs a handler
        // that returns the raw string, replacing waterMarkHandler, so no expression parsing or
        // template fallback happens for this control.
        if ("watermark".equalsIgnoreCase(property)) {
            watermark = propertyValue;
            if (behavior != null) {
                ((FormPhotoView) behavior).setWaterMarkHandler(new WaterMarkHandler() {
                    @Override
                    public String makeWaterMark() {
                        return watermark;
                    }
                });
            }
        } else if ("titlecolor".equalsIgnoreCase(property)) {
            // 设置标题字体颜色
            setTitlecolor(propertyValue);
        }
    }

    private void setTitlecolor(String rgba) {
        if (behavior == null) {
            return;
        }
        ((FormPhotoView) behavior).setTitlecolor(rgba);
    }

    @Override
    public List<UploadFileInfo> fetchUploadFileInfo() {
        List<UploadFileInfo> photoInfos = new ArrayList<>();

        // A null or empty list gives an empty, non-null result.
        if (photos == null || photos.size() == 0) {
            return photoInfos;
        }

        for (PhotoViewModelData photo : photos) {

            String datetime = "";
            if (photo.getCreateTime() != null) {
                datetime = photo.getCreateTime();
            }

            // Each entry gets the model storage (or empty), the photo's create time (or empty), a
            // local path of IMAGEPATH plus "/" plus the photo source, and the trick flag.
            photoInfos.add(new UploadFileInfo(TextUtils.isEmpty(getModel().storage) ? "" : getModel().storage, datetime, PathConstant.IMAGEPATH + "/" + photo.getSource(),photo.isTrick()));
        }

        return photoInfos;
    }

    @Override
    public void setCheckResult(boolean legal, String message) {
        if (this.behavior == null) {
            return;
        }
        this.behavior.refreshViewAfterValidate(legal, message);
    }

    @Override
    public void updateValue(Object value, SetterPropertyMixture propMixture) {
        // A null propMixture gives an empty component name, but updateView does not use it;
        // value.toString() is parsed as a JSON array of photos.
        updateView(propMixture != null ? propMixture.getComponent() : "", value != null ? value.toString() : null);
    }

    @Override
    public String fetchValue(GetterPropertyMixture propMixture) {

        // The component name picks the output shape: "fileInfo" gives the file-info format, and
        // anything else gives the value format.
        return packUpValue(propMixture != null ? propMixture.getComponent() : "");
    }

    @Override
    public int getCount(){
        if (this.photos == null) {
            return 0;
        } else {
            return this.photos.size();
        }
    }

    @Override
    public String getUrl(int index){
        // With an empty list the result is ""; otherwise index must lie in 0 to getCount() minus
        // 1, since photos.get is called directly.
        if (this.photos == null || this.photos.size() == 0) {
            return "";
        } else {
            // Builds the full URL from create time and source, then cuts everything from the first
            // "?", for example "a.jpg?sig=x" becomes "a.jpg".
            String fileFullUrl = OSSStorageService.Companion.getFileFullUrl("", photos.get(index).getCreateTime(), photos.get(index).getSource());
            // 去掉地址中的查询参数
            return fileFullUrl.contains("?") ? fileFullUrl.substring(0, fileFullUrl.indexOf("?")) : fileFullUrl;
        }
    }

    @Override
    public void updateTag(int index, List<String> tags) {
        if (this.photos == null || this.photos.size() == 0) {
            return;
        }
        // Only the photo at index is changed; an out-of-range index changes no photo but still
        // sets the view's index and refreshes.
        for (int i = 0; i < this.photos.size(); i++){
            if (i == index){
                this.photos.get(i).setTags(tags);
            }
        }
        if (behavior != null) {
            ((FormPhotoView) behavior).setIndex(index);
        }
        refreshView();
    }

    private boolean isOnClickEvent(){
        // True only when an onclicked event is configured.
        if(getEvent("onclicked") == null){
            return false;
        }else {
            return true;
        }
    }

    private void updateView(String propType, String value) {

        // Replaces the list rather than merging into it; a null value makes Gson return null and
        // so leaves the list empty.
        photos.clear();
        photos.addAll(parseJsonPhotos(value));

        refreshView();
    }

    private String packUpValue(String propType) {

        // An empty list yields "" in both formats, not "[]".
        String result = "";
        if (photos != null && photos.size() != 0) {
            switch (propType != null ? propType : "") {
                // Builds one JSON object per photo with path, time, source, storage and trick
                // flag. The watermark text is kept only when waterMarkComposite is "attached" and
                // is "" otherwise.
                case "fileInfo":
                    JsonArray jsonArray = new JsonArray();
                    for (PhotoViewModelData data : photos) {
                        JsonObject object = new JsonObject();
                        object.addProperty("filePath", PathConstant.IMAGEPATH + "/" + data.getSource());
                        object.addProperty("datetime", data.getCreateTime());
                        object.addProperty("source", data.getSource());
                        object.addProperty("storage", getModel().storage);
                        object.addProperty("isTrick",data.isTrick());
                        if ("attached".equals(getModel().waterMarkComposite)) {
                            object.addProperty("watermark", data.getWatermark());
                        } else {
                            object.addProperty("watermark", "");
                        }
                        jsonArray.add(object);
                    }
                    // Always true here, since the list is non-empty and each photo adds one
                    // object.
                    if (jsonArray.size() > 0) {
                        result = jsonArray.toString();
                    }
                    break;
                case "value":
                // Any other name, including "" from a null component, falls through to the value
                // format.
                default:
                    List<Object> mapList = new ArrayList<>();
                    for (PhotoViewModelData data : photos) {
                        // Writes the model storage into each photo before serialising, so this
                        // read also modifies the list entries.
                        data.setStorage(getModel().storage);
                        mapList.add(data.toValueMap("attached".equals(getModel().waterMarkComposite)));
                    }
                    if (mapList.size() > 0) {
                        result = new Gson().toJson(mapList);
                    }
                    break;
            }
        }

        return result;


    }

    private List<PhotoViewModelData> parseJsonPhotos(String value) {
        List<PhotoViewModelData> photos = new ArrayList<>();

        try {
            // A parse error is caught and printed, and the method returns what it collected before
            // the error. Non-object elements are skipped, for example [1, {...}] gives one photo.
            JsonArray jsonArray = new Gson().fromJson(value, JsonArray.class);
            if (jsonArray == null) {
                return photos;
            }

            for (JsonElement element : jsonArray) {
                if (!(element instanceof JsonObject)) {
                    continue;
                }
                PhotoViewModelData data = new PhotoViewModelData((JsonObject) element);
                photos.add(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return photos;
    }

    private void refreshView() {
        if (behavior == null) {
            return;
        }
        // Does nothing before the view exists; otherwise wraps the current list in FormViewData
        // for the view.
        behavior.refresh(new FormViewData<>(photos));
    }


    private boolean hasWatermarkSetup() {
        String watermarkJson = getWaterMarkInfo();

        watermark = watermark == null ? "" : watermark;
        return !TextUtils.isEmpty(watermarkJson) || !TextUtils.isEmpty(watermark);
    }

    /**
     * Written by the listener in doLocation.
     */
    private String tempLocationValue = "";      //定位信息临时值

    /**
     * Each global flag set to "1" adds a part in the order time, user name, page title, address,
     * joined by newlines. For example, time and username on give the formatted true time, a
     * newline, then the user name; with time off, the text starts with a newline. The four keys
     * must all be present, because they are read before the inner try.
     */
    private String generateWaterTemplate() {
        String watermarkJson = getWaterMarkInfo();
        String result = "";

        if (!TextUtils.isEmpty(watermarkJson)) {
            JsonObject obj = new Gson().fromJson(watermarkJson, JsonObject.class);

            if (obj != null) {

                String time = obj.get("time").getAsString();
                String username = obj.get("username").getAsString();
                String pagename = obj.get("pagename").getAsString();
                String address = obj.get("address").getAsString();

                try {
                    if (time.equals("1"))
                        result = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss");

                    if (username.equals("1")) {
                        result += "\n" + getUserInfoName();
                    }

                    if (pagename.equals("1")) {
                        result += "\n" + getFormTitle();
                    }

                    if (address.equals("1")) {

                        LbsOption lbsOption = new LbsOption();

                        // Reads the cached location rather than requesting a new fix.
                        LocationValue locationValue = QuaroraLBSService.INSTANCE.getLocationCache(getContext(), lbsOption);

                        try {
                            // Throws and catches at once only to write the cached location into
                            // WaterMarkLog.
                            throw new Exception("获取定位缓存：" + locationValue.toString());
                        } catch (Exception e) {
                            WaterMarkLog.Companion.addLog(e.getMessage());
                        }

                        result += "\n" + locationValue.getAddress();

                    }
                } catch (Exception e) {
                    WaterMarkLog.Companion.addLog(e.getMessage());
                    // Any failure while building the parts replaces the whole text with Tag.
                    result = Tag;
                }
            }
        } else {
            try {
                throw new Exception("FormPhotoViewModel_generateWaterTemplate():获取全局水印信息：" + watermarkJson);
            } catch (Exception e) {
                WaterMarkLog.Companion.addLog(e.getMessage());
            }

            // With no global JSON the result is the translated failure text, and a dialog showing
            // it is attempted; dialog errors are only logged.
            result = MultiLanguageKt.translate("水印生成失败!");
            try {
                new MaterialDialog.Builder(getActivity())
                        .title(MultiLanguageKt.translate("系统信息"))
                        .positiveText(MultiLanguageKt.translate("确定"))
                        .content(result)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                if (!getActivity().isFinishing() || !getActivity().isDestroyed()) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .build()
                        .getBuilder().show();
            } catch (Exception e) {
                WaterMarkLog.Companion.addLog(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Starts a location request whose listener stores the address, or Tag on failure, in
     * tempLocationValue, and returns that field's value at the time of return.
     */
    private String doLocation() {

        LbsOption lbsOption = new LbsOption();

        QuaroraLBSService.INSTANCE.doLocation(getContext(), lbsOption, new OnLocationResultListener() {
            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocationScan(boolean scaning) {


            }

            @Override
            public void onLocationResult(LocationValue locationValue) {
                tempLocationValue = locationValue.getAddress();
            }

            @Override
            public void onLocationFailed(String msg) {
                tempLocationValue = Tag;
            }
        });

        return tempLocationValue;
    }

    /**
     * First evaluates watermark with parseLogicExpression. With a "le:" prefix, a non-empty date
     * result is formatted as yyyy-MM-dd HH:mm and an empty one falls back to the global template.
     * With "fly:", the evaluated result is returned as is. Any other non-empty string is used
     * literally, and an empty one uses the global template. Any exception yields the translated
     * parse-failure text.
     */
    private WaterMarkHandler waterMarkHandler = new WaterMarkHandler() {
        @Override
        public String makeWaterMark() {
            String err = "";
            try {
                // 解析水印表达式
                err = parseLogicExpression(watermark);

                try {
                    // Throws and catches at once only to log the evaluated expression.
                    throw new Exception("获取表单水印信息mark：" + err);
                } catch (Exception e) {
                    WaterMarkLog.Companion.addLog(e.getMessage());
                }

                if (watermark.startsWith("le:")) {

                    DateValue date = new DateValue(err);
                    if(!TextUtils.isEmpty(date.get())){
                        date.setFormat("yyyy-MM-dd HH:mm");
                        err = date.getText();
                    }else{
                        err = generateWaterTemplate();
                    }

                } else if (watermark.startsWith("fly:")) {
                    return err;
                } else if (!TextUtils.isEmpty(watermark)) {
                    //获取自定义水印内容：
                    err = watermark;
                } else {
                    //获取全局水印内容：
                    err = generateWaterTemplate();
                }
            } catch (Exception e) {
                e.printStackTrace();
                err = MultiLanguageKt.translate("解析失败");
            }
            return err;
        }
    };

    /**
     * Calls cancelWaterMark, then sets the capture options from the bean using the same defaults
     * as viewDidLoad. Global flags are copied only when no per-control watermark exists.
     */
    private void storeWaterMark() {
        WaterMarkStoreUtil.Companion.cancelWaterMark();
        WaterMarkStoreUtil.Companion.setConsecutive("1".equals(getModel().consecutive)); // 连拍
        WaterMarkStoreUtil.Companion.setWaterMarkComposite(TextUtils.isEmpty(getModel().waterMarkComposite) ? "blended" : getModel().waterMarkComposite);
        WaterMarkStoreUtil.Companion.setWaterMarkPosition((TextUtils.isEmpty(getModel().waterMarkPosition) ? PhotoWaterMarkPosition.BOTTOM : PhotoWaterMarkPosition.match(getModel().waterMarkPosition)).value); // 水印位置
        WaterMarkStoreUtil.Companion.setWaterMarkRequired("1".equals(getModel().waterMarkRequired));
        WaterMarkStoreUtil.Companion.setWaterMarkStyle((TextUtils.isEmpty(getModel().waterMarkStyle) ? PhotoWaterMarkStyle.CLEAR : PhotoWaterMarkStyle.match(getModel().waterMarkStyle)).value); // 水印格式

        //获取自定义水印内容：

        if (!TextUtils.isEmpty(watermark)) {

            // A per-control watermark stops here, so the user name, page name, time and address
            // setters are not called.
            return;
            //  获取全局水印内容：
        } else {
            String watermarkJson = getWaterMarkInfo();
            if (!TextUtils.isEmpty(watermarkJson)) {
                // setAddress(true) runs whenever global JSON exists, independent of setHasAddress,
                // which follows the address flag.
                WaterMarkStoreUtil.Companion.setAddress(true);
                try {
                    // Here a missing key is caught and logged, and the flags set before it are
                    // kept.
                    JsonObject obj = new Gson().fromJson(watermarkJson, JsonObject.class);
                    if (obj != null) {

                        String time = obj.get("time").getAsString();
                        String username = obj.get("username").getAsString();
                        String pagename = obj.get("pagename").getAsString();
                        String address = obj.get("address").getAsString();

                        if (time.equals("1"))
                            WaterMarkStoreUtil.Companion.setHasTime(true);

                        if (username.equals("1")) {
                            String userName = getUserInfoName();
                            WaterMarkStoreUtil.Companion.setUserName(userName);
                        }

                        if (pagename.equals("1")) {
                            String pageName = getFormTitle();
                            WaterMarkStoreUtil.Companion.setPageName(pageName);
                        }

                        if (address.equals("1")) {
                            WaterMarkStoreUtil.Companion.setHasAddress(true);
                        }
                    }
                } catch (Exception e) {
                    WaterMarkLog.Companion.addLog(e.getMessage());
                }

            } else {
                try {
                    throw new Exception("FormPhotoViewModel_storeWaterMark():获取全局水印信息：" + watermarkJson);
                } catch (Exception e) {
                    WaterMarkLog.Companion.addLog(e.getMessage());
                }
            }
        }
    }

    @Override
    public void setReadonly(String isReadonly) {
        super.setReadonly(isReadonly);
        // Refreshes the view after the readonly change.
        refreshView();
    }

    private String getWaterMarkInfo() {
        return WaterMarkStore.Companion.getWatermark();
    }

    private String getUserInfoName() {
        AccountInfo userInfo = UserInfo.Companion.getAccountInfo();
        // With no account, the name is empty.
        return userInfo == null ? "" : userInfo.getUserInfoName();
    }

    private String getFormTitle() {
        // Needs a form callback that returns a page bean; a null title becomes "".
        PageBean pageBean = getFormViewModelCallback().getPageBean();
        return pageBean.getTitle() == null ? "" : pageBean.getTitle();
    }

}
