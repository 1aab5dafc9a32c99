/*
 * Holds the figures and flags shown on a salesperson's home report as a plain mutable bean. Every
 * field is a String with a public getter and setter, and nothing here is computed, checked or
 * converted. Counts, rates, amounts and role flags therefore arrive already formatted by whoever
 * fills the object, and a field that was never set reads back as null. Most visit and customer
 * metrics come in pairs with a _today or _yesterday suffix, so a caller can show a day's value
 * beside the previous day's. Setters may run in any order, and each one simply overwrites the
 * earlier value.
 */
package com.ixrenix.quarora.form.model.entity;

/**
 * 业务员首页报表接口
 */
public class StatementInfo {


    /**
     * 查询店员今日实际拜访店员家数量
     **/
    private String actualVisitCount;

    /**
     * 查询店员今日应该拜访店员家数量
     **/
    private String planVisitCount;

    /**
     * 查询已成交门店数量
     **/
    private String dealVisitCount;


    /**
     * 计划外拜访门店数量
     **/
    private String outVisitCount;

    /**
     * 签到信息
     **/
    private String signData;

    /**
     * 签到权限
     **/
    private String signRole;


    /**
     * 客户总家数（当日）
     */
    private String totalStore_today;

    /**
     * 新增客户（当日）
     */
    private String newStore_today;

    /**
     * 客户总家数（前一日）
     */
    private String totalStore_yesterday;

    /**
     * 新增客户（前一日）
     */
    private String newStore_yesterday;

    /**
     * 平均门店完成率（当日）
     */
    private String avgStoreCom_today;

    /**
     * 平均门店完成率（前一日）
     */
    private String avgStoreCom_yesterday;

    /**
     * 计划外拜访（当日）
     */
    private String outVisit_today;

    /**
     * 计划外拜访（前一日）
     */
    private String outVisit_yesterday;

    /**
     * 计划内拜访客户数（当日）
     */
    private String planVisit_today;

    /**
     * 计划内拜访客户数（前一日）
     */
    private String planVisit_yesterday;

    /**
     * 已访问客户数（当日）
     */
    private String alreadVisit_today;

    /**
     * 已访问客户数（前一日）
     */
    private String alreadVisit_yesterday;

    /**
     * 成功拜访（当日）
     */
    private String successVisit_today;

    /**
     * 成功拜访（前一日）
     */
    private String successVisit_yesterday;

    /**
     * 本月平均拜访（当日）
     */
    private String avgVisit_today;

    /**
     * 本月平均拜访（前一日）
     */
    private String avgVisit_yesterday;

    /**
     * 拜访完成率（当日）
     */
    private String rateVisit_today;

    /**
     * 拜访完成率（前一日）
     */
    private String rateVisit_yesterday;

    /**
     * 成功拜访率（当日）
     */
    private String rateSuccessVisit_today;

    /**
     * 成功拜访率（前一日）
     */
    private String rateSuccessVisit_yesterday;

    /**
     * 计划内拜访率（当日）
     */
    private String rateInVisit_today;

    /**
     * 计划内拜访率（前一日）
     */
    private String rateInVisit_yesterday;

    /**
     * 平均计划内拜访次数（当日）
     */
    private String InVisit_today;

    /**
     * 平均计划内拜访次数（前一日）
     */
    private String InVisit_yesterday;
    /**
     * 新增成交门店域数（当日）
     */
    private String newDealStore;

    /**
     * 销售数量（考核周期）
     */
    private String saleQuantity;

    /**
     * 销售金额（考核周期）
     */
    private String saleAmount;

    /**
     * 渠道拜访情况
     */
    private String channelVisitSituation;

    /**
     * 渠道本月拜访完成率
     */
    private String channelVisitCompletionRate;

    /**
     * 渠道昨日拜访完成率
     */
    private String channelYestodayVisitCompletionRate;

    /**
     * 渠道拜访周转率
     */
    private String channelVisitTurnverRate;

    /**
     * 渠道昨日拜访周转率
     */
    private String channelYestodayVisitTurnverRate;

    /**
     * 已申请费用
     */
    private String applyCost;

    /**
     * 已执行费用
     */
    private String execCost;


    /**
     * 待投放资产数量
     */
    private String assetDeliveryQuantity;

