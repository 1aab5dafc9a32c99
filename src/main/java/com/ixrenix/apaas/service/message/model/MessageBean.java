package com.ixrenix.apaas.service.message.model;

/**
 * One message of the message service (table MESSAGE_BEAN): its type and sub type, the text shown
 * in the lists, the raw JSON payload and whether it was read.
 */
public class MessageBean {
    private String msgid;
    private String msgtype;
    private String msgsubtype;
    private String title;
    private String content;
    private String jsondata;
    private long sendtime;
    private boolean isread;

    public MessageBean() {
    }

    public MessageBean(String msgid, String msgtype, String msgsubtype, String title, String content,
                       String jsondata, long sendtime, boolean isread) {
        this.msgid = msgid;
        this.msgtype = msgtype;
        this.msgsubtype = msgsubtype;
        this.title = title;
        this.content = content;
        this.jsondata = jsondata;
        this.sendtime = sendtime;
        this.isread = isread;
    }

    public String getMsgid() { return msgid; }
    public void setMsgid(String msgid) { this.msgid = msgid; }
    public String getMsgtype() { return msgtype; }
    public void setMsgtype(String msgtype) { this.msgtype = msgtype; }
    public String getMsgsubtype() { return msgsubtype; }
    public void setMsgsubtype(String msgsubtype) { this.msgsubtype = msgsubtype; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getJsondata() { return jsondata; }
    public void setJsondata(String jsondata) { this.jsondata = jsondata; }
    public long getSendtime() { return sendtime; }
    public void setSendtime(long sendtime) { this.sendtime = sendtime; }
    public boolean getIsread() { return isread; }
    public void setIsread(boolean isread) { this.isread = isread; }
}
