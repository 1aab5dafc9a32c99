/*
 * Holds the result of an AI detection run: the number of targets found, where the checked image
 * was uploaded, the time spent in each stage, the SKUs counted in each frame, a long image URL and
 * the tracking order of the targets. The nested beans form a tree: the model holds one
 * UsedTimeBean and a list of FrameInfoBean, and each FrameInfoBean holds a list of SkuCountBean.
 * All accessors are plain field reads and writes with no checks, so any field not set stays at
 * null or zero.
 */
package com.ixrenix.quarora.form.viewmodel;

import java.util.List;

public class AIDetectModel {

    private int total;//识别目标个数
    private String uploadUrl;//检测图片上传地址
    private UsedTimeBean usedTime;//各阶段耗时
    private List<FrameInfoBean> frameInfo;//框号和框中的SKU数量
    private String imageUrl;//长图
    private String trkidNames;//跟踪目标排序

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public UsedTimeBean getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(UsedTimeBean usedTime) {
        this.usedTime = usedTime;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this model. It is
     * null if setFrameInfo was never called.
     */
    public List<FrameInfoBean> getFrameInfo() {
        return frameInfo;
    }

    public void setFrameInfo(List<FrameInfoBean> frameInfo) {
        this.frameInfo = frameInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTrkidNames() {
        return trkidNames;
    }

    public void setTrkidNames(String trkidNames) {
        this.trkidNames = trkidNames;
    }

    /**
     * Three stage durations kept as doubles. No unit is fixed by this code; that depends on
     * whatever fills the bean.
     */
    public static class UsedTimeBean {

        private double downloadTime;
        private double processTime;
        private double uploadTime;

        public double getDownloadTime() {
            return downloadTime;
        }

        public void setDownloadTime(double downloadTime) {
            this.downloadTime = downloadTime;
        }

        public double getProcessTime() {
            return processTime;
        }

        public void setProcessTime(double processTime) {
            this.processTime = processTime;
        }

        public double getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(double uploadTime) {
            this.uploadTime = uploadTime;
        }
    }

    /**
     * Pairs a frame number with the SKU counts found in that frame.
     */
    public static class FrameInfoBean {

        private int frameNum;
        private List<SkuCountBean> skuCount;

        public int getFrameNum() {
            return frameNum;
        }

        public void setFrameNum(int frameNum) {
            this.frameNum = frameNum;
        }

        public List<SkuCountBean> getSkuCount() {
            return skuCount;
        }

        public void setSkuCount(List<SkuCountBean> skuCount) {
            this.skuCount = skuCount;
        }

        /**
         * One SKU found in a frame and how many times it appears. skuName and actualName are
         * stored separately and are not derived from each other.
         */
        public static class SkuCountBean {

            private int count;
            private String skuName;
            private String actualName;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getSkuName() {
                return skuName;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            public String getActualName() {
                return actualName;
            }

            public void setActualName(String actualName) {
                this.actualName = actualName;
            }
        }
    }
}