    /**
     * 异常情况
     */
    private String abnormalConditionQuantity;

    /**
     * 今日巡检数量
     */
    private String todayInspectionQuantity;

    /**
     * 销售权限
     */
    private String saleRole;
    /**
     * 拜访执行权限
     */
    private String visitRole;

    /**
     * 客户管理权限
     */
    private String customRole;

    /**
     * 费用执行权限
     */
    private String costRole;

    /**
     * 渠道资产权限
     */
    private String assetsRole;

    /**
     * 渠道管理权限
     */
    private String channelRole;

    /**
     * The role fields, this one included, are stored exactly as given; no value is interpreted or
     * validated here. Whatever a role string means, such as whether it grants the visit section,
     * is decided by the code that reads it.
     */
    public void setVisitRole(String visitRole) {
        this.visitRole = visitRole;
    }

    /**
     * Returns null until setVisitRole is called, so a reader comparing against a role value must
     * handle null separately.
     */
    public String getVisitRole() {
        return visitRole;
    }

    public void setCustomRole(String customRole) {
        this.customRole = customRole;
    }

    public String getCustomRole() {
        return customRole;
    }

    /**
     * Counts are Strings rather than numbers, so a value such as "12" is shown as it is. Any
     * arithmetic on it needs the caller to parse it first, and that parse fails on an empty or
     * null value.
     */
    public void setActualVisitCount(String actualVisitCount) {
        this.actualVisitCount = actualVisitCount;
    }

    public String getActualVisitCount() {
        return actualVisitCount;
    }

    public void setPlanVisitCount(String planVisitCount) {
        this.planVisitCount = planVisitCount;
    }

    public String getPlanVisitCount() {
        return planVisitCount;
    }

    public void setDealVisitCount(String dealVisitCount) {
        this.dealVisitCount = dealVisitCount;
    }

    public String getDealVisitCount() {
        return dealVisitCount;
    }

    public void setOutVisitCount(String outVisitCount) {
        this.outVisitCount = outVisitCount;
    }

    public String getOutVisitCount() {
        return outVisitCount;
    }

    /**
     * signData is opaque text to this class; its format is set by whoever fills it and is never
     * parsed here.
     */
    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    /**
     * The sign flag and the sign data are separate fields, so setting one neither clears nor
     * changes the other.
     */
    public void setSignRole(String signRole) {
        this.signRole = signRole;
    }

    public String getSignRole() {
        return signRole;
    }

    /**
     * The accessors for the suffixed fields keep the underscore in their names. Bean tools that
     * derive property names from accessors therefore see names like totalStore_today, which match
     * the field spelling.
     */
    public String getTotalStore_today() {
        return totalStore_today;
    }

    public void setTotalStore_today(String totalStore_today) {
        this.totalStore_today = totalStore_today;
    }

    public String getNewStore_today() {
        return newStore_today;
    }

    public void setNewStore_today(String newStore_today) {
        this.newStore_today = newStore_today;
    }

    public String getTotalStore_yesterday() {
        return totalStore_yesterday;
    }

    public void setTotalStore_yesterday(String totalStore_yesterday) {
        this.totalStore_yesterday = totalStore_yesterday;
    }

    public String getNewStore_yesterday() {
        return newStore_yesterday;
    }

    public void setNewStore_yesterday(String newStore_yesterday) {
        this.newStore_yesterday = newStore_yesterday;
    }

    /**
     * Completion rates are kept as Strings, so a value may carry its own formatting, such as a
     * trailing percent sign; this class neither adds nor strips it.
     */
    public String getAvgStoreCom_today() {
        return avgStoreCom_today;
    }

    public void setAvgStoreCom_today(String avgStoreCom_today) {
        this.avgStoreCom_today = avgStoreCom_today;
    }

    public String getAvgStoreCom_yesterday() {
        return avgStoreCom_yesterday;
    }

    public void setAvgStoreCom_yesterday(String avgStoreCom_yesterday) {
        this.avgStoreCom_yesterday = avgStoreCom_yesterday;
    }

    public String getOutVisit_today() {
        return outVisit_today;
    }

    public void setOutVisit_today(String outVisit_today) {
        this.outVisit_today = outVisit_today;
    }

    public String getOutVisit_yesterday() {
        return outVisit_yesterday;
    }

