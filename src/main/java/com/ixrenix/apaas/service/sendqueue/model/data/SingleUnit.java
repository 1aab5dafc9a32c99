/*
 * Data holder for one business submission: model and logic codes, a JSON body, optional images, a
 * title and trace parameters. Gson turns it into JSON for queue storage and parses it back when
 * the item is restored. The Builder takes the two codes up front, fills the rest through chained
 * setters, and build hands everything to create.
 */
package com.ixrenix.apaas.service.sendqueue.model.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * @类描述：
 * 单条提交的数据类
 */

public class SingleUnit {
    /**
     * Gson reads and writes these fields by name, so renaming one changes the stored JSON shape,
     * and items already stored would restore without that value.
     */
    String headerModelCode;
    String headerLogicCode;
    JsonObject concreteContent;
    JsonArray contentImages;

    String title;
    /**
     * A raw Map; after a Gson round trip its JSON numbers come back as Double and nested objects
     * come back as maps.
     */
    Map traceParam;
    public SingleUnit(String headerModelCode,String headerLogicCode,JsonArray contentImages, JsonObject concreteContent,String title,Map traceParam) {
        this.headerModelCode = headerModelCode;
        this.headerLogicCode = headerLogicCode;
        this.concreteContent = concreteContent;
        this.contentImages = contentImages;
        this.title=title;
        this.traceParam = traceParam;
    }
    /**
     *
     * @return  将其转化为jsonObj
     */
    public JsonObject toJsonObject(){
        // Serialises all six fields, including the trace map, into one JSON object.
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public SingleUnit createFromJson(String json){
        // Instance method that ignores the receiver and returns a new unit parsed from json.
        return new Gson().fromJson(json,SingleUnit.class);
    }

    /**
     *
     * @return  获取构造器
     */
    public static Builder builder(String modelCode,String logicCode){
        // The model and logic codes are required when starting a builder, and the other fields are
        // optional.
        return new Builder(modelCode,logicCode);
    }

    public JsonArray getContentImages() {
        return contentImages;
    }

    public JsonObject getConcreteContent() {
        return concreteContent;
    }

    public String getHeaderModelCode() {
        return headerModelCode;
    }
    public String getTitle() {
        return title;
    }

    public String getHeaderLogicCode() {
        return headerLogicCode;
    }

    public Map getTraceParam() {
        return traceParam;
    }

    public static SingleUnit create(String modelCode, String logicCode, JsonArray images, JsonObject body, String title, Map traceParam) {
        return new SingleUnit(modelCode,logicCode,images,body,title,traceParam);
    }

    /**
     * 构造器
     * */
    public static class Builder{

        /**
         * The default of "" gives a non-null title unless one is set explicitly.
         */
        String title  = "";
        Map traceParam;
        JsonArray images;
        JsonObject content;
        String modelCode;
        String logicCode;
        /**
         * Package-private constructor, so outside callers must go through SingleUnit.builder.
         */
        Builder(String modelCode,String logicCode){
            this.modelCode=modelCode;
            this.logicCode=logicCode;
        }
        public Builder addContent(JsonObject value){
            this.content = value;
            return this;
        }
        public Builder addImages(JsonArray images){
            this.images = images;
            return this;
        }
        public Builder setTitle(String title){
            this.title=title;
            return this;
        }
        public Builder setTrace(Map traceParam){
            this.traceParam=traceParam;
            return this;
        }

        public SingleUnit build(){
            // Any field not set through the builder is passed to create as null.
            return create(modelCode,logicCode,images,content,this.title,traceParam);
        }

    }
}
