/*
 * Models a repeating fragment editor, with a template sub-layout, add/delete/clean settings and
 * record count limits. The constructor reads the settings and builds a FragmentModel from the
 * "fragment" object, or from "item" when "fragment" is missing. It then turns that same object
 * into contentBean after forcing its type to "layout" and its mode to getMode(). Because getMode
 * reads fragmentModel, fragmentModel must be built before contentBean. Lookups by code or name,
 * event lookup and readonly changes delegate to contentBean.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.utils.SafeParser;

public class FormFragmentEditorBean extends FormArrayControlBean {

    public String addTitle; /* 新增按钮文本 */
    public String deletable;
    public String initNumber = "1";
    public String cleanable = "0";
    public String addMode = "auto";
    public String deleteMode = "auto";
    public String cleanMode = "auto";
    /**
     * Defaults to 20, and a configured value of 0 is turned into Integer.MAX_VALUE below.
     */
    public int upperLimit = 20;
    public int lowerLimit = 0;

    /**
     * Holds the settings read from the fragment or item object, and backs getMode, getTitleKey and
     * the deletable fallback.
     */
    private FragmentModel fragmentModel;
    public ViewBean contentBean;

    public FormFragmentEditorBean(JsonObject json) {
        super(json);
        /* 初始记录条数 */
        this.initNumber = json.has("initnumber") ? getJsonStr(json, "initnumber") : "1";
        /* 是否支持清空已有数据 */
        this.cleanable = json.has("cleanable") ? getJsonStr(json, "cleanable") : "0";
        /* 添加按钮标题文案 */
        this.addTitle = getJsonStr(json, "addtitle", "");
        /* 新增按钮显示模式 */
        this.addMode = getJsonStr(json, "addmode", "auto");
        /* 删除按钮显示模式 */
        this.deleteMode = getJsonStr(json, "deletemode", "auto");
        /* 清空按钮显示模式 */
        this.cleanMode = getJsonStr(json, "cleanmode", "auto");
        /* 可新增数量上限 */
        this.upperLimit = SafeParser.safeToInt(getJsonStr(json, "upperlimit"), 20);
        /* 可新增数量下限 */
        this.lowerLimit = SafeParser.safeToInt(getJsonStr(json, "lowerlimit"));

        // A limit of 0 means unlimited: for example, "upperlimit":"0" becomes Integer.MAX_VALUE.
        if (this.upperLimit == 0) {
            this.upperLimit = Integer.MAX_VALUE;
        }

        // Must run before the deletable fallback and before getMode is used for the content
        // layout.
        fragmentModel = new FragmentModel(json);

        this.deletable = getJsonStr(json, "deletable");
        // Precedence is the bean's own "deletable", then the fragment's, then "1". For example, if
        // the top level has none and the fragment has "0", the result is "0"; if neither has one,
        // it is "1".
        if (TextUtils.isEmpty(this.deletable)) {
            this.deletable = !TextUtils.isEmpty(fragmentModel.deletable) ? fragmentModel.deletable : "1";
        }

        try {
            JsonElement jsonElement = null;
            if (json.has("fragment")) {
                jsonElement = json.get("fragment");
            } else if (json.has("item")) {
                jsonElement = json.get("item");
            }

            if (jsonElement != null) {
                JsonObject item = jsonElement.getAsJsonObject();
                // getAsJsonObject returns the same instance, so these properties are written into
                // the caller's JSON before createViewBean reads them.
                item.addProperty("type", "layout");
                // Takes the fragment's mode, or "plain" when the fragment has none.
                item.addProperty("mode", getMode());
                contentBean = this.createViewBean(item, this);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Only the direct children of contentBean get the flag; true maps to "1" and false to "0".
     */
    public void overrideReadonly(boolean readonly) {
        if (contentBean != null) {
            for (ViewBean model : contentBean.subViewModels) {
                model.setReadonly(readonly ? "1" : "0");
            }
        }
    }

    @Override
    public String getMode() {
        // Returns "plain" whenever fragmentModel is not yet set.
        return fragmentModel != null ? fragmentModel.getMode() : "plain";
    }

    /**
     * 获取列表的标题字段
     * @return 标题key
     */
    public String getTitleKey() {
        // Returns "" when there is no fragment model or no "titlekey".
        return fragmentModel != null ? fragmentModel.titleKey : "";
    }

    /**
     * 是否可删除
     * @return true 可删除  false 不可删除
     */
    public boolean deletable() {
        // Only the exact string "1" counts as deletable.
        return "1".equals(deletable);
    }

    /**
     * Searches the bean's own events first, then contentBean's events when it is a ControlBean.
     * The first trigger match wins, and null means no match.
     */
    @Override
    public EventTriggerBean getEventWithTrigger(String trigger) {
        /* 先查自己 */
        for (EventTriggerBean event : this.eventList) {
            if (event.getTrigger().equals(trigger)) {
                return event;
            }
        }
        /* 再查子 */
        if (!(this.contentBean instanceof ControlBean) ){
            return null;
        }
        ControlBean subBean = (ControlBean)this.contentBean;
        for (EventTriggerBean event : subBean.eventList) {
            if (event.getTrigger().equals(trigger)) {
                return event;
            }
        }
        return null;
    }

    @Override
    public void setReadonly(String readonly) {
        // The bean's own flag is set first and then copied to each direct child of contentBean.
        super.setReadonly(readonly);
        this.overrideReadonly("1".equals(readonly));
    }

    @Override
    public ViewBean findModelWithCode(String code) {
        return contentBean != null ? contentBean.findModelWithCode(code) : null;
    }

    @Override
    public ViewBean findModelWithName(String id) {
        return contentBean != null ? contentBean.findModelWithName(id) : null;
    }

    /**
     * Reads from the same "fragment" or "item" element the constructor uses. mode, primaryKey and
     * titleKey stay "" when their keys are absent.
     */
    private class FragmentModel {
        String mode = "";
        String primaryKey = "";
        String titleKey = "";
        String deletable = null;

        FragmentModel(JsonObject json) {
            JsonElement jsonElement = null;
            if (json.has("fragment")) {
                jsonElement = json.get("fragment");
            } else if (json.has("item")) {
                jsonElement = json.get("item");
            }

            if (jsonElement == null) {
                return;
            }

            JsonObject item = jsonElement.getAsJsonObject();
            if (item != null) {
                this.mode = item.has("mode") ? getJsonStr(item, "mode") : "";
                this.primaryKey = item.has("primarykey") ? getJsonStr(item, "primarykey") : "";
                this.titleKey = item.has("titlekey") ? getJsonStr(item, "titlekey") : "";
                this.deletable = getJsonStr(item, "deletable");
            }
        }

        public String getMode() {
            // An empty mode falls back to "plain".
            if (mode.length() > 0) {
                return mode;
            } else {
                return "plain";
            }
        }
    }
}
