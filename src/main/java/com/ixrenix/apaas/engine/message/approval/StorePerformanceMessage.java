/*
 * Models the store-performance entry of the message list, grouping four message types. When the
 * router forwards a tapped message, showDetail maps its type to the link class registered in
 * MessageDisplayRegister, creates an instance and calls link with the unchanged parameters.
 * getLastMessage returns the newest message across all four types.
 */
package com.ixrenix.apaas.engine.message.approval;

import android.content.Context;

import com.ixrenix.apaas.engine.message.R;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.apaas.engine.message.customermessage.MessageLink;
import com.ixrenix.apaas.engine.message.customermessage.MessageLinkNotFoundException;
import com.ixrenix.apaas.engine.message.model.AbstractMessageListModel;
import com.ixrenix.apaas.engine.message.model.Constants;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 终端表现消息
 */
public class StorePerformanceMessage extends AbstractMessageListModel {

    /**
     * Public so MessageDetailRouter can test membership; a type also listed by WorkMessage or
     * InfomationNoticeMessage is routed to that model instead.
     */
    public static String[] msgTypes = new String[]{"5001","5002","5003","5004"};

    public StorePerformanceMessage(){
        super(MultiLanguageKt.translate(Constants.MESSAGE_STORE));
        setResourse(R.drawable.img_message_store);
    }

    @Override
    public void showDetail(Context context,String msgType, Map<String, Object> param) {
        try {
            // Each type is looked up separately, so every one of the four needs its own
            // registration or it ends in the logging catch.
            Class<? extends MessageLink> classz = (Class<? extends MessageLink>) MessageDisplayRegister.INSTANCE.getMessageLinkClass(msgType);
            if(classz==null){
                throw new MessageLinkNotFoundException(msgType);
            }
            MessageLink messageLink = classz.newInstance();
            messageLink.link(context,msgType,param);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public List<String> initMessageTypes() {
        return Arrays.asList(msgTypes);
    }

    @Override
    public MessageBean getLastMessage() {
        return MessageService.Msg.INSTANCE.findLastMessage(getMessageTypes());
    }
}
