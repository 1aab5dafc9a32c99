/*
 * Holds a rich-text editor's useage and viewwidth values, read as raw strings from the keys of the
 * same names with no defaults.
 */
package com.ixrenix.apaas.vm.model.widget;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;

public class FormRichTextEditorBean extends ControlBean {

    public String useage;
    public String viewwidth;

    public FormRichTextEditorBean(JsonObject object) {
        super(object);
        useage = getJsonStr(object, "useage");
        viewwidth = getJsonStr(object, "viewwidth");
    }
}
