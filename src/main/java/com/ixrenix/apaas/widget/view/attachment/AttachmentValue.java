/*
 * Holds one attachment's metadata read from a JSON object, with every field kept as the raw string
 * from JsonUtil.getJsonStr. The JSON keys are all lower case, so filePath comes from "filepath".
 * FormAttachmentListView parses fileSize as bytes and date as epoch milliseconds, and uses url and
 * filename to find and rename the stored file.
 */
package com.ixrenix.apaas.widget.view.attachment;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.util.JsonUtil;

import java.io.Serializable;

public class AttachmentValue  implements Serializable {
    public String url;
    public String filename ;
    public String type ;
    public String date ;
    public String filePath ;
    public String fileLength ;
    public String chunkSize ;
    public String fileSize ;
    public String storage;


    public AttachmentValue(JsonObject json){
        this.url = JsonUtil.getJsonStr(json, "url");
        this.filename = JsonUtil.getJsonStr(json, "filename");
        this.type = JsonUtil.getJsonStr(json, "type");
        this.date = JsonUtil.getJsonStr(json, "date");
        this.filePath = JsonUtil.getJsonStr(json, "filepath");
        this.fileLength = JsonUtil.getJsonStr(json, "filelength");
        this.chunkSize = JsonUtil.getJsonStr(json, "chunksize");
        this.fileSize = JsonUtil.getJsonStr(json, "filesize");
        this.storage = JsonUtil.getJsonStr(json, "storage", "storage");
    }

}
