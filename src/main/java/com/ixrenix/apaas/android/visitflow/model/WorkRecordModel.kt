/*
 * Builds a read-only work record from a map with lowercase string keys. Any missing key leaves its
 * field as an empty string, and the raw visit status code becomes an enum constant.
 */
package com.ixrenix.apaas.android.visitflow.model

class WorkRecordModel(raw: Map<String, String>) {
    val recordID: String
    val recordDate: String
    val userID: String
    val customerID: String
    val visitTime: String
    val visitContent: String
    val remark: String
    val customerType: String
    val visitContentID: String
    val workID: String
    val stepID: String
    val caseCode: String
    /**
     * Never null: the init block always assigns one of the four constants.
     */
    val visitStatus: VisitStatusType

    enum class VisitStatusType(val value: String) {
        NONE("1"),
        VISITING("2"),
        VISITED("3"),
        SKIP("4")
    }

    init {
        this.recordID = raw["recordid"] ?: ""
        this.recordDate = raw["recorddate"] ?: ""
        this.userID = raw["userid"] ?: ""
        this.customerID = raw["customerid"] ?: ""
        this.visitTime = raw["visittime"] ?: ""
        this.visitContent = raw["visitcontent"] ?: ""
        this.remark = raw["remark"] ?: ""
        this.customerType = raw["customertype"] ?: ""
        this.visitContentID = raw["visitcontentid"] ?: ""
        this.workID = raw["workid"] ?: ""
        this.stepID = raw["stepid"] ?: ""
        this.caseCode = raw["casecode"] ?: ""
        // The codes "1" to "4" map to their matching constants. A missing key or any other string,
        // such as "7", falls back to NONE, so an unknown code cannot be told apart from "1".
        when (raw["visitstatus"] ?: "") {
            VisitStatusType.NONE.value -> this.visitStatus = VisitStatusType.NONE
            VisitStatusType.VISITING.value -> this.visitStatus = VisitStatusType.VISITING
            VisitStatusType.VISITED.value -> this.visitStatus = VisitStatusType.VISITED
            VisitStatusType.SKIP.value -> this.visitStatus = VisitStatusType.SKIP
            else -> this.visitStatus = VisitStatusType.NONE
        }
    }
}
