/*
 * Records which pages of a flow have a saved status on a given day, in a local "flowStatus" table.
 * Every call is queued on one single-thread executor, so open, saves and queries run in the order
 * they were submitted. Calling open first makes the table exist before later inserts or selects
 * run. getStatus returns its results on the main thread through a callback.
 */
package com.ixrenix.apaas.vm.scene.flowPage.db

import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.sqlite.TableColumn
import java.util.concurrent.Executors

class FlowStatusDB {

    companion object {
        /**
         * Because it lives in the companion object, this one queue orders database work across
         * every FlowStatusDB instance.
         */
        private val threadPool = Executors.newSingleThreadExecutor()
    }

    fun open() {
        threadPool.submit {
            // Skips creation when the table already exists, so open can be called more than once.
            if (OfflineData.isTableExist("flowStatus")) return@submit

            val table = arrayOf(
                TableColumn("markID", TableColumn.Type.TEXT, false, false, null),   // 对应流程页面标识
                TableColumn("pageCode", TableColumn.Type.TEXT, false, false, null), // 对应页面编码
                TableColumn("saveDay", TableColumn.Type.TEXT, false, false, null),  // 对应流程的保存日期
                TableColumn("status", TableColumn.Type.TEXT, false, false, null),
            )
            OfflineData.createTable("flowStatus", table)
        }
    }

    fun saveStatus(markID: String, pageCode: String, saveDay: String) {
        threadPool.submit {
            // Each save inserts a new row whose status is always "1"; earlier rows are neither
            // updated nor deduplicated.
            val map = mutableMapOf(
                "markID" to markID,
                "pageCode" to pageCode,
                "saveDay" to saveDay,
                "status" to "1"
            )

            try {
                OfflineData.insertObject("flowStatus", map)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getStatus(markID: String, saveDay: String, completion: (List<Pair<String, String>>) -> Unit) {
        threadPool.submit {
            val pairs = mutableListOf<Pair<String, String>>()
            try {
                // 转义单引号, 防止SQL注入
                val selSql = "select pageCode, status from flowStatus where markID = '${markID.replace("'", "''")}' and saveDay = '${saveDay.replace("'", "''")}'"
                val statuses = OfflineData.execSelectSQL(selSql)

                for (map in statuses) {
                    pairs.add(Pair(map["pageCode"] ?: "", map["status"] ?: ""))
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs in finally so the callback always fires, with an empty or partial list if
                // the query threw.
                Dispatcher.main {
                    completion(pairs)
                }
            }
        }
    }
}
