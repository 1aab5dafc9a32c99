/*
 * Deprecated static helpers that run a business logic, found by logic code in BizLogic, either as
 * a local fly-code script or as a remote DyBizAPIRequest call after uploading the params' files.
 * execBizRequest2 picks the way from the request method's type. The local way checks the script
 * and fills the inputs on the caller's thread, then runs the script in a Dispatcher.thread block,
 * while the remote way does all its work in such a block. Results and errors reach the callback
 * through the main-thread handlers of CompletionCallbackKt, and no trace metadata is sent.
 */
package com.ixrenix.apaas.engine.bizuiengine.modelactor;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.persistence.BizLogic;
import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.InOutputModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.PropertyModel;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;
import com.ixrenix.apaas.service.business.DyBizAPIRequest;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.CompletionCallbackKt;
import com.ixrenix.apaas.utils.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这里的所有接口为 废弃代码
 */
@Deprecated
public class BusinessModelActor {

    /**
     * Any type other than 1 or 2 does nothing and the callback is never called; taskRequest and
     * formID are used only on the server path.
     */
    public static void execBizRequest2(BizTaskRequest taskRequest, String formID, String logicCode, FetchedValue params, RequestMethod method, CompletionCallback<Map<String, Object>> callback) {
        if (method.getType() == 2) { // 2 本地
            BusinessModelActor.execBizLogicLocal2(logicCode, params, callback);
        } else if (method.getType() == 1) { //1 服务器
            BusinessModelActor.execBizLogicServer2(taskRequest, formID, logicCode, params, callback);
        }
    }

    // 先完成逻辑, 后续完成异步
    private static void execBizLogicLocal2(String logicCode, FetchedValue params, CompletionCallback<Map<String, Object>> callback) {
        // Turns exceptions from the synchronous checks in execFlyCode2 into a logged failure on
        // the callback.
        try {
            execFlyCode2(logicCode, params, callback);
        } catch (Exception error) {
            ExceptionKt.printStackTraceAndLog(error);
            CompletionCallbackKt.mainThreadFailHandler(callback, error);
        }
    }

    // 本地执行 FlyCode
    private static void execFlyCode2(String logicCode, FetchedValue params, CompletionCallback<Map<String, Object>> callback) throws Exception {
        // A missing logic model and an empty script both throw "empty flycode" before anything is
        // dispatched, so execBizLogicLocal2's catch handles them.
        Map<String, Object> objSet = params.getBizData();
        BizLogicModel bizLogicModel = BizLogic.INSTANCE.getBizLogicModelByLogicCode(logicCode);
        String logicScript = "";
        if (bizLogicModel == null) {
            throw new Exception("empty flycode");
        } else {
            logicScript = bizLogicModel.getUiLogicScript();
            if (TextUtils.isEmpty(logicScript)) {
                throw new Exception("empty flycode");
            }
        }
        // Input-model entries get __metaname and blank missing properties before the script runs.
        objSet = fillInputParams(objSet, bizLogicModel);
        final Map<String, Object> finalObjSet = objSet;
        final String finalLogicScript = logicScript;
        // Only the script run leaves the caller's thread; its exceptions are logged here and sent
        // to the fail handler.
        Dispatcher.Companion.thread(() -> {
            try {
                Map<String, Object> execResult = flyCodeBizOperation2(bizLogicModel.getModelLogicName(), finalLogicScript, finalObjSet);
                CompletionCallbackKt.mainThreadSuccessHandler(callback, execResult);
            } catch (Exception error) {
                ExceptionKt.printStackTraceAndLog(error);
                CompletionCallbackKt.mainThreadFailHandler(callback, error);
            }
            return null;
        });
    }

