/*
 * Turns one work-circle post, delivered as a map keyed by lower-case server column names, into a
 * view model for a feed item. The constructor copies the scalar keys into String fields and parses
 * three JSON-bearing keys: likeobj becomes a list of WorkMomentsLikeBean, authorinfo becomes a
 * WorkMomentsAuthor, and photocontent becomes PhotoValue entries. Display strings are built lazily
 * on first request and then cached in fields, so later changes to the underlying data are not
 * reflected. These are the formatted publish time, the plain address, the joined like names, the
 * two-line like summary and the author label. The original map is kept so getRawValue can return
 * any column, with the like and collect flags taken from their setters instead.
 */
package com.ixrenix.quarora.form.model.entity;

import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.widget.view.photo.PhotoValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instances can only be built from a map, because there is no no-argument constructor. The inner
 * classes are non-static, so creating one needs an outer instance.
 */
public class WorkMomentsListBean {


    /**
     * Holds the map passed to the constructor by reference. getRawValue reads from it, but
     * setIsCollect and setIsLike never write back into it.
     */
    private Map<String, Object> rawMap;
    /**
     * isown : 是否是自己创建的内容(1：是，0：不是)
     */

    private String isOwn;
    /**
     * likeobj : 点赞人员集合
     */

    private List<WorkMomentsLikeBean> likeUsers = new ArrayList<>();
    /**
     * createtime : 创建时间
     */

    private String createTime;
    /**
     * wordcontent : 文字内容
     */

    private String wordContent;
    /**
     * address : 位置信息
     */

    private String address;
    /**
     * sourcecontentid : 原文内容id
     */

    private String sourceContentId;
    /**
     * timelineid : 动态内容id
     */

    private String timelineId;
    /**
     * contentid : 内容id
     */

    private String contentId;
    /**
     * authorid : 创作者的任职id
     */

    private String authorId;
    /**
     * reprintauthorid : 转载者的任职id
     */

    private String reprintAuthorId;
    /**
     * iscollect : 该评论当前用户是否收藏 1:收藏 0:不收藏
     */

    private String isCollect;
    /**
     * 当前用户是否已对该微博点赞 1:点赞 0:无点赞
     */
    private String isLike;
    /**
     * photocontent : 照片内容
     */

    private List<PhotoValue> photos = new ArrayList<>();
    /**
     * dimensionid : 版块id
     */

    private String dimensionId;
    /**
     * ispreprint : 是否转载 (1：是，0：不是)
     */

    private String isPreprint;
    /**
     * authorinfo : 创作人基础信息
     */

    private WorkMomentsAuthor authorInfo;
    /**
     * publishtime : 发表时间
     */

    private String publishTime;
    /**
     * reprintdescription : 转载时的描述内容
     */

    private String reprintDescription;
    /**
     * publishdate : 发表时间
     */

    private String publishDate;
    /**
     * 位置数据
     */
    private String realAddress;
    /**
     * 版块名字
     */
    private String dimensionName;
    /**
     * 创建人id
     */
    private String memberId;
    /**
     * 格式化的发表时间
     */
    private String publishDateFormatString;
    /**
     * 格式化的点赞人员
     */
    private String likeUsersDisplayString;
    /**
     * 未展开时显示的点赞人员
     */
    private String likeUsersUnexpandDisplayString;
    /**
     * 工作圈当前正文是否展开
     */
    private boolean isExpand = false;
    /**
     * Cached author label built by getUserName; null means it has not been built yet.
     */
    private String userName;

