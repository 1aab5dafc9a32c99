/*
 * Static helpers that forward a queued item's payload to the shared upload and business-API
 * singletons, always under the caller's task group so the caller can cancel them. Each method
 * returns true once its calls complete, and any failure surfaces as an exception from the
 * underlying call.
 */
package com.ixrenix.apaas.service.sendqueue.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.service.business.DyBizAPIRequest;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;

import java.util.Map;

/**
 * @类描述：用于发送消息
 */

public class SendHelper {
    /**
     * Uploads the image objects one by one in array order, each wrapped in an UploadFileInfo; an
     * exception from one upload stops the loop, and the uploads before it are not rolled back.
     * traceParam is accepted but not used here.
     */
    public static boolean sendImages(BizTaskRequest taskRequests, final JsonArray jsonArray, Map traceParam) throws Exception {
        int imagesCount=jsonArray.size();
        for(int k=0;k<imagesCount;k++){
            JsonObject img= jsonArray.get(k).getAsJsonObject();
            UploadFileInfo uploadFile=new UploadFileInfo(img);
            OSSStorageTaskService.INSTANCE.uploadFile(taskRequests,uploadFile);
        }
        return true;
    }

    /**
     * Runs the single-record business operation and converts its response with dataAsMap; the
     * resulting map is discarded, so only completion versus an exception matters to callers.
     */
    public static boolean sendSingleBiz(BizTaskRequest taskRequests, String modelApi, String modelCode, String logicCode, JsonObject bodyJson, Map traceParam) throws Exception {
        DyBizAPIRequest.INSTANCE.dyBizOperation(taskRequests,  modelApi,  modelCode,  logicCode,  bodyJson,traceParam).dataAsMap();
        return true;
    }

    /**
     * Sends the whole package array in one business call, unlike sendSingleBiz, which takes one
     * body with its own model and logic codes.
     */
    public static boolean sendPackageBiz(BizTaskRequest taskRequests, JsonArray jsonArray) throws Exception {
        DyBizAPIRequest.INSTANCE.dyBizAllinOperation(taskRequests,jsonArray).dataAsMap();
        return true;
    }
}
