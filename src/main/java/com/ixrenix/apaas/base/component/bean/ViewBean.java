/*
 * Turns a JSON node into a tree of view beans: the constructor reads layout and attribute strings,
 * then builds each element of "content" as a child through createBean, which picks the concrete
 * bean class by looking up the child's "type" in WidgetRegister and calling its JsonObject
 * constructor reflectively. After each child is built, empty mode and readonly values are filled
 * from the parent, and the setters push those values further down. The descendant list is
 * flattened lazily and cached, and name and code lookups search that cached list.
 */
package com.ixrenix.apaas.base.component.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.service.WidgetRegister;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ViewBean extends BaseBean {
    /**
     * Filled in content order by the constructor, skipping children that come back null; the list
     * is public, but the flattened cache does not see changes made after its first use.
     */
    public List<ViewBean> subViewModels = new ArrayList<ViewBean>();

    /**
     * These layout strings stay null when the key is absent or JSON null; only flex has a default.
     */
    private String flex, flexGrow, flexShrink, flexBasis;

    private String width, height, maxWidth, maxHeight, minWidth, minHeight;

    private String margin, marginLeft, marginRight, marginTop, marginBottom, marginVertical, marginHorizontal;

    private String padding, paddingLeft, paddingRight, paddingTop, paddingBottom, paddingVertical, paddingHorizontal;

    /**
     * Every field here read with a "" default is never null; value, placeholder and
     * cacheRequestable stay null when absent.
     */
    private String title, name, type, value, mode, hidden, readonly, required, bgColor, backgroundColor, placeholder, cacheRequestable;
    /**
     * Keeps the readonly value parsed from JSON, untouched by the inheritance that can later
     * overwrite readonly.
     */
    private final String rawReadonly;
    private String alignitems;
    private String alignself;

    public ViewBean(JsonObject params) {
        super(params);
        // BaseBean yields "" for a missing or non-primitive "code", so every bean built here ends
        // up with a non-empty code.
        if (TextUtils.isEmpty(getCode())){
            setCode(UUID.randomUUID().toString());
        }

        // With def "0", an absent, null or empty "flex" all become "0"; a value such as "1" is
        // kept.
        flex = getJsonStr(params, "flex", "0");
        flexGrow = getJsonStr(params, "flexgrow");
        flexShrink = getJsonStr(params, "flexshrink");
        flexBasis = getJsonStr(params, "flexbasis");
        width = getJsonStr(params, "width");
        height = getJsonStr(params, "height");
        maxWidth = getJsonStr(params, "maxwidth");
        maxHeight = getJsonStr(params, "maxheight");
        minWidth = getJsonStr(params, "minwidth");
        minHeight = getJsonStr(params, "minheight");
        margin = getJsonStr(params, "margin");
        marginLeft = getJsonStr(params, "marginleft");
        marginRight = getJsonStr(params, "marginright");
        marginTop = getJsonStr(params, "margintop");
        marginBottom = getJsonStr(params, "marginbottom");
        marginVertical = getJsonStr(params, "marginvertical");
        marginHorizontal = getJsonStr(params, "marginhorizontal");
        padding = getJsonStr(params, "padding");
        paddingLeft = getJsonStr(params, "paddingleft");
        paddingRight = getJsonStr(params, "paddingright");
        paddingTop = getJsonStr(params, "paddingtop");
        paddingBottom = getJsonStr(params, "paddingbottom");
        paddingVertical = getJsonStr(params, "paddingvertical");
        paddingHorizontal = getJsonStr(params, "paddinghorizontal");

        title = getJsonStr(params, "title", "");
        name = getJsonStr(params, "name", "");
        type = getJsonStr(params, "type", "");
        value = getJsonStr(params, "value");
        mode = getJsonStr(params, "mode", "");
        hidden = getJsonStr(params, "hidden", "");
        readonly = getJsonStr(params, "readonly", "");
        rawReadonly = getJsonStr(params, "readonly", "");
        required = getJsonStr(params, "required", "");
        bgColor = getJsonStr(params, "bgcolor", "");
        backgroundColor = getJsonStr(params, "backgroundcolor", "");
        placeholder = getJsonStr(params, "placeholder");
        cacheRequestable = getJsonStr(params, "cacherequestable");

        alignitems = getJsonStr(params, "alignitems");
        alignself = getJsonStr(params, "alignself");

        // Any failure below (content not an array, an element not an object, a child throwing) is
        // printed and swallowed; children added before it stay, later elements are dropped.
        try {

            JsonArray contentArray;

            if (params.has("content")) {
                contentArray = params.get("content").getAsJsonArray();
            } else {
                contentArray = null;
            }

            if (contentArray != null && contentArray.size() > 0) {
                for (JsonElement jsonObject : contentArray) {
                    // The fields above must already be read here, because implicitExtendsProperty
                    // reads this bean's mode and readonly while each child is built.
                    ViewBean subModel = createViewBean(jsonObject.getAsJsonObject(), this);
                    if (subModel == null) {
                        continue;
                    }
                    subViewModels.add(subModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the constructor with this bean as parent, so a subclass override runs before the
     * subclass's own constructor body and field initializers.
     */
    public ViewBean createViewBean(JsonObject object, ViewBean parentModel) throws Exception {
        return createBean(object, parentModel);
    }

    /**
     * Returns null for a null object, an empty type or an unregistered type; reflection and
     * constructor failures are printed and rethrown.
     */
    public static ViewBean createBean(JsonObject object, ViewBean parentModel) throws Exception {
        if (object == null) {
            return null;
        }

        try {
            String typeName = getJsonString(object, "type");
            if (TextUtils.isEmpty(typeName)) {
                Log.e("ViewBean", "ViewBean解析失败，type为空");
                return null;
            }

            // A null class name means the type is unregistered; the child is skipped without
            // logging.
            String modelClass = WidgetRegister.INSTANCE.getModelClass(typeName);
            if (modelClass == null) {
                return null;
            }
            Class aClass = Class.forName(modelClass);
            // The target class needs a constructor taking only a JsonObject; otherwise
            // getDeclaredConstructor throws and the exception is rethrown below.
            Constructor declaredConstructor = aClass.getDeclaredConstructor(JsonObject.class);
            // 允许调用private构造方法
            declaredConstructor.setAccessible(true);

            //参数为JsonObject
            ViewBean viewBean = (ViewBean) declaredConstructor.newInstance(object);
            // Runs after the child's constructor, so the child's own children already exist and
            // the setters push inherited values down into them.
            if (parentModel != null) {
                // 隐式的扩展部分内部控件的属性
                implicitExtendsProperty(viewBean, parentModel);
            }

            return viewBean;
        } catch (Exception e) {
            e.printStackTrace();
            // When called from a ViewBean constructor, the rethrown exception lands in its catch
            // block and ends that bean's content loop.
            throw e;
        }
    }

    // 静默实现
    public static ViewBean createBeanNoException(JsonObject object, ViewBean parentModel) {
        // Any failure from createBean becomes a null result after printing.
        try {
            return createBean(object, parentModel);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 子控件未设置的属性继承父控件的属性
    private static void implicitExtendsProperty(ViewBean subModel, ViewBean parentModel) {

        if (parentModel == null || subModel == null) {
            return;
        }

        // A child with its own non-empty mode keeps it; for example, an empty child mode under a
        // parent with mode "x" becomes "x", and so do the child's own empty-mode descendants.
        if (TextUtils.isEmpty(subModel.mode) && !TextUtils.isEmpty(parentModel.mode)) {
            subModel.setMode(parentModel.mode);
        }
        if (TextUtils.isEmpty(subModel.readonly) && !TextUtils.isEmpty(parentModel.readonly)) {
            subModel.setReadonly(parentModel.readonly);
        }
    }

    // DFS 递归获取所有的subViewModels
    private List<ViewBean> recursionSubViewModels(ViewBean controlModelPar) {
        // Lists direct children first, then appends each child's flattened subtree; children A and
        // B, with A1 under A and B1 under B, give A, B, A1, B1. The starting bean itself is not
        // included.
        List<ViewBean> allSubModels = new ArrayList<>(controlModelPar.subViewModels);
        for (ViewBean subModel : controlModelPar.subViewModels) {
            if (subModel.subViewModels.size() == 0) {
                continue;
            }
            allSubModels.addAll(recursionSubViewModels(subModel));
        }
        return allSubModels;
    }

    private List<ViewBean> spreadAllSubModels;

    /**
     * Built on first call and reused afterwards, even if the tree has changed since.
     */
    public List<ViewBean> getSpreadAllSubModels() {
        if (spreadAllSubModels == null) {
            spreadAllSubModels = recursionSubViewModels(this);
        }
        return spreadAllSubModels;
    }

    /**
     * Searches only descendants, never this bean, and returns the first match in
     * getSpreadAllSubModels order; a null or empty name gives null.
     */
    public ViewBean findModelWithName(String ctrlName) {
        if (TextUtils.isEmpty(ctrlName)) {
            return null;
        }

        for (ViewBean viewModel : getSpreadAllSubModels()) {
            if (!TextUtils.isEmpty(viewModel.getName())) {
                if (viewModel.getName().equals(ctrlName)) {
                    return viewModel;
                }
            }
        }

        return null;
    }

    /**
     * Same search as findModelWithName, keyed on code.
     */
    public ViewBean findModelWithCode(String ctrlCode) {
        if (TextUtils.isEmpty(ctrlCode)) {
            return null;
        }

        for (ViewBean viewModel : getSpreadAllSubModels()) {
            if (!TextUtils.isEmpty(viewModel.getCode())) {
                if (viewModel.getCode().equals(ctrlCode)) {
                    return viewModel;
                }
            }
        }

        return null;
    }

    public String getFlex() {
        return flex;
    }

    public void setFlex(String flex) {
        this.flex = flex;
    }

    public String getFlexGrow() {
        return flexGrow;
    }

    public String getFlexShrink() {
        return flexShrink;
    }

    public String getFlexBasis() {
        return flexBasis;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getMaxWidth() {
        return maxWidth;
    }

    public String getMaxHeight() {
        return maxHeight;
    }

    public String getMinWidth() {
        return minWidth;
    }

    public String getMinHeight() {
        return minHeight;
    }

    public String getMargin() {
        return margin;
    }

    public String getMarginLeft() {
        return marginLeft;
    }

    public String getMarginRight() {
        return marginRight;
    }

    public String getMarginTop() {
        return marginTop;
    }

    public String getMarginBottom() {
        return marginBottom;
    }

    public String getMarginVertical() {
        return marginVertical;
    }

    public String getMarginHorizontal() {
        return marginHorizontal;
    }

    public String getPadding() {
        return padding;
    }

    public String getPaddingLeft() {
        return paddingLeft;
    }

    public String getPaddingRight() {
        return paddingRight;
    }

    public String getPaddingTop() {
        return paddingTop;
    }

    public String getPaddingBottom() {
        return paddingBottom;
    }

    public String getPaddingVertical() {
        return paddingVertical;
    }

    public String getPaddingHorizontal() {
        return paddingHorizontal;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;

        if (subViewModels.size() == 0) {
            return;
        }

        // 设置系列子模式
        for (ViewBean subModel : subViewModels) {
            if (!TextUtils.isEmpty(subModel.mode)) {
                continue;
            }

            subModel.setMode(mode);
        }
    }

    public String getHidden() {
        return hidden;
    }

    public String getReadonly() {
        return readonly;
    }

    public void setReadonly(String readonly) {
        this.readonly = readonly;
        for (ViewBean subModel : subViewModels) {
            // An empty new value is not pushed to children, and a child with its own readonly
            // blocks propagation into its subtree.
            if (!TextUtils.isEmpty(subModel.readonly) || TextUtils.isEmpty(this.readonly)) {
                continue;
            }

            subModel.setReadonly(this.readonly);
        }
    }

    public String getRawReadonly() {
        return rawReadonly;
    }

    public String getRequired() {
        return required;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getCacheRequestable() {
        return cacheRequestable;
    }

    /**
     * Because bgColor defaults to "", an absent "bgcolor" with "backgroundcolor" set to "#fff"
     * returns "#fff".
     */
    public String getActualBackGroundColor() {
        return TextUtils.isEmpty(bgColor) ? backgroundColor : bgColor;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlignself() {
        return alignself;
    }

    public String getAlignitems() {
        return alignitems;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
