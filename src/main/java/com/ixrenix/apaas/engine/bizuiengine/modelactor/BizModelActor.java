/*
 * Runs a business logic, looked up by its logic code in BizLogic, in one of three ways: as a
 * fly-code script on the device, as a remote call through DyBizAPIRequest after uploading the
 * attached files, or as a task added to SendQueueService. execBizRequest2 and execBizSubmit2
 * choose the way from the method's type, and submit types 3 and 4 chain two ways, starting the
 * second only after the first succeeds. Results and errors go to the callback through the
 * main-thread handlers of CompletionCallbackKt. With a TraceParam, each way records its own span
 * and passes a child span on; with null, all tracing is skipped.
 */
package com.ixrenix.apaas.engine.bizuiengine.modelactor;

import android.text.TextUtils;

import com.ixrenix.apaas.engine.bizuiengine.FetchedValue;
import com.ixrenix.apaas.engine.persistence.BizLogic;
import com.ixrenix.apaas.engine.persistence.bizlogic.BizLogicModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.InOutputModel;
import com.ixrenix.apaas.engine.persistence.bizlogic.PropertyModel;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation;
import com.ixrenix.apaas.service.business.DyBizAPIRequest;
import com.ixrenix.apaas.service.sendqueue.SendQueueService;
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam;
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService;
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.CompletionCallbackKt;
import com.ixrenix.apaas.utils.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public class BizModelActor {

    /**
     * Prefix of span operation names, giving for example "BizModelActor.execBizLogicServer".
     */
    private final String TAG = BizModelActor.class.getSimpleName();

    /**
     * Optional; when null, getSpan returns null and every path skips span attributes, trace
     * metadata and the trace ids in error logs.
     */
    private final TraceParam traceParam;
    /**
     * Used only for file uploads and the remote call; the local script and queue paths never read
     * it, and the same holds for formID.
     */
    private final BizTaskRequest taskRequest;
    private final String formID;

    public BizModelActor(BizTaskRequest taskRequest, String formID, TraceParam traceParam) {
        this.taskRequest = taskRequest;
        this.formID = formID;
        this.traceParam = traceParam;
    }

    /**
     * A new span is made on each call, so each execution path owns its span and must end it.
     */
    private SpanProbe getSpan(String operationName) {
        if (traceParam == null) {
            return null;
        } else {
            return new SpanProbe(operationName, traceParam);
        }
    }

    /**
     * A type other than 1 or 2 matches neither branch, so nothing runs and the callback is never
     * called.
     */
    public void execBizRequest2(String modelLogicCode, FetchedValue params, RequestMethod method, CompletionCallback<Map<String, Object>> callback) {
        if (method.getType() == 2) { // 2 本地
            this.execBizLogicLocal2(modelLogicCode, params, callback);
        } else if (method.getType() == 1) { //1 服务器
            this.execBizLogicServer2(modelLogicCode, params, callback);
        }
    }

    /**
     * Types 0, 1 and 2 run the local script, the server call and the send queue; 3 and 4 chain two
     * of them. A type outside 0 to 4 matches no case and the callback is never called.
     */
    public void execBizSubmit2(String modelLogicCode, String label, SubmitMethod method, FetchedValue params, CompletionCallback<Map<String, Object>> callback) {
        switch (method.getType()) {
            case 0:
                this.execBizLogicLocal2(modelLogicCode, params, callback);
                break;
            case 1:
                this.execBizLogicServer2(modelLogicCode, params, callback);
                break;
            case 2:
                this.execSingleSubmitByQueue2(modelLogicCode, label, params, callback);
                break;
            // Type 4: run the local script first and, only on success, queue the same params; the
            // script's result is dropped and the caller receives the queue path's empty map.
            case 4:
                this.execBizLogicLocal2(modelLogicCode, params, new CompletionCallback<Map<String, Object>>() {
                    @Override
                    public void successHandler(Map<String, Object> result) {
                        BizModelActor.this.execSingleSubmitByQueue2(modelLogicCode, label, params, callback);
                    }

                    @Override
                    public void failHandler(Exception error) {
                        // A local failure stops the chain, so nothing is queued.
                        CompletionCallbackKt.mainThreadFailHandler(callback, error);
                    }
                });
                break;
            // Type 3: call the server first, then run the local script with the original params;
            // the server's result is dropped and the caller receives the script's result.
            case 3:
                this.execBizLogicServer2(modelLogicCode, params, new CompletionCallback<Map<String, Object>>() {
                    @Override
                    public void successHandler(Map<String, Object> result) {
                        execBizLogicLocal2(modelLogicCode, params, callback);
                    }

                    @Override
                    public void failHandler(Exception error) {
                        // A server failure skips the local run.
                        CompletionCallbackKt.mainThreadFailHandler(callback, error);
                    }
                });
                break;
        }
    }

    // single_save_by_queue
    private void execSingleSubmitByQueue2(String modelLogicCode, String label, FetchedValue params, CompletionCallback<Map<String, Object>> callback) {
        // Everything, including the logic lookup, runs inside the Dispatcher.thread block, so a
        // missing logic code reaches the fail handler instead of being thrown to the caller.
        Dispatcher.Companion.thread(() -> {
            SpanProbe span = getSpan(TAG + ".execSingleSubmitByQueue");
            try {
                BizLogicModel bizLogicModel = BizLogic.INSTANCE.getBizLogicModelByLogicCode(modelLogicCode);
                if (bizLogicModel == null) {
                    throw new Exception(String.format("未能找到对应的业务逻辑接口:%s", modelLogicCode));
                }
                String modelCode = bizLogicModel.getModelCode();

                List<UploadFileInfo> fileInfo = params.getFileInfo();
                Map<String, Object> bizData = params.getBizData();

                // Stays null without tracing; otherwise holds the child span's fields, stored with
                // the queued task so its later work joins this trace.
                Map<String, String> traceMetaData = null;
                if (span != null) {
                    span.setAttribute("modelCode", modelCode);
                    span.setAttribute("modelLogicCode", modelLogicCode);
                    span.setAttribute("bizData", bizData);
                    List<Object> fileInfoList = new ArrayList<>();
                    for (UploadFileInfo ub : fileInfo) {
                        fileInfoList.add(ub.toMap());
                    }
                    span.setAttribute("fileInfo", fileInfoList);
                    TraceParam child = span.nextSpan();
                    traceMetaData = child.toMap();
                }
                // Once addTask returns, the callback gets an empty map; nothing from the later
                // send is delivered through this callback.
                SendQueueService.INSTANCE.addTask(label, modelCode, modelLogicCode, bizData, fileInfo, traceMetaData);

                if (span != null) {
                    span.setStatus(StatusCode.OK);
                }
                CompletionCallbackKt.mainThreadSuccessHandler(callback, new HashMap<>());
            } catch (Exception error) {
                if (span != null) {
                    ExceptionKt.printStackTraceAndLog(error, MapsKt.mutableMapOf(
                        new Pair<>("traceid", span.getTraceId()),
                        new Pair<>("parentspanid", span.getParentSpanId())
                    ));
                    span.recordException(error).setStatus(StatusCode.ERROR);
                } else {
                    ExceptionKt.printStackTraceAndLog(error);
                }
                CompletionCallbackKt.mainThreadFailHandler(callback, error);
            } finally {
                // Runs on success and failure alike, so the span is always closed.
                if (span != null) {
                    span.end();
                }
            }
            return null;
        });
    }

    // 本次远程执行云核心逻辑
    private void execBizLogicServer2(String modelLogicCode, final FetchedValue params, final CompletionCallback<Map<String, Object>> callback) {
        // Lookup, uploads and the remote call all run inside Dispatcher.thread, so each of their
        // exceptions reaches the fail handler below.
        Dispatcher.Companion.thread(() -> {
            SpanProbe span = getSpan(TAG + ".execBizLogicServer");
            try {
                BizLogicModel bizLogicModel = BizLogic.INSTANCE.getBizLogicModelByLogicCode(modelLogicCode);
                if (bizLogicModel == null) {
                    throw new Exception(String.format("未能找到对应的业务逻辑接口:%s", modelLogicCode));
                }

                String modelCode = bizLogicModel.getModelCode();

                List<UploadFileInfo> fileInfo = params.getFileInfo();
                Map<String, Object> bizData = params.getBizData();

                // Passed to dyBizOperation so the server side can continue this trace; null when
                // tracing is off.
                Map<String, String> traceMetaData = null;
                if (span != null) {
                    span.setAttribute("modelCode", modelCode);
                    span.setAttribute("modelLogicCode", modelLogicCode);
                    span.setAttribute("bizData", bizData);
                    List<Object> fileInfoList = new ArrayList<>();
                    for (UploadFileInfo ub : fileInfo) {
                        fileInfoList.add(ub.toMap());
                    }
                    span.setAttribute("fileInfo", fileInfoList);
                    TraceParam child = span.nextSpan();
                    traceMetaData = child.toMap();
                }

                //重新创建 UploadFileInfo 后上传
                for (UploadFileInfo fileItem : fileInfo) {
                    // Only storage, dateTime and filePath are carried into the new object; files
                    // are uploaded in list order, each before the business request is sent.
                    UploadFileInfo newFile = new UploadFileInfo(fileItem.getStorage(), fileItem.getDateTime(), fileItem.getFilePath());
                    OSSStorageTaskService.INSTANCE.uploadFile(taskRequest, newFile);
                }
                // The response data is turned into a map with dataAsMap and handed to the success
                // handler unchanged.
                Map resultMap = DyBizAPIRequest.INSTANCE.dyBizOperation(taskRequest, formID, modelCode, modelLogicCode, bizData, traceMetaData).dataAsMap();
                if (span != null) {
                    span.setStatus(StatusCode.OK);
                }
                CompletionCallbackKt.mainThreadSuccessHandler(callback, resultMap);

            } catch (Exception error) {
                if (span != null) {
                    ExceptionKt.printStackTraceAndLog(error, MapsKt.mutableMapOf(
                            new Pair<>("traceid", span.getTraceId()),
                            new Pair<>("parentspanid", span.getParentSpanId())
                    ));
                    span.recordException(error).setStatus(StatusCode.ERROR);
                } else {
                    ExceptionKt.printStackTraceAndLog(error);
                }
                CompletionCallbackKt.mainThreadFailHandler(callback, error);
            } finally {
                if (span != null) {
                    span.end();
                }
            }
            return null;
        });
    }

    //同步代码 先完成逻辑, 后续完成异步
    private void execBizLogicLocal2(String modelLogicCode, FetchedValue params, CompletionCallback<Map<String, Object>> callback) {
        // Lookup, the script check and input filling run on the caller's thread; only the script
        // itself is handed to EscapeThread.
        SpanProbe span = getSpan(TAG + ".execBizLogicLocal");
        try {
            Map<String, Object> objSet = params.getBizData();
            BizLogicModel bizLogicModel = BizLogic.INSTANCE.getBizLogicModelByLogicCode(modelLogicCode);
            if (bizLogicModel == null) {
                throw new Exception(String.format("未能找到对应的业务逻辑接口:%s", modelLogicCode));
            }

            String logicScript = bizLogicModel.getUiLogicScript();
            // A null or empty script fails at once instead of being run.
            if (TextUtils.isEmpty(logicScript)) {
                throw new Exception(String.format("业务逻辑接口脚本为空:%s", modelLogicCode));
            }
            // Adds __metaname and blank missing properties to input-model entries before the
            // script sees them.
            objSet = fillInputParams(objSet, bizLogicModel);
            TraceParam child = null;
            if (span != null) {
                span.setAttribute("modelLogicCode", modelLogicCode);
                span.setAttribute("bizData", objSet);
                span.setAttribute("script", logicScript);
                child = span.nextSpan();
            }

            // The lambda needs an effectively final reference, and objSet was reassigned above.
            final Map<String, Object> finalObjSet = objSet;

            // The child span, null without tracing, goes to EscapeThread, while this method's own
            // span is ended inside the block.
            EscapeThread.Companion.run(child, () -> {
                try {
                    Map<String, Object> execResult = null;

                    Object result = UIFlyCodeBizOperation.execFlyCode(
                        bizLogicModel.getModelLogicName(),
                        logicScript,
                        finalObjSet
                    );

                    // A script result that is not a Map, including null, becomes an empty result
                    // map.
                    if (result instanceof Map) {
                        execResult = (Map<String, Object>) result;
                    } else {
                        execResult = new HashMap<>();
                    }

                    if (span != null) {
                        span.setStatus(StatusCode.OK);
                    }
                    CompletionCallbackKt.mainThreadSuccessHandler(callback, execResult);
                } catch (Exception error) {
                    if (span != null) {
                        ExceptionKt.printStackTraceAndLog(error, MapsKt.mutableMapOf(
                            new Pair<>("traceid", span.getTraceId()),
                            new Pair<>("parentspanid", span.getParentSpanId())
                        ));
                        span.recordException(error).setStatus(StatusCode.ERROR);
                    } else {
                        ExceptionKt.printStackTraceAndLog(error);
                    }
                    CompletionCallbackKt.mainThreadFailHandler(callback, error);
                } finally {
                    if (span != null) {
                        span.end();
                    }
                }

                return null;
            });
        }catch (Exception error) {
            // Handles failures raised before the handoff, that is a missing model, an empty script
            // or input filling, and ends the span here because the block's finally does not cover
            // them.
            if (span != null) {
                ExceptionKt.printStackTraceAndLog(error, MapsKt.mutableMapOf(
                    new Pair<>("traceid", span.getTraceId()),
                    new Pair<>("parentspanid", span.getParentSpanId())
                ));
                span.recordException(error).setStatus(StatusCode.ERROR).end();
            } else {
                ExceptionKt.printStackTraceAndLog(error);
            }
            CompletionCallbackKt.mainThreadFailHandler(callback, error);
        }
    }

    /**
     * 为关联模型的输入数据补上 "__metaname" 及该模型所有属性字段(缺省为空字符串)
     */
    private Map<String, Object> fillInputParams(Map<String, Object> objSet, BizLogicModel inModel) {
        // Null input or null model returns objSet itself; otherwise a new map is built and
        // input-model maps are copied before being changed, so the caller's maps stay as they
        // were.
        if (inModel == null || objSet == null) return objSet;
        Map<String, Object> newObjSet = new HashMap<>();
        for (Map.Entry<String, Object> entry : objSet.entrySet()) {
            String metaName = entry.getKey();
            Object data = entry.getValue();
            //这里会判断这个metaname是否是关联模型
            InOutputModel inOutputModel = inModel.findInputModel(metaName);
            // Keys that are not input models keep their value unchanged.
            if (inOutputModel == null) {
                newObjSet.put(metaName, data);
            }else {
                // Example: {"order": {"id": 1}} where the order model has properties id and name
                // becomes {"order": {"id": 1, "__metaname": "order", "name": ""}}.
                if (data instanceof Map) {
                    Map<String, Object> objMap = new HashMap<>();
                    newObjSet.put(metaName, objMap);
                    Map<?, ?> map = (Map) data;
                    objMap.putAll((Map<String, Object>) map);
                    // Written after the copy, so it replaces any value the caller sent under
                    // __metaname.
                    objMap.put("__metaname", metaName);

                    //把关联模型所有的字段均设置一遍
                    List<PropertyModel> properties = inOutputModel.getProperties();
                    for (PropertyModel propertyModel : properties) {
                        String name = propertyModel.getName();
                        // Keys already present keep their value, even a null one; only missing
                        // property names get an empty string.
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
        // This map takes the place of objSet for the script run.
        return newObjSet;
    }

}
