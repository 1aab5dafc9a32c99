/*
 * A Gson-mapped record of one step in an approval trace: the activity it belongs to, who handled
 * it and when, the choice made and its label, free-text comments, and nested review and attachment
 * lists. Each field is filled from a JSON key prefixed "af_". Most fields can only be read after
 * parsing; copySend and attachments also have setters, so callers can replace them. Review and
 * Attachments share the same time-plus-message shape.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProcessTraces {

        /**
         * TimeLineActivity groups consecutive traces by this value, and a trace whose value is
         * "af_initiatetask" always starts a new group even after another one.
         */
        @SerializedName("af_actid")
        private String actId;

        @SerializedName("af_actname")
        private String actName;

        @SerializedName("af_acttype")
        private String actType;

        @SerializedName("af_assignee")
        private String assignee;

        @SerializedName("af_assigneecode")
        private String assigneeCode;

        @SerializedName("af_comments")
        private String comments;

        /**
         * Raw choice value; choiceName below holds the label that ConcreteContentView shows.
         */
        @SerializedName("af_choice")
        private String choice;

        @SerializedName("af_choicename")
        private String choiceName;

        /**
         * Kept as the string from the JSON; ConcreteContentView hides the time row when it is null
         * or empty.
         */
        @SerializedName("af_handletime")
        private String handleTime;

        /**
         * Gson leaves this null when the key is absent, so readers must allow for a null list as
         * well as an empty one.
         */
        @SerializedName("af_reviews")
        private ArrayList<Review> reviews;

        @SerializedName("af_taskid")
        private String taskId;

        @SerializedName("af_group")
        private String group;

        /**
         * ConcreteContentView calls equals on this value directly, so every trace it displays
         * needs this key. The value "contersign" shows one badge and "delegate" another.
         */
        @SerializedName("af_taskcategory")
        private String taskCategory;

        @SerializedName("af_copysend")
        private String copySend;

        @SerializedName("af_attachments")
        private ArrayList<Attachments> attachments;

        /**
         * When not blank, this is appended in parentheses after the assignee name in the history
         * row.
         */
        @SerializedName("af_postname")
        private String postName;

        @SerializedName("af_refpostname")
        private String  refPostName;


        @SerializedName("af_orgname")
        private String orgName;

        @SerializedName("af_phonenumber")
        private String phoneNumber;

        public String getPostName() {
                return postName;
        }

        public String getActId() {
                return actId;
        }

        public String getActName() {
                return actName;
        }

        public String getAssigneeCode() {
                return assigneeCode;
        }

        public String getAssignee() {
                return assignee;
        }

        public String getHandleTime() {
                return handleTime;
        }

        public String getComments() {
                return comments;
        }

        public String getChoice() {
                return choice;
        }

        public String getChoiceName() {
                return choiceName;
        }

        public ArrayList<Review> getReviews() {
                return reviews;
        }

        public String getTaskId() {
                return taskId;
        }

        public String getGroup() {
                return group;
        }

        public String getTaskCategory() {
                return taskCategory;
        }

        public String getCopySend() {
                return copySend;
        }

        /**
         * Replaces the value read from JSON; no check is made on the new string.
         */
        public void setCopySend(String copySend) {
                this.copySend = copySend;
        }

        public ArrayList<Attachments> getAttachments() {
                return attachments;
        }

        /**
         * Replaces the whole list reference rather than adding entries to the parsed list.
         */
        public void setAttachments(ArrayList<Attachments> attachments) {
                this.attachments = attachments;
        }

        /** A review (comment) left on a trace: its time ("yyyy-MM-dd HH:mm:ss") and text. */
        public static class Review {
                @SerializedName("af_time")
                public String afTime;
                @SerializedName("af_msg")
                public String afMsg;
        }

        /** An attachment message left on a trace: its time and a JSON array of AttDetailItem. */
        public static class Attachments {
                @SerializedName("af_time")
                public String afTime;
                @SerializedName("af_msg")
                public String afMsg;
        }
}
