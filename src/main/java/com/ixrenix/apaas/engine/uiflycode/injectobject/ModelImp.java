/*
 * Exposes server requests, data submission, integration flows, queued submission and logic scripts
 * to flycode scripts, each delegated to a ModelOperation. Most calls first check network
 * availability and normalise the input map with convertToSafeInput. Each call then captures an
 * EscapeThread on the calling flycode thread and gives the operation a CompletionCallback. That
 * callback forwards to this object's successHandler or failHandler with the script's
 * fSuccess/fFail and fComplete. Errors raised before the operation is called are logged and sent
 * down the same failure path, except in runLogicScript, which lets them propagate.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.base.component.viewmodel.PagingModel;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.ListSetter;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.operation.ModelOperation;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.reachable.Reachable;
import com.ixrenix.apaas.utils.reachable.UnreachableException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FlyCodeAnnotation(name = "ModelImp")
public class ModelImp extends UIFlyCodeObject<ModelOperation> implements BasicModelImp {

    private final static String TAG = "ModelImp";

    public ModelImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    /**
     * Static, so one map is shared by every ModelImp instance.
     */
    public static Map<String, ListSetter> logicNameSetterMap = new HashMap<>();

    /**
     * request request方法
     * @param requestName requestName
     * @param input       参数
     * @param fSuccess  成功时候的回调
     * @param fFail    失败时候的回调
     */
    @FlyCodeAnnotation(name = "requestServer")
    public void requestServer(String requestName, Map input, final FCValue fSuccess, final FCValue fFail, final FCValue fComplete) {
        try {
            // With no connection, UnreachableException jumps to the catch, so fFail and fComplete
            // are reached without calling the operation.
            if(!Reachable.INSTANCE.isNetworkAvailable()){
                throw new UnreachableException();
            }

            Map<String, Object> numberMap = convertToSafeInput(input);
            // Taken on the calling flycode thread so the operation's callbacks, which may run
            // elsewhere, can be handed back to it.
            final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
            getOperation().requestServer(requestName, numberMap, new CompletionCallback<Map<String, Object>>() {
                @Override
                public void failHandler(Exception exception) {
                    ModelImp.this.failHandler(escapeThread, exception, fFail, fComplete);
                }

                @Override
                public void successHandler(Map<String, Object> result) {
                    ModelImp.this.successHandler(escapeThread, result, fSuccess, fComplete);
                }
            });
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            // A fresh escape handle is taken here because the one above may not exist yet when
            // conversion or the network check fails.
            failHandler(UIFlyCodeThread.escapeOperation(), e, fFail, fComplete);
        }
    }

    /**
     * Builds a new map and leaves the input untouched. Null values become "", and nested maps are
     * converted recursively. Lists and arrays become lists converted element by element: maps are
     * converted, null elements become "" and other elements are kept. A null input throws, and each
     * caller's catch reports that through fFail.
     */
    private Map<String, Object> convertToSafeInput(Map<String, ?> input) {
        Map<String, Object> numberMap = new HashMap<>();
        for(String key: input.keySet()){
            // The paging entry is rebuilt through PagingModel and replaced by its toHashMap form,
            // not copied recursively. A non-map value under this key goes through the generic
            // handling below.
            if(key.equals(PagingModel.name) && input.get(PagingModel.name) instanceof Map) {
                PagingModel pagingModel = new PagingModel((Map) input.get(PagingModel.name));
                numberMap.put(PagingModel.name, pagingModel.toHashMap());
                continue;
            }
            // This key is converted recursively when non-null. Unlike other keys, a null value is
            // dropped entirely instead of becoming "".
            if(key.equals("__visitworkparams")){
                if(input.get("__visitworkparams") != null) {
                    numberMap.put("__visitworkparams", convertToSafeInput((Map<String, ?>) input.get("__visitworkparams")));
                }
                continue;
            }

            Object value = input.get(key);
            if(value == null) {
                numberMap.put(key, "");
                continue;
            }

            if(value instanceof Map) {
                numberMap.put(key, convertToSafeInput((Map<String, ?>) value));
                continue;
            }

            if(value instanceof List){
                List<Object> list = new ArrayList<>();
                for(Object item: (List<?>) value){
                    list.add(convertSafeItem(item));
                }
                numberMap.put(key, list);
                continue;
            }

            // Arrays, including primitive ones, are read through reflection, so int[]{1, 2}
            // becomes a List of boxed Integers [1, 2].
            if(value.getClass().isArray()){
                List<Object> list = new ArrayList<>();
                for(int i = 0; i < Array.getLength(value); i++){
                    list.add(convertSafeItem(Array.get(value, i)));
                }
                numberMap.put(key, list);
                continue;
            }

            numberMap.put(key, value == null ? "" : value);
        }
        return numberMap;
    }

    /**
     * A list or array nested inside a list element is kept as it is, so its own null entries are
     * not replaced.
     */
    private Object convertSafeItem(Object item) {
        if(item == null) {
            return "";
        }
        if(item instanceof Map) {
            return convertToSafeInput((Map<String, ?>) item);
        }
        return item;
    }
    /**
     * 提交数据
     * @param requestName requestName
     * @param input       参数
     * @param fileName    文件信息列表
     * @param fSuccess  成功时候的回调
     * @param fFail    失败时候的回调
     */
    @FlyCodeAnnotation(name = "submitData")
    public void submitData(String requestName, Map input, final Map[] fileName, final FCValue fSuccess, final FCValue fFail, final FCValue fComplete) {
        // Follows the same flow as requestServer. The fileName array is forwarded unconverted.
        try {
            if(!Reachable.INSTANCE.isNetworkAvailable()){
                throw new UnreachableException();
            }

            Map<String, Object> numberMap = convertToSafeInput(input);
            final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
            getOperation().submitData(requestName, numberMap, fileName, new CompletionCallback<Map<String, Object>>() {
                @Override
                public void failHandler(Exception exception) {
                    ModelImp.this.failHandler(escapeThread, exception, fFail, fComplete);
                }

                @Override
                public void successHandler(Map<String, Object> result) {
                    ModelImp.this.successHandler(escapeThread, result, fSuccess, fComplete);
                }
            });
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            failHandler(UIFlyCodeThread.escapeOperation(), e, fFail, fComplete);
        }
    }

    /**
     * 集成流程方法
     *
     * @param requestName
     * @param input
     * @param fSuccess
     * @param fFail
     */
    @FlyCodeAnnotation(name = "integrateFlow")
    public void integrateFlow(String requestName, Map input, final FCValue fSuccess, final FCValue fFail, final FCValue fComplete) {
        // Follows the same flow as requestServer, calling integrateFlow on the operation.
        try {
            if(!Reachable.INSTANCE.isNetworkAvailable()){
                throw new UnreachableException();
            }

            Map<String, Object> numberMap = convertToSafeInput(input);
            final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
            getOperation().integrateFlow(requestName, numberMap, new CompletionCallback<Map<String, Object>>() {
                @Override
                public void failHandler(Exception exception) {
                    ModelImp.this.failHandler(escapeThread, exception, fFail, fComplete);
                }

                @Override
                public void successHandler(Map<String, Object> result) {
                    ModelImp.this.successHandler(escapeThread, result, fSuccess, fComplete);
                }
            });
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            failHandler(UIFlyCodeThread.escapeOperation(), e, fFail, fComplete);
        }
    }

    @FlyCodeAnnotation(name = "submitQueueData")
    public void submitQueueData(String metaName, String accessData, final Map data, Map[] customFileName, final FCValue fSuccess, final FCValue fFail, final FCValue fComplete) {
        // Unlike the other request methods, there is no network check here, so the operation is
        // called even offline. customFileName is forwarded untouched.
        try {
            Map<String, Object> numberMap = convertToSafeInput(data);
            final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();

            getOperation().submitQueueData(metaName, accessData, numberMap, customFileName, new CompletionCallback<Map<String, Object>>() {
                @Override
                public void failHandler(Exception exception) {
                    ModelImp.this.failHandler(escapeThread, exception, fFail, fComplete);
                }

                @Override
                public void successHandler(Map<String, Object> result) {
                    ModelImp.this.successHandler(escapeThread, result, fSuccess, fComplete);
                }
            });
        } catch (Exception e) {
            ExceptionKt.printStackTraceAndLog(e);
            failHandler(UIFlyCodeThread.escapeOperation(), e, fFail, fComplete);
        }
    }


    /**
     * 逻辑脚本服务方法
     * metaName    : 逻辑脚本名称
     * inObject    : 参数，其中 Map 类型的值会被写入 "__metaname" 为其键名
     */
    @FlyCodeAnnotation(name = "runLogicScript")
    public void runLogicScript(String metaName, Map inObject, final FCValue fSuccess, final FCValue fFail, final FCValue fComplete) throws Exception{

        // The input is copied shallowly, so nested maps are still the caller's own objects. Each
        // one gets "__metaname" added in place: {"order": {...}} tags the order map with "order",
        // and the tag is visible in both maps.
        Map<String, Object> numberData = new HashMap<>();
        if(inObject != null) {
            numberData = new HashMap<>(inObject);
            for(Object key: inObject.keySet()){
                Object item = inObject.get(key);
                if(item instanceof Map){
                    Map numberItem = (Map) item;
                    // A non-String key throws ClassCastException, and an unmodifiable nested map
                    // throws on put. With no try/catch here, either one propagates to the caller
                    // instead of reaching fFail.
                    numberItem.put("__metaname", (String) key);
                }
            }
        }

        final EscapeThread escapeThread = UIFlyCodeThread.escapeOperation();
        getOperation().runLogicScript(metaName, numberData, new CompletionCallback<Object>() {
            @Override
            public void failHandler(Exception exception) {
                ModelImp.this.failHandler(escapeThread, exception, fFail, fComplete);
            }

            @Override
            public void successHandler(Object result) {
                // A result that is not a map, including null, is passed on as an empty map, so
                // fSuccess always receives a map.
                Map<String, Object> numberMap = new HashMap<>();
                if(result instanceof Map) {
                    numberMap = (Map<String, Object>) result;
                }
                ModelImp.this.successHandler(escapeThread, (Map<String, ?>) numberMap, fSuccess, fComplete);
            }
        });
    }

    /**
     * 逻辑脚本服务方法，直接调用 runLogicScript，列表名与排序配置参数未使用
     */
    @FlyCodeAnnotation(name = "runLogicScriptAndSortCustomerList")
    public void runLogicScriptAndSortCustomerList(String metaName, Map inObject, String outPutName, Map sortConfig, final FCValue fSuccess,
                                                  final FCValue fFail, final FCValue fComplete) throws Exception{
        runLogicScript(metaName, inObject, fSuccess, fFail, fComplete);
    }

    @FlyCodeAnnotation(name = "request")
    public void request(Map input, FCValue onSuccess, FCValue onError) {

    }
}
