/*
 * Contract for one item in a send queue: it exposes an id, label, content and send time, performs
 * the send and reports a SendMessageResult, and can be cancelled.
 */
package com.ixrenix.apaas.sendqueue;

public interface ISendQueueModel {

    String getRefrenceId();

    String getLabel();

    String getContent();

    void setContent(String content);

    long getSendtime();

    SendMessageResult sendMessage();

    void cancel();


    enum Status {
        Waiting(0, "待发送"),
        Sending(1, "发送中"),
        Success(2, "发送成功"),
        Failed(3, "发送失败");

        public int code;
        public String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Unknown codes map to Waiting here, while getMessage returns an empty string for them.
         */
        public static Status match(int code) {
            for (Status v : values()) {
                if (code == v.code) {
                    return v;
                }
            }
            return Waiting;
        }


        public static String getMessage(int code) {
            for (Status v : values()) {
                if (code == v.code) {
                    return v.message;
                }
            }
            return "";
        }
    }

}
