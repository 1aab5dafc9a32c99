/*
 * Holds a price-tag recognition result: an id, the image URL, a tenant, creation and update times,
 * two integer statuses, and a list of nested match entries, each with a SKU name, price tag and
 * SKU number. Nothing here parses or checks values: times stay raw strings, statuses are
 * uninterpreted ints, and every field is private and reached through its getter/setter pair. The
 * match list is stored and returned by reference, so a caller that edits the returned list changes
 * this object's state.
 */
package com.ixrenix.quarora.bean;

import java.util.List;

public class AIPriceTagResult {

    /**
     * Kept as a long, while tenantId is an int.
     */
    private long priceId;
    private String priceUrl;
    private int tenantId;
    private String createTime;
    private String updateTime;
    private int priceTagStatus;
    private int matchPriceStatus;
    /**
     * Null until it is set; the getter then returns null rather than an empty list.
     */
    private List<PriceTagMatchResultBean> priceTagMatchResult;

    public long getPriceId() {
        return priceId;
    }

    public void setPriceId(long priceId) {
        this.priceId = priceId;
    }

    public String getPriceUrl() {
        return priceUrl;
    }

    public void setPriceUrl(String priceUrl) {
        this.priceUrl = priceUrl;
    }

    public int getTenantId() {
        return tenantId;
    }

    public void setTenantId(int tenantId) {
        this.tenantId = tenantId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getPriceTagStatus() {
        return priceTagStatus;
    }

    public void setPriceTagStatus(int priceTagStatus) {
        this.priceTagStatus = priceTagStatus;
    }

    public int getMatchPriceStatus() {
        return matchPriceStatus;
    }

    public void setMatchPriceStatus(int matchPriceStatus) {
        this.matchPriceStatus = matchPriceStatus;
    }

    public List<PriceTagMatchResultBean> getPriceTagMatchResult() {
        return priceTagMatchResult;
    }

    public void setPriceTagMatchResult(List<PriceTagMatchResultBean> priceTagMatchResult) {
        this.priceTagMatchResult = priceTagMatchResult;
    }

    /**
     * Static, so entries can be created without an enclosing AIPriceTagResult instance. All three
     * values are plain strings, including skuNum.
     */
    public static class PriceTagMatchResultBean {

        private String skuName;
        private String priceTag;
        private String skuNum;

        public String getSkuName() {
            return skuName;
        }

        public void setSkuName(String skuName) {
            this.skuName = skuName;
        }

        public String getPriceTag() {
            return priceTag;
        }

        public void setPriceTag(String priceTag) {
            this.priceTag = priceTag;
        }

        public String getSkuNum() {
            return skuNum;
        }

        public void setSkuNum(String skuNum) {
            this.skuNum = skuNum;
        }
    }
}
