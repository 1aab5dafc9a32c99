/*
 * Routes a tapped message to the list model whose msgTypes contain its type, creating a fresh
 * model to open the detail.
 */
package com.ixrenix.apaas.engine.message.core;

import android.content.Context;

import com.ixrenix.apaas.engine.message.approval.AppUpdateMessage;
import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage;
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage;
import com.ixrenix.apaas.engine.message.approval.WorkMessage;

import java.util.Arrays;
import java.util.Map;

public class MessageDetailRouter {
    /**
     * 点击消息后判断消息所属分类，进入consumer自定义的页面
     */
    public static void showDetail(Context context,String msgType, Map<String, Object> param){
        if(Arrays.asList(WorkMessage.msgTypes).contains(msgType)){
            new WorkMessage().showDetail(context,msgType,param);
        }else if(Arrays.asList(InfomationNoticeMessage.msgTypes).contains(msgType)){
            new InfomationNoticeMessage().showDetail(context,msgType,param);
        }
        else if(Arrays.asList(StorePerformanceMessage.msgTypes).contains(msgType)){
            new StorePerformanceMessage().showDetail(context,msgType,param);
        }
        else if(Arrays.asList(AppUpdateMessage.msgTypes).contains(msgType)){
            new AppUpdateMessage().showDetail(context,msgType,param);
        }
    }
}
