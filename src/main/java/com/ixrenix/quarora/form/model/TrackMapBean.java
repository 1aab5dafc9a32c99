/*
 * Holds a track map's templates, each a TemplateData filled from one element of the template JSON
 * array, and looks up control codes through them. getCtrlCode picks templates whose data key
 * matches and finds their point of the given type with getPoint. It then searches that point's
 * content layout for a control by name.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.quarora.track.bean.TemplateData;

import java.util.ArrayList;
import java.util.List;

public class TrackMapBean extends ControlBean {
    /**
     * Null when the JSON has no template key; otherwise holds the templates in array order.
     */
    public TemplateData[] template;

    public TrackMapBean(JsonObject json) {
        super(json);
        if(json.has("template")){
            List<TemplateData> templateList = new ArrayList<TemplateData>();
            JsonArray templateArr = json.get("template").getAsJsonArray();
            for(int temp_i = 0 ; temp_i < templateArr.size(); temp_i++){
                TemplateData templateData = new TemplateData();
                templateData.setValuesByJson(templateArr.get(temp_i).getAsJsonObject(), this);
                templateList.add(templateData);
            }
            template = templateList.toArray(new TemplateData[]{});
        }
    }

    /**
     * 根据数据key、点位类型和控件名称得到控件code
     */
    public String getCtrlCode(String datakey, String type, String ctrlName){
        // Returns null when there are no templates or no data key. A matching template without a
        // point of the requested type is skipped. Once a point is found the answer is final: the
        // named control's code, or null if that layout has no such control, and later templates
        // are not tried.
        if(template == null || template.length == 0 || datakey == null) return null;
        for(TemplateData data : template) {
            if(!datakey.equals(data.getDatakey())) continue;
            TemplateData.Point point = getPoint(data.getPoints(), type);
            if(point == null) continue;
            ViewBean bean = point.getContentlayout().findModelWithName(ctrlName);
            if(bean == null) return null;
            return bean.getCode();
        }
        return null;
    }

    /**
     * Returns the first point whose type equals the given type, or null for a null or empty array
     * or a null type.
     */
    private TemplateData.Point getPoint(TemplateData.Point[] points, String type){
        if(points == null || points.length == 0 || type == null) return null;
        for(int i = 0; i < points.length; i++){
            TemplateData.Point point = points[i];
            if(type.equals(point.getType())) return point;
        }
        return null;
    }

}