    /**
     * Each scalar key is copied through toString. A missing key gives "", but a key that is
     * present with a null value throws NullPointerException out of the constructor.
     */
    public WorkMomentsListBean(Map<String, Object> map) {
        rawMap = map;
        isOwn = map.containsKey("isown") ? map.get("isown").toString() : "";
        createTime = map.containsKey("createtime") ? map.get("createtime").toString() : "";
        wordContent = map.containsKey("wordcontent") ? map.get("wordcontent").toString() : "";
        address = map.containsKey("address") ? map.get("address").toString() : "";
        sourceContentId = map.containsKey("sourcecontentid") ? map.get("sourcecontentid").toString() : "";
        timelineId = map.containsKey("timelineid") ? map.get("timelineid").toString() : "";
        contentId = map.containsKey("contentid") ? map.get("contentid").toString() : "";
        authorId = map.containsKey("authorid") ? map.get("authorid").toString() : "";
        reprintAuthorId = map.containsKey("reprintauthorid") ? map.get("reprintauthorid").toString() : "";
        isCollect = map.containsKey("iscollect") ? map.get("iscollect").toString() : "";
        dimensionId = map.containsKey("dimensionid") ? map.get("dimensionid").toString() : "";
        isPreprint = map.containsKey("ispreprint") ? map.get("ispreprint").toString() : "";
        isLike = map.containsKey("islike") ? map.get("islike").toString() : "";
        publishTime = map.containsKey("publishtime") ? map.get("publishtime").toString() : "";
        reprintDescription = map.containsKey("reprintdescription") ? map.get("reprintdescription").toString() : "";
        publishDate = map.containsKey("publishdate") ? map.get("publishdate").toString() : "";
        dimensionName = map.containsKey("dimensionname") ? map.get("dimensionname").toString() : "";
        memberId = map.containsKey("memberid") ? map.get("memberid").toString() : "";

        // The like users come from parsing the value's text with Gson as an array of maps. A
        // failure is only logged. likeUsers then stays empty, or keeps the entries that were added
        // before the failure.
        try {
            String likeobjJsonStr = "";
            if (map.containsKey("likeobj")) {
                likeobjJsonStr = map.get("likeobj").toString();
            }
            if (likeobjJsonStr.length() > 0) {
                Gson gson = new Gson();
                Map[] models = gson.fromJson(likeobjJsonStr, Map[].class);
                if (models != null) {
                    for (Map mapItem : models) {
                        likeUsers.add(new WorkMomentsLikeBean(mapItem));

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing, empty or unparsable authorinfo leaves authorInfo null. getUserName
        // dereferences authorInfo, so it depends on this key having parsed.
        try {
            String authorinfoJsonStr = "";
            if (map.containsKey("authorinfo")) {
                authorinfoJsonStr = map.get("authorinfo").toString();
            }
            if (authorinfoJsonStr.length() > 0) {
                Gson gson = new Gson();
                Map authorinfoMap = gson.fromJson(authorinfoJsonStr, Map.class);
                authorInfo = new WorkMomentsAuthor(authorinfoMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no photocontent the text is "", for which Gson returns null, so no photos are
        // added. Each element must be a JSON object; otherwise the cast throws, which ends the
        // loop and keeps the photos added so far.
        try {
            String photoContentJsonStr = "";
            if (map.containsKey("photocontent")) {
                photoContentJsonStr = map.get("photocontent").toString();
            }
            JsonArray jsonArray = new Gson().fromJson(photoContentJsonStr, JsonArray.class);
            if (jsonArray != null) {
                for (JsonElement item : jsonArray) {
                    JsonObject itemObject = (JsonObject) item;
                    String source = "";
                    String dateTime = "";
                    if (itemObject.has("source")) {
                        source = itemObject.get("source").getAsString();
                    }
                    if (itemObject.has("datetime")) {
                        dateTime = itemObject.get("datetime").getAsString();
                    }
                    PhotoValue photo = new PhotoValue();
                    // The same source string serves as both the image's file name and its HTTP
                    // URL. createtime is set only when datetime is non-empty, so otherwise
                    // PhotoValue keeps whatever default it has.
                    photo.getImageUri().fileName = source;
                    if (!TextUtils.isEmpty(dateTime)) {
                        photo.getImageUri().createtime = dateTime;
                    }
                    photo.getImageUri().httpUrl = source;
                    photos.add(photo);
                }
            }
        } catch (Exception e) {
            // Unlike the other two parses, this failure prints a fixed message instead of a stack
            // trace.
            System.out.println("工作圈photocontent字段解析失败");
        }

    }

    public Map<String, Object> getRawMap() {
        return rawMap;
    }

    public String getIsOwn() {
        return isOwn;
    }

    /**
     * Returns the live list. The like display strings are cached, so changes made through this
     * list after they were first built do not show in them.
     */
    public List<WorkMomentsLikeBean> getLikeUsers() {
        return likeUsers;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWordContent() {
        return wordContent;
    }

    public String getAddress() {
        return address;
    }

    public String getSourceContentId() {
        return sourceContentId;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getReprintAuthorId() {
        return reprintAuthorId;
    }

    public String getIsCollect() {
        return isCollect;
    }

    /**
     * Updates only this field: getRawValue("iscollect") returns the new value, but rawMap keeps
     * the value the object was built with.
     */
    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public List<PhotoValue> getPhotos() {
        return photos;
    }

    public String getDimensionId() {
        return dimensionId;
    }

    public String getIsPreprint() {
        return isPreprint;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public WorkMomentsAuthor getAuthorInfo() {
        return authorInfo;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getReprintDescription() {
        return reprintDescription;
    }

    public String getPublishDate() {
        return publishDate;
    }

    /**
     * publishTime is read as epoch milliseconds and formatted in the device's default time zone
     * and locale. For example, "0" gives 1970-01-01 00:00:00 when that zone is UTC. A non-numeric
     * or empty value caches "", and the cached result is never recomputed.
     */
    public String publishDateFormatString() {
        if (publishDateFormatString == null) {
            try {
                long timeStamp = Long.parseLong(publishTime);
                Date date = new Date(timeStamp);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                publishDateFormatString = sdf.format(date);
            } catch (Exception e) {
                publishDateFormatString = "";
            }
        }
        return publishDateFormatString;
    }

    /**
     * address holds a JSON object whose "address" member is the readable text, so {"address":"X"}
     * yields X. An empty address makes Gson return null, which gives "", and invalid JSON also
     * gives "". The result is cached in every case.
     */
    public String getRealAddress() {
        if (realAddress == null) {
            try {
                JsonObject itemObject = new Gson().fromJson(address, JsonObject.class);
                if (itemObject == null) {
                    realAddress = "";
                } else {
                    String addressTmpString = "";
                    if (itemObject.has("address")) {
                        addressTmpString = itemObject.get("address").getAsString();
                    }
                    realAddress = addressTmpString;
                }
            } catch (Exception e) {
                e.printStackTrace();
                realAddress = "";
            }
        }
        return realAddress;

    }

    /**
     * Joins the like users' names with a full-width comma, in list order. A blank name still gets
     * its separator, so names A, empty and B give "A，，B". The string is built once and cached.
     */
    public String getLikeUsersDisplayString() {
        if (likeUsersDisplayString == null) {
            likeUsersDisplayString = "";
            for (int i = 0; i < likeUsers.size(); i++) {
                if (i != 0) {
                    likeUsersDisplayString += "，";
                }
                WorkMomentsLikeBean bean = likeUsers.get(i);
                String name = "";
                if (!TextUtils.isEmpty(bean.getMemberName())) {
                    name = bean.getMemberName();
                }
                likeUsersDisplayString += name;
            }
        }
        return likeUsersDisplayString;
    }


    /**
     * Fits the like names into two lines of contentWidth pixels. If the full string measures at
     * most 2 × contentWidth, it is used whole. Otherwise the character budget is 2 × contentWidth
     * divided by one CJK glyph's width, and the tail is replaced by "...等N人点赞". Example: a
     * contentWidth of 300 and a glyph width of 30 give a budget of 20; with 5 users the suffix is
     * 8 characters long, so the first 12 characters are kept. substring needs the budget minus the
     * suffix length to lie between 0 and the string's length. The first computed result is reused
     * for every later paint and width.
     */
    public String getLikeUsersUnexpandString(TextPaint mPaint, int contentWidth) {
        // A zero or negative width returns "" without caching, so a later call made after layout
        // can still compute the summary.
        if (contentWidth <= 0) {
            return "";
        }
        if (likeUsersUnexpandDisplayString == null) {
            //获取当前内容所占的宽度
            float likeUsersDisplayStringWidth = mPaint.measureText(this.getLikeUsersDisplayString());
            if (likeUsersDisplayStringWidth <= contentWidth * 2) {
                likeUsersUnexpandDisplayString = this.getLikeUsersDisplayString();
            } else {
                int limitTextCount = (int) Math.floor(contentWidth * 2 / getSingleCharWidth(mPaint));
                String end = "...等" + this.getLikeUsers().size() + "人点赞";
                String showLikeUserDisplayString = this.getLikeUsersDisplayString().substring(0, limitTextCount - end.length()) + end;
                likeUsersUnexpandDisplayString = showLikeUserDisplayString;
            }
        }
        return likeUsersUnexpandDisplayString;
    }

    /**
     * Uses one full-width CJK glyph as the per-character width, so the budget is counted in
     * full-width characters; narrower Latin text takes up less room than this estimate.
     */
    private float getSingleCharWidth(TextPaint textPaint) {
        return textPaint.measureText("国");
    }

    /**
     * Stores whether the post body is expanded; no other method in this class reads it.
     */
    public void setIsExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public boolean getIsExpand() {
        return isExpand;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public String getMemberId() {
        return memberId;
    }

    /**
     * Holds the author details parsed from authorinfo. Only the first element of the headportrait
     * JSON array becomes headerIcon. An empty, missing or unparsable array leaves headerIcon null,
     * while headPortrait keeps the raw text.
     */
    public class WorkMomentsAuthor {
        /**
         * headportrait : 头像
         */

        private String headPortrait;
        private PhotoValue headerIcon;
        /**
         * membername : 姓名
         */

        private String memberName;
        /**
         * postionname : 任职
         */

        private String postionName;
        /**
         * orgname : 组织
         */

        private String orgName;


        /**
         * The map comes from Gson's untyped parse, which turns JSON numbers into Double, so a
         * numeric field reads back in a form such as "3.0".
         */
        public WorkMomentsAuthor(Map<String, Object> map) {
            headPortrait = map.containsKey("headportrait") ? map.get("headportrait").toString() : "";
            memberName = map.containsKey("membername") ? map.get("membername").toString() : "";
            postionName = map.containsKey("postionname") ? map.get("postionname").toString() : "";
            orgName = map.containsKey("orgname") ? map.get("orgname").toString() : "";

            try {
                JsonArray jsonArray = new Gson().fromJson(headPortrait, JsonArray.class);
                if (jsonArray != null && jsonArray.size() > 0) {
                    JsonObject itemObject = (JsonObject) jsonArray.get(0);
                    String source = "";
                    String dateTime = "";
                    if (itemObject.has("source")) {
                        source = itemObject.get("source").getAsString();
                    }
                    if (itemObject.has("datetime")) {
                        dateTime = itemObject.get("datetime").getAsString();
                    }
                    PhotoValue photo = new PhotoValue();
                    photo.getImageUri().fileName = source;
                    if (!TextUtils.isEmpty(dateTime)) {
                        photo.getImageUri().createtime = dateTime;
                    }
                    photo.getImageUri().httpUrl = source;
                    headerIcon = photo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public String getHeadPortrait() {
            return headPortrait;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getPostionName() {
            return postionName;
        }

        public String getOrgName() {
            return orgName;
        }

        public PhotoValue getHeaderIcon() {
            return headerIcon;
        }
    }

    /**
     * Represents one like entry from likeobj. The no-argument constructor leaves every field null
     * rather than "".
     */
    public class WorkMomentsLikeBean {
        /**
         * headportrait : 头像
         */

        private String headPortrait;
        /**
         * membername : 姓名
         */

        private String memberName;
        /**
         * postionname : 任职
         */

        private String postionName;
        /**
         * 点赞人的id
         */
        private String likembId;

        /**
         * A missing key becomes "". A numeric value from the Gson map reads back in Double form,
         * so a likembid of 12 becomes "12.0".
         */
        WorkMomentsLikeBean(Map<String, Object> map) {
            headPortrait = map.containsKey("headportrait") ? map.get("headportrait").toString() : "";
            memberName = map.containsKey("membername") ? map.get("membername").toString() : "";
            postionName = map.containsKey("postionname") ? map.get("postionname").toString() : "";
            likembId = map.containsKey("likembid") ? map.get("likembid").toString() : "";
        }

        WorkMomentsLikeBean() {

        }

        public String getHeadPortrait() {
            return headPortrait;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getPostionName() {
            return postionName;
        }

        public String getLikembId() {
            return likembId;
        }
    }

    /**
     * 是否有删除权限，isown字段为1时认为有权限
     */
    public boolean canDelete() {
        // Only the exact text "1" grants delete; "", "0", " 1" and "1.0" all return false.
        return !TextUtils.isEmpty(isOwn) && isOwn.equals("1");
    }

    /**
     * 根据字段名获取当前字段的值，没有该字段时返回空字符串
     */
    public String getRawValue(String columnName) {
        // The like and collect flags come from fields, so values set by setIsLike and setIsCollect
        // are returned. Every other column comes from rawMap as it was built. A present value must
        // be a String or the cast throws, and a key mapped to null returns null rather than "".
        if (columnName != null && columnName.equals("iscollect")) {
            return isCollect;
        }
        if (columnName != null && columnName.equals("islike")) {
            return isLike;
        }
        String result = "";
        if (!rawMap.containsKey(columnName)) {
            return result;
        }
        return (String) rawMap.get(columnName);
    }

    /**
     * Builds the label name(position/org), for example A(B/C); a null part shows as empty, so a
     * missing position and org give A(/). authorInfo must be non-null, and the label is cached
     * after the first call.
     */
    public String getUserName() {
        if (userName == null) {
            String memberName = "";
            if (authorInfo.getMemberName() != null) {
                memberName = authorInfo.getMemberName();
            }
            String postionName = "";
            if (authorInfo.getPostionName() != null) {
                postionName = authorInfo.getPostionName();
            }
            String orgName = "";
            if (authorInfo.getOrgName() != null) {
                orgName = authorInfo.getOrgName();
            }
            userName = memberName + "(" + postionName + "/" + orgName + ")";
        }
        return userName;
    }

}
