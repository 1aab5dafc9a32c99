/*
 * Models the work-message entry of the message list, which gathers five message types. showDetail
 * opens a tapped message by resolving the link class registered for its exact type, creating an
 * instance and passing along the caller's context and parameters. getLastMessage fetches the
 * newest message among the same types, which belongs holds after construction.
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
 * 工作消息
 */
public class WorkMessage extends AbstractMessageListModel {

    /**
     * MessageDetailRouter checks these first, so they take precedence over any other model that
     * also lists them.
     */
    public static String[] msgTypes = new String[]{"1001","1002","3001","3002","3003"};

    public WorkMessage(){
        super(MultiLanguageKt.translate(Constants.MESSAGE_WORK));
        setResourse(R.drawable.img_message_work);
    }

    @Override
    public void showDetail(Context context, String msgType, Map<String, Object> param) {
        try {
            // Failures in lookup, creation or link are all printed and swallowed, leaving the
            // caller with no signal that nothing opened.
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
