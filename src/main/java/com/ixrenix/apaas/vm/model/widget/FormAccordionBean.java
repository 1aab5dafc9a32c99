/*
 * Builds an accordion control's model from JSON: the constructor reads the optional "rows" object
 * into a header container and a content container through createViewBean, passing itself as
 * parent, and then reads "spread". Lookups by code or name search the content container first and
 * fall back to the header, so a match in content wins. overrideReadonly pushes a "1" or "0"
 * readonly flag onto the direct children of both containers. Any exception during parsing is
 * caught, so a bean may be left with null containers.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ViewBean;

public class FormAccordionBean extends FormArrayControlBean {
    public String spread;   // 是否默认展开

    /**
     * 折叠面板头部容器
     */
    public ViewBean headerBean;

    /**
     * 折叠面板内容容器
     */
    public ViewBean contentBean;

    public FormAccordionBean(JsonObject json) {
        super(json);
        try {
            if (json.has("rows")) {
                JsonObject rows = json.getAsJsonObject("rows");
                if (rows == null) {
                    // Returning here also skips reading "spread", which then stays null.
                    return;
                }
                if (rows.has("headview")) {
                    headerBean = this.createViewBean(rows.get("headview").getAsJsonObject(), this);
                }
                if (rows.has("contentview")) {
                    contentBean = this.createViewBean(rows.get("contentview").getAsJsonObject(), this);
                }
            }
            // "spread" is read only after both containers are built, so an exception in either
            // createViewBean call leaves it unset.
            spread = getJsonStr(json, "spread");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public ViewBean findModelWithCode(String code) {
        // Content is searched before the header, so a code present in both resolves to the content
        // model.
        ViewBean model = null;
        if (contentBean != null) {
            model = contentBean.findModelWithCode(code);
        }
        if (model == null && headerBean != null) {
            model = headerBean.findModelWithCode(code);
        }
        return model;
    }

    @Override
    public ViewBean findModelWithName(String id) {
        ViewBean model = null;
        if (contentBean != null) {
            model = contentBean.findModelWithName(id);
        }
        if (model == null && headerBean != null) {
            model = headerBean.findModelWithName(id);
        }
        return model;
    }

    /**
     * Only the direct entries of each container's subViewModels get the flag; true maps to "1" and
     * false to "0".
     */
    public void overrideReadonly(boolean readonly) {
        if (contentBean != null) {
            for (ViewBean model : contentBean.subViewModels) {
                model.setReadonly(readonly ? "1" : "0");
            }
        }
        if (headerBean != null) {
            for (ViewBean model : headerBean.subViewModels) {
                model.setReadonly(readonly ? "1" : "0");
            }
        }
    }
}
