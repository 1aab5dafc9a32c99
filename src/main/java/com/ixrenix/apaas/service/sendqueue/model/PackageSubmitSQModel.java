/*
 * Queue item that submits a packaged batch: it uploads any attached images, then sends the body
 * array in one package business call. It is either created from a PackageUnit, when its JSON
 * becomes the stored content, or restored from an id, send time and that stored JSON. sendMessage
 * checks the network, runs sendData and maps the outcome to TRUE, FALSE or CANCEL. cancel stops
 * work through the single taskGroup that every upload and call of this item runs under.
 */
package com.ixrenix.apaas.service.sendqueue.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ixrenix.apaas.sendqueue.CommonUtil;
import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendMessageResult;
import com.ixrenix.apaas.service.sendqueue.internal.SendHelper;
import com.ixrenix.apaas.service.sendqueue.model.data.PackageUnit;
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.flyeye.extension.ExceptionKt;
import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.Date;

/**
 * @类描述：封装了发送消息队列和功能
 * 调用了package接口
 * 实现ISendQueueModel接口
 */

public class PackageSubmitSQModel implements ISendQueueModel {
    private static final String TAG = PackageSubmitSQModel.class.getSimpleName();

    private PackageUnit packageUnit;
    /**
     * One group per item, shared by the image uploads and the package call, so cancel() stops
     * whichever of them is running.
     */
    private BizTaskGroup taskGroup= new BizTaskGroup();
    private String contentString;
    private long sendTime;
    private String id;
    public PackageSubmitSQModel(String id, long sendTime, String content){
        // Restoring constructor: the stored JSON is parsed back into a PackageUnit for sending and
        // labelling, while the raw string is kept unchanged as this item's content.
        packageUnit = new GsonBuilder().setPrettyPrinting().create().fromJson(content, PackageUnit.class);
        contentString =  content;
        this.sendTime = sendTime;
        this.id = id;
    }
    /**
     * @param packageUnit 构造函数
     */
    public PackageSubmitSQModel(PackageUnit packageUnit) {
        // Both the send time and the id come from the current clock, the id as the millisecond
        // count in text form.
        this.sendTime = new Date().getTime();
        this.id = ""+System.currentTimeMillis();
        this.packageUnit = packageUnit;
        // Stores the unit's Gson JSON as content, the same form the restoring constructor parses
        // back.
        backupForRecovery(packageUnit.toJsonObject().toString());
    }

    /**
     *
     * @param content 备份
     */
    private void backupForRecovery(String content) {
        setContent(content);
    }

    @Override
    public String getRefrenceId() {
        return id;
    }

    @Override
    public void cancel() {
        taskGroup.cancelAll();
    }

    /**
     * 发送消息
     * @return
     */
    @Override
    public SendMessageResult sendMessage() {
        Context context= ApplicationContext.Companion.getContext();
        // Without a network the item reports FALSE at once, and no upload or call is attempted.
        if(!CommonUtil.INSTANCE.isNetworkAvailable(context)){
            return SendMessageResult.FALSE;
        }
        /*
         * 发送消息，捕获异常返回类型
         * */
        try{
            if(sendData(packageUnit)){
                return SendMessageResult.TRUE;
            }else{
                // A false result is turned into an exception so it takes the same logging and
                // FALSE path as a thrown failure.
                throw new Exception("发送任务出现未知异常");
            }
        }catch(Exception e){
            ExceptionKt.printStackTraceAndLog(e);
            // Only BizTaskCancelException maps to CANCEL; every other exception, including the one
            // thrown above, gives FALSE.
            if(e instanceof BizTaskCancelException){
                return SendMessageResult.CANCEL;
            }else{
                return SendMessageResult.FALSE;
            }
        }
    }

    /**
     *
     * @param unit
     * @return  如果图片等数据发送失败 ，统一处理为发送失败
     * @throws Exception
     */
    private boolean sendData(PackageUnit unit) throws Exception {
        boolean isSendSuccessful=false;
        // Images go before the body; a null or empty image array counts as a successful upload
        // step, so the body is still sent.
        JsonArray images = unit.getContentImages();
        if(images!=null&&images.size()>0){
            isSendSuccessful=SendHelper.sendImages(taskGroup, images,null);

        }else{
            isSendSuccessful=true;
        }
        if(isSendSuccessful){
            JsonArray body = unit.getConcreteContent();
            // body is dereferenced for logging, so a unit without concrete content throws here and
            // the send ends as FALSE.
            Log.d(TAG, body.toString());
            isSendSuccessful=SendHelper.sendPackageBiz(taskGroup, body);
        }
        return isSendSuccessful;
    }

    @Override
    public void setContent(String content) {
        this.contentString = content;
    }

    @Override
    public String getContent() {
        return contentString;
    }

    @Override
    public String getLabel() {
        // The label comes from the parsed unit's title, not from the stored content string.
        return packageUnit.getTitle();
    }

    @Override
    public long getSendtime() {
        return sendTime;
    }



}
