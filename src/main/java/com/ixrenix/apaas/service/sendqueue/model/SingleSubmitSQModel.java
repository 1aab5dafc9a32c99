/*
 * Queue item that submits one business record: it uploads any attached images, then calls the
 * single business operation with the unit's model and logic codes. It is created from a
 * SingleUnit, when the unit's JSON becomes the stored content, or restored from stored JSON.
 * sendMessage wraps the whole attempt in a tracing span tagged with the unit's trace parameters
 * and maps the outcome to TRUE, FALSE or CANCEL. cancel stops work through the taskGroup that is
 * shared with every request of this item.
 */
package com.ixrenix.apaas.service.sendqueue.model;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.sendqueue.CommonUtil;
import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendMessageResult;
import com.ixrenix.apaas.sendqueue.SendQueueException;
import com.ixrenix.apaas.service.sendqueue.internal.SendHelper;
import com.ixrenix.apaas.service.sendqueue.model.data.SingleUnit;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.exception.CancelException;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.servicese.flyeye.extension.IdGeneratorKt;
import com.ixrenix.apaas.servicese.flyeye.extension.SpanProbeKt;
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe;
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode;
import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.Date;
import java.util.Map;

/**
 * @类描述：单条提交的消息发送实体，实现ISendQueueModel接口
 * 请注意：
 * SingleSubmit 与 Package 请进行区分
 */

public class SingleSubmitSQModel  implements ISendQueueModel {
    private static final String TAG = SingleSubmitSQModel.class.getSimpleName();
    private SingleUnit singleUnit ;
    private long sendTime;
    private String id ;
    private String content;
    private String label;


    /**
     * Shared by the uploads and the business call so that cancel() reaches whichever request is in
     * progress.
     */
    private BizTaskGroup taskGroup = new BizTaskGroup();
    public SingleSubmitSQModel(String id, long sendTime, String content){
        // Restoring constructor: the stored JSON is parsed into a SingleUnit, and the raw string
        // is kept as content.
        singleUnit = new GsonBuilder().setPrettyPrinting().create().fromJson(content, SingleUnit.class);
        this.content = content;
        this.sendTime = sendTime;
        this.id = id;
    }

    /**
     * 构造函数
     * @param id 消息id
     * @param  singleUnit 数据实体
     */
    public SingleSubmitSQModel(String id, SingleUnit singleUnit) {
        // The send time is set to now, while the id is supplied by the caller.
        this.sendTime = new Date().getTime();
        this.id = id;
        this.singleUnit = singleUnit;
        // Stores the unit's Gson JSON as content so the item can later be rebuilt by the restoring
        // constructor.
        backupForRecover(this.singleUnit.toJsonObject().toString());
    }

    public SingleSubmitSQModel(SingleUnit singleUnit) {
        // The default id is the current millisecond count as text.
        this(""+System.currentTimeMillis(),singleUnit);
    }

    /**
     * 备份内容
     * @param content
     */
        private void backupForRecover(String content) {
        setContent(content);
    }

    /**
     *
     * @return 获取消息识别id ，日后根据此来识别
     */
    @Override
    public String getRefrenceId() {
        return id;
    }

    @Override
    public void setContent(String content) {
        this.content = content;

    }

    @Override
    public String getContent() {
        return content;

    }

    /**
     *
     * @return
     * 获取标题
     */
    @Override
    public String getLabel() {
        return singleUnit.getTitle();
    }

    @Override
    public long getSendtime() {
        return sendTime;
    }

    /**
     *
     * @return  发送消息，返回不同的结果
     */
    @Override
    public SendMessageResult sendMessage() {

        // The span is opened before the try so the finally can end it on every exit; the code
        // checks it for null at each use.
        SpanProbe span = SpanProbeKt.makeSpan(FlyEye.INSTANCE,
                TAG+".sendMessage", IdGeneratorKt.radomId(FlyEye.INSTANCE));


            /*
             * 发送消息，捕获异常返回类型
             * */
            try{
                Map traceParam = singleUnit.getTraceParam();
                // Trace parameters become span attributes only when both the map and the span
                // exist.
                if(traceParam != null && span != null){
                    span.setAttribute(traceParam);
                }

                Context context= ApplicationContext.Companion.getContext();
                if(!CommonUtil.INSTANCE.isNetworkAvailable(context)){
                    // A missing network is thrown here rather than returned, so it is logged,
                    // recorded on the span and ends as FALSE.
                    throw new SendQueueException("网络不可用",null);
                }

                if(sendData(singleUnit,span)){
                    if( span != null){
                        span.setStatus(StatusCode.OK);
                    }

                    return SendMessageResult.TRUE;
                }else{
                    // A false send result becomes an exception so it is traced and reported the
                    // same way as other failures.
                    throw new SendQueueException("发送任务出现未知异常",null);
                }
            }catch(Exception e){
                ExceptionKt.printStackTraceAndLog(e);
                if(span != null){
                    // The exception is recorded and the span is marked ERROR before the result is
                    // chosen, for cancellations as well.
                    span.recordException(e).setStatus(StatusCode.ERROR);
                }
                // Only CancelException gives CANCEL; every other exception gives FALSE.
                if(e instanceof CancelException){
                    return SendMessageResult.CANCEL;
                }else{
                    return SendMessageResult.FALSE;
                }
            }finally {
                if(span != null){
                    // Runs after the return value is decided, so the span is closed on both
                    // success and failure.
                    span.end();
                }
            }

    }

    /**
     *
     * @param unit
     * @return  数据传送
     */
    private boolean sendData(SingleUnit unit,SpanProbe span) throws Exception {
        boolean isSendSuccessful=false;
        // The same trace map goes to the image uploads and to the business call.
        Map param = unit.getTraceParam();
        JsonArray images = unit.getContentImages();
        if(images!=null&&images.size()>0){
            isSendSuccessful=SendHelper.sendImages(taskGroup, images,param);

        }else{
            isSendSuccessful=true;
        }
        if(isSendSuccessful){
            JsonObject body = unit.getConcreteContent();
            String modelCode = unit.getHeaderModelCode();
            String logicCode = unit.getHeaderLogicCode();
            // The model API argument is an empty string; the model and logic codes come from the
            // unit's header fields.
            isSendSuccessful=SendHelper.sendSingleBiz(taskGroup, "", modelCode, logicCode, body,param);
        }
        return isSendSuccessful;
    }

    @Override
    public void cancel() {
        taskGroup.cancelAll();
    }
}
