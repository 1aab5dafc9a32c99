/*
 * Fields are plain strings set one at a time, including the create time, so any date handling
 * happens in the caller. addList and commentList start as empty lists and have no setters. Callers
 * fill them by adding to the lists the getters return, which are the fields themselves. Additions
 * and comments are kept in the order they were added; nothing here sorts them by their time
 * strings.
 */
package ixrenix.quarora.workreports.model;

import java.util.ArrayList;
import java.util.List;

/** One work report as the detail screen shows it, with its later additions and its comments. */
public class WorkReportDetailModel {
    private String detailId;
    private String detailType;
    private String detailAvator;
    private String detailName;
    private String detailCreateTime;
    private String detailSummary;
    private String detailPlan;
    private String detailReceiver;
    /**
     * No setter. Add entries through getAddList, which returns this same list.
     */
    private List<detailAdd> addList = new ArrayList<>();
    /**
     * No setter either. getCommentList returns the live list, so removing from it removes the
     * comment from the model.
     */
    private List<detailComment> commentList = new ArrayList<>();

    public String getDetailId() { return detailId; }
    public void setDetailId(String detailId) { this.detailId = detailId; }
    public String getDetailType() { return detailType; }
    public void setDetailType(String detailType) { this.detailType = detailType; }
    public String getDetailAvator() { return detailAvator; }
    public void setDetailAvator(String detailAvator) { this.detailAvator = detailAvator; }
    public String getDetailName() { return detailName; }
    public void setDetailName(String detailName) { this.detailName = detailName; }
    public String getDetailCreateTime() { return detailCreateTime; }
    public void setDetailCreateTime(String detailCreateTime) { this.detailCreateTime = detailCreateTime; }
    public String getDetailSummary() { return detailSummary; }
    public void setDetailSummary(String detailSummary) { this.detailSummary = detailSummary; }
    public String getDetailPlan() { return detailPlan; }
    public void setDetailPlan(String detailPlan) { this.detailPlan = detailPlan; }
    public String getDetailReceiver() { return detailReceiver; }
    public void setDetailReceiver(String detailReceiver) { this.detailReceiver = detailReceiver; }
    public List<detailAdd> getAddList() { return addList; }
    public List<detailComment> getCommentList() { return commentList; }

    /** A text added to the report later; addtime is a timestamp in milliseconds. */
    public static class detailAdd {
        private String addtext;
        /**
         * Kept as text, so convert it before comparing or sorting. String order matches numeric
         * order only at equal length: "999" sorts after "1000".
         */
        private String addtime;

        public String getAddtext() { return addtext; }
        public void setAddtext(String addtext) { this.addtext = addtext; }
        public String getAddtime() { return addtime; }
        public void setAddtime(String addtime) { this.addtime = addtime; }
    }

    /** A comment; commentId is the report it belongs to, commentTime a timestamp in milliseconds. */
    public static class detailComment {
        private String commentId;
        private String commentText;
        private String commentAvator;
        private String commentName;
        /**
         * Same text form as addtime, with the same caveat for ordering.
         */
        private String commentTime;

        public String getCommentId() { return commentId; }
        public void setCommentId(String commentId) { this.commentId = commentId; }
        public String getCommentText() { return commentText; }
        public void setCommentText(String commentText) { this.commentText = commentText; }
        public String getCommentAvator() { return commentAvator; }
        public void setCommentAvator(String commentAvator) { this.commentAvator = commentAvator; }
        public String getCommentName() { return commentName; }
        public void setCommentName(String commentName) { this.commentName = commentName; }
        public String getCommentTime() { return commentTime; }
        public void setCommentTime(String commentTime) { this.commentTime = commentTime; }
    }
}