    /**
     * 为关联模型的输入数据补上 "__metaname" 及该模型所有属性字段(缺省为空字符串)
     */
    private static Map<String, Object> fillInputParams(Map<String, Object> objSet, BizLogicModel inModel) {
        // Null map or null model returns the input as is; otherwise a new map is built in which
        // input-model entries are copies.
        if (inModel == null || objSet == null) return objSet;
        Map<String, Object> newObjSet = new HashMap<>();
        for (Map.Entry<String, Object> entry : objSet.entrySet()) {
            String metaName = entry.getKey();
            Object data = entry.getValue();
            //这里会判断这个metaname是否是关联模型
            InOutputModel inOutputModel = inModel.findInputModel(metaName);
            if (inOutputModel == null) {
                newObjSet.put(metaName, data);
            }else {
                if (data instanceof Map) {
                    Map<String, Object> objMap = new HashMap<>();
                    newObjSet.put(metaName, objMap);
                    Map<?, ?> map = (Map) data;
                    objMap.putAll((Map<String, Object>) map);
                    objMap.put("__metaname", metaName);

                    //把关联模型所有的字段均设置一遍
                    List<PropertyModel> properties = inOutputModel.getProperties();
                    for (PropertyModel propertyModel : properties) {
                        String name = propertyModel.getName();
                        if (objMap.containsKey(name)) {
                            continue;
                        }
                        objMap.put(name, "");
                    }
                } else if (data instanceof List) {
                    List<Object> childList = new ArrayList<>();
                    newObjSet.put(metaName, childList);
                    List<Object> list = (List) data;
                    for (Object obj : list) {
                        if (!(obj instanceof Map)) {
                            childList.add(obj);
                        } else {
                            Map<String, Object> objMap = new HashMap<>();
                            objMap.putAll((Map<String, Object>) obj);
                            objMap.put("__metaname", metaName);
                            childList.add(objMap);

                            List<PropertyModel> properties = inOutputModel.getProperties();
                            for (PropertyModel propertyModel : properties) {
                                String name = propertyModel.getName();
                                if (objMap.containsKey(name)) {
                                    continue;
                                }
                                objMap.put(name, "");
                            }
                        }
                    }
                }
            }
        }
        return newObjSet;
    }

    /**
     * Runs the script synchronously, turns any non-Map result, including null, into an empty map,
     * and lets exceptions from execFlyCode reach the caller.
     */
    public static Map<String, Object> flyCodeBizOperation2(String modelLogicName, String script, Map objSet) throws Exception {
        Map<String, Object> execResult;
        Object result = UIFlyCodeBizOperation.execFlyCode(modelLogicName, script, objSet);
        if (result instanceof Map) {
            execResult = (Map<String, Object>) result;
        } else {
            execResult = new HashMap<>();
        }
        return execResult;
    }

    // 本次远程执行云核心逻辑
    private static void execBizLogicServer2(BizTaskRequest taskRequest, String formID, String logicCode, final FetchedValue params, final CompletionCallback<Map<String, Object>> callback) {
        // Lookup, uploads and the request all run inside Dispatcher.thread, so a missing model is
        // reported through the fail handler.
        Dispatcher.Companion.thread(() -> {
            try {
                BizLogicModel bizLogicModel = BizLogic.INSTANCE.getBizLogicModelByLogicCode(logicCode);
                if (bizLogicModel == null) {
                    throw new Exception("没有找到对应的BizLogiModel:" + logicCode);
                }
                String modelCode = bizLogicModel.getModelCode();
                List<UploadFileInfo> fileInfo = params.getFileInfo();
                Map<String, Object> bizData = params.getBizData();
                // A null taskRequest is replaced by a new BizTaskGroup, which the uploads and the
                // request then share.
                BizTaskRequest innerTaskRequest = (taskRequest != null) ? taskRequest : new BizTaskGroup();
                for (UploadFileInfo fileItem : fileInfo) {
                    // Each file is rebuilt from storage, dateTime and filePath and uploaded in
                    // list order before the request.
                    UploadFileInfo newFile = new UploadFileInfo(fileItem.getStorage(), fileItem.getDateTime(), fileItem.getFilePath());
                    OSSStorageTaskService.INSTANCE.uploadFile(innerTaskRequest, newFile);
                }
                // Trace metadata is passed as null, and the response data, read with dataAsMap,
                // goes to the success handler.
                Map resultMap = DyBizAPIRequest.INSTANCE.dyBizOperation(innerTaskRequest, formID, modelCode, logicCode, bizData, null).dataAsMap();
                CompletionCallbackKt.mainThreadSuccessHandler(callback, resultMap);
            } catch (Exception error) {
                ExceptionKt.printStackTraceAndLog(error);
                CompletionCallbackKt.mainThreadFailHandler(callback, error);
            }
            return null;
        });
    }
}
