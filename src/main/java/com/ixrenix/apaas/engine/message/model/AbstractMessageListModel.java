/*
 * Base for one row of the message list. It holds a display name, an icon resource, an unread count
 * and the message types the row covers. Subclasses supply those types, the newest message and how
 * a message detail is opened. Optional callbacks let a row replace what a tap on it does.
 */
package com.ixrenix.apaas.engine.message.model;

import android.content.Context;

import com.ixrenix.apaas.service.message.MessageUnReadCenter;
import com.ixrenix.apaas.service.message.model.MessageBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 消息列表列表项model
 */
public abstract class AbstractMessageListModel implements Serializable {

    private    String name;

    private int resourse;

    /**
     * Starts at 0 and changes only through setUnreadCount; nothing here recomputes it from
     * MessageUnReadCenter.
     */
    private int unreadCount = 0;

    protected List<String> belongs;

    ShowFormPage showFormPage;

    protected AbstractMessageListModel(String name){
        this.name = name;
        // Calls the subclass's initMessageTypes before subclass fields are set, so implementations
        // must not depend on instance fields, as the static msgTypes arrays do not.
        belongs = initMessageTypes();
    }

    public String getName() {
        return name;
    }

    public int getResourse() {
        return resourse;
    }

    public void setResourse(int resourse) {
        this.resourse = resourse;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getMessageCountByTypes(String[] msgType) {
        return MessageUnReadCenter.INSTANCE.getUnreadMsgCount(msgType);
    }

    public List<String> getMessageTypes(){
        return  belongs;
    }

    /**
     * 显示具体消息的详情
     */
    public abstract void showDetail(Context context,String msgType, Map<String, Object> param);

    public abstract MessageBean getLastMessage();

    public abstract List<String> initMessageTypes();

    public ShowFormPage getShowFormPage() {
        return showFormPage;
    }

    public void setShowFormPage(ShowFormPage showFormPage) {
        this.showFormPage = showFormPage;
    }

    public interface  ShowFormPage{
        void  onShow(Context context);
    }

    ShowDetailDelegate  delegate;

    public void setOnShowDetailDelegate(ShowDetailDelegate delegate){
        this.delegate = delegate;
    }

    public ShowDetailDelegate getOnShowDelegate(){
        return this.delegate;
    }

    public interface ShowDetailDelegate{
        void onShow(Context context);
    }

}
