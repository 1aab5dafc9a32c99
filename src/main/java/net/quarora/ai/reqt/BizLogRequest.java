/*
 * Wraps the log entries under bizLogs. Each entry's fields other than uploadTime are protected, so
 * only this package or a subclass of BizLog can fill them.
 */
package net.quarora.ai.reqt;

import java.util.List;

/** Business log entries sent to the AI platform. */
public class BizLogRequest {
    private List<BizLog> bizLogs;

    public void setBizLogs(List<BizLog> bizLogs) {
        this.bizLogs = bizLogs;
    }

    public static class BizLog {
        protected String time;
        protected String tag;
        protected String category;
        protected String message;
        protected String payload;
        protected String uploadTime;

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }
    }
}
