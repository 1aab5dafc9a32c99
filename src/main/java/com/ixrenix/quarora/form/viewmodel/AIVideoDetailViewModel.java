/*
 * Holds one video detail record for a form control. updateValue parses a JSON object into it,
 * refreshView passes it to an AIVideoDetailView, and fetchValue writes it back under the same five
 * keys, so a value read out can be fed back in. The component name of a property is ignored in
 * both directions.
 */
package com.ixrenix.quarora.form.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol;
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol;
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel;
import com.ixrenix.quarora.aiphoto.AIVideoDetailView;
import com.ixrenix.quarora.form.model.AIVideoModel;

import org.json.JSONObject;

public class AIVideoDetailViewModel extends FormControlViewModel implements SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol {
    /**
     * Created lazily by parseJsonPhotos. initView passes whatever it holds at that moment, which
     * is null if no value has arrived yet.
     */
    private AIVideoModel detail;

    @Override
    public void setModel(ControlBean model) {
        super.setModel(model);
    }

    @Override
    protected FormViewBehavior initView(Context context) {
        return new AIVideoDetailView(context,detail);
    }
    @Override
    public void updateValue(Object o, SetterPropertyMixture property) {
        String component = "";
        String json = null;
        if (property != null)
            component = property.getComponent();

        if (o != null)
            json = o.toString();

        updateView(component, json);
    }

    /**
     * Every update goes to the single video record, whatever its component.
     */
    private void updateView(String name, String value) {
        parseJsonPhotos(value);
        refreshView();
    }

    private void parseJsonPhotos(String json) {
        if(detail==null)
            detail = new AIVideoModel();
        // An empty or null value leaves the record as it was, although the record is still
        // created.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // getString throws on a missing key, and the fields are set in order. So with no
            // "detectresult" key, the URL and id are updated while the result, thumbnail and
            // upload time keep their old values.
            JSONObject object = new JSONObject(json);
            detail.setVideoUrl(object.getString("videourl"));
            detail.setVideoId(object.getString("videoid"));
            detail.setDetectResult(object.getString("detectresult"));
            detail.setVideoThumb(object.getString("videothumb"));
            detail.setUploadTime(object.getString("uploadtime"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshView() {
        if (behavior == null) return;
        behavior.refresh(new FormViewData<>(detail));
    }
    @Override
    public void setCheckResult(boolean result, String tips) {
        if (behavior == null) return;
        behavior.refreshViewAfterValidate(result, tips);
    }


    @Override
    public String fetchValue(GetterPropertyMixture property) {
        String component = "";
        if (property != null) component = property.getComponent();
        return packUpValue(component);
    }
    private String packUpValue(String source){
        // Empty only before any value has been parsed. After that, an object with all five keys is
        // returned even if they were never filled.
        if(detail==null)
            return "";
        JsonObject object = new JsonObject();
        object.addProperty("videothumb",detail.getVideoThumb());
        object.addProperty("videourl",detail.getVideoUrl());
        object.addProperty("videoid",detail.getVideoId());
        object.addProperty("detectresult",detail.getDetectResult());
        object.addProperty("uploadtime",detail.getUploadTime());
        return object.toString();
    }
}
