/*
 * Checked exception naming the message type that has no registered link class.
 */
package com.ixrenix.apaas.engine.message.customermessage;

public class MessageLinkNotFoundException extends Exception {
    public MessageLinkNotFoundException(String msgType){
        super(String.format("消息类型为%s的界面不能展示",msgType));
    }
}
