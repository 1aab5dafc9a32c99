/*
 * Models the information-notice entry of the message list, which covers the single type held in
 * msg. showDetail resolves the link class registered in MessageDisplayRegister for the tapped
 * type, creates an instance and hands it the caller's context and parameters. getLastMessage asks
 * the message service for the newest message of this entry's types.
 */
package com.ixrenix.apaas.engine.message.approval;

import android.content.Context;

import com.ixrenix.apaas.engine.message.R;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.apaas.engine.message.customermessage.MessageLink;
import com.ixrenix.apaas.engine.message.customermessage.MessageLinkNotFoundException;
import com.ixrenix.apaas.engine.message.model.AbstractMessageListModel;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 资讯消息
 */
public class InfomationNoticeMessage extends AbstractMessageListModel {

    private static final String msg = "4001";

    public static String[] msgTypes = new String[]{msg};

    public InfomationNoticeMessage(){
        super(MultiLanguageKt.translate("资讯消息"));
        setResourse(R.drawable.img_message_announce);
    }

    @Override
    public void showDetail(Context context,String msgType, Map<String, Object> param) {
        try {
            // An unregistered type becomes MessageLinkNotFoundException, which the catch only
            // prints, so the tap does nothing visible.
            Class<? extends MessageLink> classz = (Class<? extends MessageLink>) MessageDisplayRegister.INSTANCE.getMessageLinkClass(msgType);
            if(classz==null){
               throw new MessageLinkNotFoundException(msgType);
            }
            // Each call builds a new link through the no-arg constructor; a class lacking one
            // fails here and is likewise only logged.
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
