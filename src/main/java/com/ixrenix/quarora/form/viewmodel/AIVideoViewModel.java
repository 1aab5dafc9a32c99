/*
 * Backs one form control that shows and uploads a single AI video record, held in the shared
 * detail field. initView builds an AIVideoView whose upload and jump callbacks store the view's
 * record in detail and fire form events that carry it as a "params" memory value. The engine
 * pushes JSON into detail through updateValue under the "videodetail" component, and fetchValue
 * reads detail back as JSON. setModel must run before initView, because initView reads playvideo,
 * htmlOpenType and maxduration from the model and hands the bean to the view.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.vm.DataVM;
import com.ixrenix.apaas.base.component.vm.MemoryVM;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.quarora.aiphoto.AIVideoView;
import com.ixrenix.quarora.form.model.AIVideoBean;
import com.ixrenix.quarora.form.model.AIVideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AIVideoViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol {
    /**
     * Current video record, replaced by the view callbacks, filled field by field from engine
     * JSON, and read by buildModel and packUpValue.
     */
    private AIVideoModel detail;
    /**
     * The same object as the base model, kept already cast so it can be handed to the view.
     */
    private AIVideoBean aiVideoBean;


    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
        this.aiVideoBean = (AIVideoBean) model;
    }

    private AIVideoBean getModel() {
        return (AIVideoBean) this.model;
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        getVideoDetail = getEvent(AI_VIDEO_DETAIL_EVENT);
        jumpVideoDetail = getEvent(AI_JUMP_VIDEO_DETAIL);
        submitVideo = getEvent(SUBMIT_AI_VIDEO);
        // An empty model is set here, unless a detail was already parsed, so that buildModel and
        // packUpValue never see a null detail once the view exists.
        if (detail == null) {
            detail = new AIVideoModel();
        }
        // A playvideo of "0" fires the detail-fetch event right away, without parameters; calling
        // equals on the literal means a null playvideo just skips the fetch.
        if ("0".equals(getModel().playvideo)){
            execEvent2(getEvent(AI_VIDEO_DETAIL_EVENT));
        }
        // Both callbacks store the view's record before building parameters, so each event carries
        // the latest values rather than the earlier detail.
        AIVideoView aiVideoView = new AIVideoView(context, new AIVideoView.AIVideoUploadListener() {
            @Override
            public void uploadVideo(AIVideoModel aiVideoModel) {
                detail = aiVideoModel;
                execEvent2(submitVideo, buildModel(),null);
            }

            @Override
            public void jumpVideoDetail(AIVideoModel aiVideoModel) {
                detail = aiVideoModel;
                execEvent2(jumpVideoDetail, buildModel(), null);
            }
        });
        aiVideoView.setHtmlopentye(getModel().htmlOpenType);
        aiVideoView.setAIVideBean(aiVideoBean);
        aiVideoView.setPlayVideo(getModel().playvideo);
        aiVideoView.setMaxduration(getModel().maxduration);
        return aiVideoView;
    }


    private EventTriggerBean getVideoDetail;
    private EventTriggerBean jumpVideoDetail;
    private EventTriggerBean submitVideo;

    /**
     * Names looked up among the control's configured events; getEvent in initView resolves them to
     * trigger beans.
     */
    private static final String AI_VIDEO_DETAIL_EVENT = "getAIVideoDetail";
    private static final String AI_JUMP_VIDEO_DETAIL = "jumpVideoDetail";
    private static final String SUBMIT_AI_VIDEO = "submitVideo";


    /**
     * Wraps the record as a one-element list of maps under the name "params". For example, a
     * record with videoid "v1" gives params = [{videoid: "v1", videourl: ..., videothumb: ...,
     * detectresult: ..., uploadtime: ...}]. The keys match those read in parseJsonPhotos and
     * written in packUpValue.
     */
    private List<DataVM> buildModel() {
        List<DataVM> dataVMList = new ArrayList<>();
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("videothumb", detail.getVideoThumb());
        map.put("videourl", detail.getVideoUrl());
        map.put("detectresult", detail.getDetectResult());
        map.put("videoid", detail.getVideoId());
        map.put("uploadtime",detail.getUploadTime());
        list.add(map);
        MemoryVM memoryVM = new MemoryVM("params", list);
        dataVMList.add(memoryVM);
        return dataVMList;
    }


    /**
     * With a null mixture the component code stays empty, no switch case matches, and the value is
     * dropped.
     */
    @Override
    public void updateValue(Object value, SetterPropertyMixture setterPropertyMixture) {
        String cpCode = "";
        if (setterPropertyMixture != null) {
            cpCode = setterPropertyMixture.getComponent();
        }
        String result = value == null ? null : value.toString();
        updateView(cpCode, result);
    }

    private void updateView(String cpCode, String model) {
        // A switch on a null String throws NullPointerException, so null is turned into an empty
        // code.
        if (cpCode == null) {
            cpCode = "";
        }
        // Only "videodetail" is handled; any other code is ignored.
        switch (cpCode) {
            case "videodetail":
                parseJsonPhotos(model);
                refreshView();
                break;
        }

    }


    /**
     * getString throws JSONException when a key is missing. Fields set before that key keep their
     * new values, and later ones keep their old ones. For example, JSON without "detectresult"
     * updates the URL and id, then stops. A null or empty string leaves detail unchanged.
     */
    private void parseJsonPhotos(String model) {
        if (detail == null) {
            detail = new AIVideoModel();
        }
        if (TextUtils.isEmpty(model)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(model);
            detail.setVideoUrl(jsonObject.getString("videourl"));
            detail.setVideoId(jsonObject.getString("videoid"));
            detail.setDetectResult(jsonObject.getString("detectresult"));
            detail.setVideoThumb(jsonObject.getString("videothumb"));
            detail.setUploadTime(jsonObject.getString("uploadtime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the view exists, behavior is null and only detail is updated; initView then keeps
     * that parsed detail instead of creating an empty one.
     */
    private void refreshView() {
        if (behavior == null) {
            return;
        }
        behavior.refresh(new FormViewData<>(detail));
    }

    /**
     * Validation results that arrive before the view exists are dropped.
     */
    @Override
    public void setCheckResult(boolean isLegal, String errorText) {
        if (behavior == null) {
            return;
        }
        behavior.refreshViewAfterValidate(isLegal, errorText);
    }


    @Override
    public String fetchValue(GetterPropertyMixture getterPropertyMixture) {
        return packUpValue(getterPropertyMixture == null ? "" : getterPropertyMixture.getComponent());
    }

    /**
     * Returns an empty string until a detail exists; once one does, the result is a JSON object
     * with the same five keys as buildModel.
     */
    private String packUpValue(String cpCode) {
        if (detail == null) {
            return "";
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("videothumb",detail.getVideoThumb());
        jsonObject.addProperty("videourl",detail.getVideoUrl());
        jsonObject.addProperty("videoid",detail.getVideoId());
        jsonObject.addProperty("detectresult",detail.getDetectResult());
        jsonObject.addProperty("uploadtime",detail.getUploadTime());
        return jsonObject.toString();
    }
}
