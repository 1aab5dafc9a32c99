package net.dalrezo.aidetect.bean;

import net.quarora.ai.reqt.BizLogRequest;

/** One business log entry kept on the device until the AI platform has it. */
public class BusinessLogInfo extends BizLogRequest.BizLog {
    private transient long id;

    public BusinessLogInfo(long id, String time, String tag, String category, String message, String payload) {
        this.id = id;
        this.time = time;
        this.tag = tag;
        this.category = category;
        this.message = message;
        this.payload = payload;
    }

    public long getId() {
        return id;
    }
}
