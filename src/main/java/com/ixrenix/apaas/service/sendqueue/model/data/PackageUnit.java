/*
 * Data holder for a packaged submission: an image array, a body array and a title. Gson turns it
 * into JSON so a queued item can be stored and rebuilt later. Units are made by the constructor,
 * by the static create, or by a Builder whose title defaults to an empty string.
 */
package com.ixrenix.apaas.service.sendqueue.model.data;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * @类描述：
 * 打包提交的数据类
 */

public class PackageUnit {
    private JsonArray contentImages;


    private JsonArray concreteContent;
    private String title;


    public PackageUnit(JsonArray contentImages, JsonArray concreteContent, String title) {
        this.contentImages = contentImages;
        this.concreteContent = concreteContent;
        this.title=title;
    }

    public JsonObject toJsonObject(){
        // Gson serialises the three fields by name, which is the shape the queue model parses back
        // when restoring.
        return new Gson().toJsonTree(this).getAsJsonObject();
    }

    public PackageUnit create(String json){
        // Instance method that ignores the receiver and returns a new unit parsed from json.
        return new Gson().fromJson(json,PackageUnit.class);
    }

    /**
     *
     * @return  获取构造器
     */
    public static Builder builder(){
        return new Builder();
    }

    public JsonArray getContentImages() {
        return contentImages;
    }

    public JsonArray getConcreteContent() {
        return concreteContent;
    }
    public String getTitle() {
        return title;
    }



    public static PackageUnit create(JsonArray images, JsonArray body, String title){
        return new PackageUnit(images,body,title);
    }
    /**
     * 构造器
     * */
    public static class Builder{
        JsonArray images;
        /**
         * The default of "" gives built units a non-null title unless setTitle(null) is called.
         */
        String title  = "";
        JsonArray content;
        /**
         * Package-private constructor, so code outside this package starts from builder().
         */
        Builder(){

        }
        public Builder addContent(JsonArray value){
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


        public PackageUnit build(){
            // Images and content that were never added stay null; the sender treats null images as
            // having none.
            return create(images,content,this.title);
        }

    }
}
