/*
 * Holds a rich text editor's state: the body, images and variable source map that Gson binds from
 * JSON, plus screenshot and image URIs and two timestamps set only through setters. The lookup
 * methods walk varSourceMapList to turn an object label and a field label into an object name and
 * field name, returning the first match or null when nothing matches.
 */
package com.ixrenix.apaas.widget.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixrenix.apaas.photolib.core.ImageUri;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditorVMData {

    /**
     * Bound from the JSON key "varsourcemap"; each entry describes one object and its fields.
     */
    @Expose
    @SerializedName("varsourcemap")
    private List<VarSourceMap> varSourceMapList;

    @Expose
    private List<Image> images;

    @Expose
    private String body;

    private String varsource;

    private ImageUri screenShotUri;

    /**
     * Starts empty, but setImageUris can replace it with null.
     */
    private List<WebviewImageUri> imageUris = new ArrayList<>();

    private String lastGenScreenShotTime;

    private String lastDataUpdateTime;

    public String getBody() {
        return body;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Matches objlabel against each entry's objtype, not its objlabel, then fieldlabel against
     * field.label, returning a new Custom for the first hit. objlabel must be non-null whenever
     * the list is non-empty, and fieldlabel whenever a matching entry has fields, since equals is
     * called on them.
     */
    public Custom getCustom(String objlabel, String fieldlabel) {

        if (varSourceMapList != null && varSourceMapList.size() > 0) {
            for (VarSourceMap obj : varSourceMapList) {
                if (objlabel.equals(obj.objtype)) {
                    if (obj.fields != null && obj.fields.size() > 0) {
                        for (Field field : obj.fields) {

                            if (fieldlabel.equals(field.label)) {
                                Custom custom = new Custom();
                                custom.objname = obj.objname;
                                custom.fieldname = field.name;
                                return custom;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getCustom but compares against each entry's objlabel; a null objlabel returns
     * null at once, while fieldlabel must still be non-null once a matching entry with fields is
     * reached.
     */
    public Custom getCustomArray(String objlabel, String fieldlabel) {
        if (objlabel == null) {
            return null;
        }

        if (varSourceMapList != null && varSourceMapList.size() > 0) {
            for (VarSourceMap obj : varSourceMapList) {
                if (objlabel.equals(obj.objlabel)) {
                    if (obj.fields != null && obj.fields.size() > 0) {
                        for (Field field : obj.fields) {

                            if (fieldlabel.equals(field.label)) {
                                Custom custom = new Custom();
                                custom.objname = obj.objname;
                                custom.fieldname = field.name;
                                return custom;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose objlabel matches; objlabel must be non-null when the list is
     * non-empty.
     */
    public VarSourceMap getSourcMapByObjLabel(String objlabel) {
        if (varSourceMapList != null && varSourceMapList.size() > 0) {
            for (VarSourceMap obj : varSourceMapList) {
                if (objlabel.equals(obj.objlabel)) {
                    return obj;
                }
            }
        }
        return null;
    }

    public void setVarsource(String source) {
        this.varsource = source;
    }

    public String getVarsource() {
        // Never returns null.
        return TextUtils.isEmpty(varsource) ? "" : varsource;
    }

    public void setScreenShotUri(ImageUri screenShotUri) {
        this.screenShotUri = screenShotUri;
    }

    public ImageUri getScreenShotUri() {
        return screenShotUri;
    }

    public void setImageUris(List<WebviewImageUri> imageUris) {
        this.imageUris = imageUris;
    }

    public List<WebviewImageUri> getImageUris() {
        return imageUris;
    }

    public void setLastGenScreenShotTime(String lastGenScreenShotTime) {
        this.lastGenScreenShotTime = lastGenScreenShotTime;
    }

    public String getLastGenScreenShotTime() {
        return lastGenScreenShotTime;
    }

    public void setLastDataUpdateTime(String lastDataUpdateTime) {
        this.lastDataUpdateTime = lastDataUpdateTime;
    }

    public String getLastDataUpdateTime() {
        return lastDataUpdateTime;
    }

    /**
     * Image entry bound from the "images" JSON array.
     */
    public class Image {
        public String src;

        public String alt;

        public String ref;

        public String pixel;
    }

    /**
     * Lookup result: the matched entry's objname and the matched field's name.
     */
    public class Custom {
        public String objname;
        public String fieldname;
    }


    /**
     * objtype is matched by getCustom, objlabel by getCustomArray and getSourcMapByObjLabel.
     */
    public class VarSourceMap {

        public String objname;

        public List<Field> fields;

        public String objtype;

        public String objlabel;

    }

    /**
     * label is what the lookups match; name is what they return as fieldname.
     */
    public class Field {
        public String label;

        public String type;

        public String name;
    }
}
