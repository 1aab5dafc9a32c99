/*
 * Models the list entry for app-update messages, covering the one type in msgTypes. The
 * constructor installs a delegate that runs when the entry is tapped. The delegate opens the
 * newest stored message through the link class registered for that type, then clears the type's
 * unread count. hasUpdateMessage compares the android version in that message's JSON with the
 * installed version code.
 */
package com.ixrenix.apaas.engine.message.approval;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jayway.jsonpath.JsonPath;
import com.ixrenix.apaas.engine.message.R;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.apaas.engine.message.customermessage.MessageLink;
import com.ixrenix.apaas.engine.message.customermessage.MessageLinkNotFoundException;
import com.ixrenix.apaas.engine.message.model.AbstractMessageListModel;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.MessageUnReadCenter;
import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP升级
 */
public class AppUpdateMessage extends AbstractMessageListModel {

    /**
     * The delegate reads index 0 directly, so reordering this array changes which type it opens.
     */
    public static String[] msgTypes = new String[]{"2000"};

    public AppUpdateMessage(){
        super("新版本提示");
        setResourse(R.drawable.messagelistupdate);
        setOnShowDetailDelegate(new ShowDetailDelegate() {
            @Override
            public void onShow(Context context) {
                // With no stored message there is nothing to open, so the tap is ignored and
                // unread counts stay as they are.
                MessageBean cacheMessage = getLastMessage();
                if(cacheMessage ==null){
                    return;
                }
                String msgType = msgTypes[0];
                try {
                    // A missing registration becomes MessageLinkNotFoundException, so it ends in
                    // the same catch as other failures.
                    Class<? extends MessageLink> classz = (Class<? extends MessageLink>) MessageDisplayRegister.INSTANCE.getMessageLinkClass(msgType);
                    if(classz==null){
                         throw new MessageLinkNotFoundException(msgType);
                    }
                    MessageLink messageLink = classz.newInstance();
                    Map<String, Object> param = new HashMap<>();
                    param.put("message", cacheMessage);
                    // Unread messages are cleared only after link returns normally; any throw
                    // above skips the clearing.
                    messageLink.link(context, msgType, param);
                    //最新消息点击后，自动清除未读消息
                    MessageUnReadCenter.INSTANCE.clearUnreadMessage(msgTypes);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showDetail(Context context,String msgType, Map<String, Object> param) {

    }

    /**
     * True only when $.versions.android, parsed as an integer, exceeds the installed code: 57
     * against 56 gives true, 56 gives false. A missing message, missing path or non-numeric value
     * yields false.
     */
    public boolean hasUpdateMessage(){
        MessageBean cacheMessage = getLastMessage();
        if(cacheMessage!=null){
            String json = cacheMessage.getJsondata();
            try {
                //$.versions.android
                String version = JsonPath.read(json, "$.versions.android");
                int currentVersionCode = getVersionCode();
                if(Integer.valueOf(version)>currentVersionCode){
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public List<String> initMessageTypes() {
        return Arrays.asList(msgTypes);
    }

    @Override
    public MessageBean getLastMessage() {
        return MessageService.Msg.INSTANCE.findLastMessage(getMessageTypes());
    }

    private int getVersionCode(){
        Context context = ApplicationContext.Companion.getContext();
        // Stays 0 if the package lookup fails, so any positive remote version then counts as
        // newer.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
