/*
 * Display titles for message-list entries, passed through translation by some of the models.
 */
package com.ixrenix.apaas.engine.message.model;

public class Constants {
    public static final String MESSAGE_WORK = "工作消息";
    public static final String MESSAGE_INFORMATION = "资讯消息";

    public static final String MESSAGE_STORE = "终端表现智能推送";

    public static final String MESSAGE_APPUPDATE = "新版本提示";
}
