/*
 * Holds one unread counter per message type; the msgtype string is the MESSAGE_UNREAD_BEAN primary
 * key, and count is a NOT NULL integer that is 0 until set.
 */
package com.ixrenix.apaas.service.message.model;

/** Count of unread messages of one message type (table MESSAGE_UNREAD_BEAN). */
public class MessageUnreadBean {
    private String msgtype;
    private int count;

    public MessageUnreadBean() {
    }

    public MessageUnreadBean(String msgtype, int count) {
        this.msgtype = msgtype;
        this.count = count;
    }

    public String getMsgtype() { return msgtype; }
    public void setMsgtype(String msgtype) { this.msgtype = msgtype; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
