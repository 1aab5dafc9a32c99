package com.ixrenix.quarora.attendance

import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.quarora.attendance.bean.SignRemindBean

/**
 * 从离线数据生成考勤提醒: the user's coming working days with their sign-in and sign-off times,
 * from the offline table kx_sign_remind (id, signdatetime, signoffdatetime).
 */
object SignRemindsDataGenerator {
    private const val TABLE = "kx_sign_remind"

    @JvmStatic
    fun isExistSignData(): Boolean = getSignremindsData().isNotEmpty()

    @JvmStatic
    fun getSignremindsData(): List<SignRemindBean> {
        return try {
            if (!OfflineData.isTableExist(TABLE)) return emptyList()
            OfflineData.execSelectSQL("select id, signdatetime, signoffdatetime from $TABLE order by signdatetime")
                .mapNotNull { row ->
                    val id = row["id"]?.toIntOrNull() ?: return@mapNotNull null
                    SignRemindBean(id, row["signdatetime"], row["signoffdatetime"])
                }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }
}