    public void setOutVisit_yesterday(String outVisit_yesterday) {
        this.outVisit_yesterday = outVisit_yesterday;
    }

    public String getPlanVisit_today() {
        return planVisit_today;
    }

    public void setPlanVisit_today(String planVisit_today) {
        this.planVisit_today = planVisit_today;
    }

    /**
     * Unlike the neighbouring daily metrics, this value has a single field with no previous-day
     * counterpart, so a day-to-day comparison has nothing to pair it with.
     */
    public String getNewDealStore() {
        return newDealStore;
    }

    public void setNewDealStore(String newDealStore) {
        this.newDealStore = newDealStore;
    }

    public String getPlanVisit_yesterday() {
        return planVisit_yesterday;
    }

    public void setPlanVisit_yesterday(String planVisit_yesterday) {
        this.planVisit_yesterday = planVisit_yesterday;
    }

    public String getAlreadVisit_today() {
        return alreadVisit_today;
    }

    public void setAlreadVisit_today(String alreadVisit_today) {
        this.alreadVisit_today = alreadVisit_today;
    }

    public String getAlreadVisit_yesterday() {
        return alreadVisit_yesterday;
    }

    public void setAlreadVisit_yesterday(String alreadVisit_yesterday) {
        this.alreadVisit_yesterday = alreadVisit_yesterday;
    }

    public String getSuccessVisit_today() {
        return successVisit_today;
    }

    public void setSuccessVisit_today(String successVisit_today) {
        this.successVisit_today = successVisit_today;
    }

    public String getSuccessVisit_yesterday() {
        return successVisit_yesterday;
    }

    public void setSuccessVisit_yesterday(String successVisit_yesterday) {
        this.successVisit_yesterday = successVisit_yesterday;
    }

    public String getAvgVisit_today() {
        return avgVisit_today;
    }

    public void setAvgVisit_today(String avgVisit_today) {
        this.avgVisit_today = avgVisit_today;
    }

    public String getAvgVisit_yesterday() {
        return avgVisit_yesterday;
    }

    public void setAvgVisit_yesterday(String avgVisit_yesterday) {
        this.avgVisit_yesterday = avgVisit_yesterday;
    }

    public String getRateVisit_today() {
        return rateVisit_today;
    }

    public void setRateVisit_today(String rateVisit_today) {
        this.rateVisit_today = rateVisit_today;
    }

    public String getRateVisit_yesterday() {
        return rateVisit_yesterday;
    }

    public void setRateVisit_yesterday(String rateVisit_yesterday) {
        this.rateVisit_yesterday = rateVisit_yesterday;
    }

    public String getRateSuccessVisit_today() {
        return rateSuccessVisit_today;
    }

    public void setRateSuccessVisit_today(String rateSuccessVisit_today) {
        this.rateSuccessVisit_today = rateSuccessVisit_today;
    }

    public String getRateSuccessVisit_yesterday() {
        return rateSuccessVisit_yesterday;
    }

    public void setRateSuccessVisit_yesterday(String rateSuccessVisit_yesterday) {
        this.rateSuccessVisit_yesterday = rateSuccessVisit_yesterday;
    }

    public String getRateInVisit_today() {
        return rateInVisit_today;
    }

    public void setRateInVisit_today(String rateInVisit_today) {
        this.rateInVisit_today = rateInVisit_today;
    }

    public String getRateInVisit_yesterday() {
        return rateInVisit_yesterday;
    }

    public void setRateInVisit_yesterday(String rateInVisit_yesterday) {
        this.rateInVisit_yesterday = rateInVisit_yesterday;
    }

    /**
     * The field behind this accessor starts with a capital I, while the accessor pair implies the
     * property name inVisit_today. A serializer that reads fields sees the key InVisit_today, and
     * one that reads accessors sees inVisit_today, so the key in use depends on which kind fills
     * or reads the object.
     */
    public String getInVisit_today() {
        return InVisit_today;
    }

    /**
     * The assignment needs no this. because the parameter (lower-case i) and the field (upper-case
     * I) have different names, so nothing is shadowed.
     */
    public void setInVisit_today(String inVisit_today) {
        InVisit_today = inVisit_today;
    }

