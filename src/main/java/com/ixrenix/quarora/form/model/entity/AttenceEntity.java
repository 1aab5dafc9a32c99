/*
 * Carries attendance data. The outer class holds one schedule's sign settings, location and IDs as
 * strings behind getters and setters, and the inner classes hold individual sign records and
 * groupings of them. SignRecord defines equality through the text built by toString and orders
 * records by sign date, so sorting and duplicate checks depend on different fields. None of the
 * inner classes is static, so each instance can only be created through an enclosing
 * AttenceEntity.
 */
package com.ixrenix.quarora.form.model.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 考勤实体对象
 */
public class AttenceEntity implements Serializable {
    /**
     * Each field is a String, including latitude, longitude and deviation; setters store values as
     * given, with no parsing or range checks.
     */
    private String timesegmentidSignonetime;
    private String timesegmentidSignoutlimittime;
    private String latitude;
    private String longitude;
    private String adress;
    private String deviation;
    private String takephotoset;
    private String recordDate;
    private String iscross;
    private String workplanid;
    private String signonlimittime;
    private String timearrangement;
    private String worksetid;
    private String curLongitude;
    private String curLatitude;
    private String timeArrangeID;

    public String getTimesegmentidSignonetime() {
        return timesegmentidSignonetime;
    }

    public void setTimesegmentidSignonetime(String timesegmentidSignonetime) {
        this.timesegmentidSignonetime = timesegmentidSignonetime;
    }

    public String getTimesegmentidSignoutlimittime() {
        return timesegmentidSignoutlimittime;
    }

    public void setTimesegmentidSignoutlimittime(String timesegmentidSignoutlimittime) {
        this.timesegmentidSignoutlimittime = timesegmentidSignoutlimittime;
    }


    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getTimeArrangeID() {
        return timeArrangeID;
    }

    public void setTimeArrangeID(String timeArrangeID) {
        this.timeArrangeID = timeArrangeID;
    }

    // 工作计划id
    public String getWorkplanid() {
        return workplanid;
    }

    public void setWorkplanid(String workplanid) {
        this.workplanid = workplanid;
    }

    // 是否跨天
    public String getIscross() {
        return iscross;
    }

    public void setIscross(String iscross) {
        this.iscross = iscross;
    }

    public String getSignonlimittime() {
        return signonlimittime;
    }

    public void setSignonlimittime(String signonlimittime) {
        this.signonlimittime = signonlimittime;
    }

    public String getTimearrangement() {
        return timearrangement;
    }

    public void setTimearrangement(String timearrangement) {
        this.timearrangement = timearrangement;
    }

    public String getWorksetid() {
        return worksetid;
    }

    public void setWorksetid(String worksetid) {
        this.worksetid = worksetid;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDeviation() {
        return deviation;
    }

    public void setDeviation(String deviation) {
        this.deviation = deviation;
    }

    public String getTakephotoset() {
        return takephotoset;
    }

    public void setTakephotoset(String takephotoset) {
        this.takephotoset = takephotoset;
    }

        /**
         * Pairs two groupings of sign records, each a list of lists. The no-argument constructor
         * leaves both fields null.
         */
        public class AttenceContentBean {

            public List<List<SignRecord>> recordsSelf;

            public List<List<SignRecord>> recordsBranch;

            public AttenceContentBean() {
            }

            public AttenceContentBean(
                    List<List<SignRecord>> recordsSelf,
                    List<List<SignRecord>> recordsBranch) {
                // Keeps the given lists themselves, so later changes the caller makes to them show
                // through here.
                this.recordsSelf = recordsSelf;
                this.recordsBranch = recordsBranch;
            }
        }

        /**
         * Serializable, but as a non-static inner class it holds a reference to its enclosing
         * AttenceEntity, which is serialized along with it.
         */
        public class AttenceBean implements Serializable {
            public String recorddate;
            public String signtype;
            public String signdatetime;
            public String signstatus;
            public String takephoto;
            public String address;
            public String timesegmentid;
            public String workplanid;
            public String timearrangement;
            public String remark;
            public String latlng;
            public String deviation;
            public String isTrick;//是否作弊
            public String filePath;
            public double distanceDegree;
            //变更位置距离及状态
            public boolean distanceLeagle = true;
            public String lateminutes;
            public String earlyleaveminutes;

            /**
             * Values are typed as Object, so serializing an AttenceBean works only if this map and
             * every value put in it are themselves Serializable.
             */
            public Map<String, Object> locationRawInfo;

        }

        /**
         * Holds one sign time, type and status as strings behind plain getters and setters.
         */
        public class PeriodRecord {
            private String signDateTime;
            private String signType;
            private String signStatus;


            public String getSignDateTime() {
                return signDateTime;
            }

            public void setSignDateTime(String signDateTime) {
                this.signDateTime = signDateTime;
            }

            public String getSignType() {
                return signType;
            }

            public void setSignType(String signType) {
                this.signType = signType;
            }

            public String getSignStatus() {
                return signStatus;
            }

            public void setSignStatus(String signStatus) {
                this.signStatus = signStatus;
            }
        }

        /**
         * compareTo orders records by signDate, while equals compares the toString text, which
         * leaves signDate out. Two records can therefore be equal yet compare as non-zero, or
         * compare as zero yet not be equal.
         */
        public class SignRecord implements Comparable<SignRecord>{

            public SignRecord() {
            }

            private String takePhoto;
            private String signStatus;
            private String signDate;
            private String signDateTime;
            private String signType;

            private String address ;

            private String remark;

            /**
             * Read by toString and equals, whereas signDate, name and ext are not.
             */
            private String Date;

            private String name;

            private String ext;

            public String getSignDate() {
                return signDate;
            }

            public void setSignDate(String signDate) {
                this.signDate = signDate;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getExt() {
                return ext;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            public String getDate() {
                return Date;
            }

            public void setDate(String date) {
                Date = date;
            }

            public String getSignType() {
                return signType;
            }

            public void setSignType(String signType) {
                this.signType = signType;
            }

            public String getSignDateTime() {
                return signDateTime;
            }

            public void setSignDateTime(String signDateTime) {
                this.signDateTime = signDateTime;
            }

            public String getSignStatus() {
                return signStatus;
            }

            public void setSignStatus(String signStatus) {
                this.signStatus = signStatus;
            }

            public String getTakePhoto() {
                return takePhoto;
            }

            public void setTakePhoto(String takePhoto) {
                this.takePhoto = takePhoto;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                // Trims the remark on the way in, so stored remarks have no surrounding spaces,
                // and a null argument throws NullPointerException.
                this.remark =remark.trim();
            }

            public boolean equals(Object obj ){
                // Casts without a type check, so comparing with an object that is not a SignRecord
                // throws ClassCastException, and comparing with null throws NullPointerException.
                return ((SignRecord)obj).toString().equals(this.toString());
            }

            @Override
            public int compareTo(SignRecord o) {
                // 按签到日期排序
                return this.getSignDate().compareTo(o.getSignDate());
            }

            public String toString() {
                // Joins six fields with no separator, and a null field is written as the text
                // null; for example, a record with no remark has "null" in that place.
                return this.getSignDateTime() +
                        this.getAddress() +
                        this.getDate() +
                        this.getRemark() +
                        this.getSignStatus() +
                        this.getTakePhoto();
            }
        }
}