    public String getInVisit_yesterday() {
        return InVisit_yesterday;
    }

    public void setInVisit_yesterday(String inVisit_yesterday) {
        InVisit_yesterday = inVisit_yesterday;
    }

    /**
     * Sales quantity and amount cover the assessment period rather than a single day, so they have
     * no _today or _yesterday variants.
     */
    public void setSaleQuantity(String saleQuantity) {
        this.saleQuantity = saleQuantity;
    }

    public String getSaleQuantity() {
        return saleQuantity;
    }

    public void setSaleAmount(String saleAmount) {
        this.saleAmount = saleAmount;
    }

    public String getSaleAmount() {
        return saleAmount;
    }

    public void setChannelVisitSituation(String channelVisitSituation) {
        this.channelVisitSituation = channelVisitSituation;
    }

    public String getChannelVisitSituation() {
        return channelVisitSituation;
    }

    /**
     * Channel rates come as a current-month value here and a previous-day value in the matching
     * Yestoday field. This mirrors the suffixed pairs above under a different naming scheme.
     */
    public void setChannelVisitCompletionRate(String channelVisitCompletionRate) {
        this.channelVisitCompletionRate = channelVisitCompletionRate;
    }

    public String getChannelVisitCompletionRate() {
        return channelVisitCompletionRate;
    }

    public void setChannelYestodayVisitCompletionRate(String channelYestodayVisitCompletionRate) {
        this.channelYestodayVisitCompletionRate = channelYestodayVisitCompletionRate;
    }

    public String getChannelYestodayVisitCompletionRate() {
        return channelYestodayVisitCompletionRate;
    }

    public void setChannelVisitTurnverRate(String channelVisitTurnverRate) {
        this.channelVisitTurnverRate = channelVisitTurnverRate;
    }

    public String getChannelVisitTurnverRate() {
        return channelVisitTurnverRate;
    }

    public void setChannelYestodayVisitTurnverRate(String channelYestodayVisitTurnverRate) {
        this.channelYestodayVisitTurnverRate = channelYestodayVisitTurnverRate;
    }

    public String getChannelYestodayVisitTurnverRate() {
        return channelYestodayVisitTurnverRate;
    }

    /**
     * Applied and executed cost are independent strings; nothing here ties the executed figure to
     * the applied one.
     */
    public void setApplyCost(String applyCost) {
        this.applyCost = applyCost;
    }

    public String getApplyCost() {
        return applyCost;
    }

    public void setExecCost(String execCost) {
        this.execCost = execCost;
    }

    public String getExecCost() {
        return execCost;
    }

    /**
     * The asset, abnormal-condition and inspection counts are set and read independently; any one
     * left unset stays null rather than zero.
     */
    public void setAssetDeliveryQuantity(String assetDeliveryQuantity) {
        this.assetDeliveryQuantity = assetDeliveryQuantity;
    }

    public String getAssetDeliveryQuantity() {
        return assetDeliveryQuantity;
    }

    public void setAbnormalConditionQuantity(String abnormalConditionQuantity) {
        this.abnormalConditionQuantity = abnormalConditionQuantity;
    }

    public String getAbnormalConditionQuantity() {
        return abnormalConditionQuantity;
    }

    public void setTodayInspectionQuantity(String todayInspectionQuantity) {
        this.todayInspectionQuantity = todayInspectionQuantity;
    }

    public String getTodayInspectionQuantity() {
        return todayInspectionQuantity;
    }

    /**
     * There are six section roles plus signRole, and each setter only stores its string. None of
     * the roles restricts which metric fields may be set or read on this object.
     */
    public void setSaleRole(String saleRole) {
        this.saleRole = saleRole;
    }

    public String getSaleRole() {
        return saleRole;
    }

    public void setAssetsRole(String assetsRole) {
        this.assetsRole = assetsRole;
    }

    public String getAssetsRole() {
        return assetsRole;
    }

    public void setChannelRole(String channelRole) {
        this.channelRole = channelRole;
    }

    public String getChannelRole() {
        return channelRole;
    }

    /**
     * Returns exactly what was stored, including null or an empty string, so a caller checking
     * this permission must handle both.
     */
    public void setCostRole(String costRole) {
        this.costRole = costRole;
    }

    public String getCostRole() {
        return costRole;
    }
}
