/*
 * Runs SQL and record writes against the local offline store for script code. Each annotated
 * public method captures the result of UIFlyCodeThread.escapeOperation() on the calling thread,
 * then hands the raw argument to a private handler. The handler runs on Dispatcher.thread, turns a
 * single value or an array into a list, makes one OfflineData call for reads or writes, and
 * reports through mainThreadSuccessHandler or mainThreadFailHandler. The anonymous
 * CompletionCallback then passes the captured escape value, the result or exception, and the
 * script's success, fail and completion values to the inherited successHandler or failHandler.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject

import com.ixrenix.apaas.FCValue
import com.ixrenix.apaas.FlyCodeAnnotation
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.SystemOperation
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler

/**
 * Every public method follows the same pattern: it captures the escape value first, does its work
 * in the background, and finishes with a callback on the main thread. The private handlers differ
 * only in how they read the input and which OfflineData call they make.
 */
@FlyCodeAnnotation(name = "XPEFCSQLiteDB")
class SQLiteDBImp(callback: UIFlyCodeObjectCallback) : UIFlyCodeObject<SystemOperation>(callback), BasicModelImp {

    @FlyCodeAnnotation(name = "exceQuery")
    fun exceQuery(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        // This is captured before the background work starts, so the callback can still use the
        // same value when the result arrives later on the main thread.
        val escapeThread = UIFlyCodeThread.escapeOperation()
        this@SQLiteDBImp.exceQueryHandler(obj, object : CompletionCallback<Any> {
            override fun successHandler(result: Any) {
                this@SQLiteDBImp.successHandler(escapeThread, result, success, completion)
            }

            override fun failHandler(e: Exception) {
                this@SQLiteDBImp.failHandler(escapeThread, e, fail, completion)
            }
        })
    }

    /**
     * Accepts one SQL string or an array of strings. For any other type, sqlList stays empty, no
     * query runs, and the success result is an empty list.
     */
    private fun exceQueryHandler(obj: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val rs = ArrayList<Any?>()
                val sqlList = ArrayList<String>()
                var isPlural = false
                if (obj is String) {
                    sqlList.add(obj)
                } else if (obj.javaClass.isArray) {
                    isPlural = true
                    for (k in obj as Array<*>) {
                        sqlList.add(k as String)
                    }
                }

                for (sql in sqlList) {
                    // Statements run in array order, one at a time, so rs[i] always matches
                    // sqlList[i].
                    rs.add(OfflineData.execSelectSQL(sql))
                }

                // A single statement yields its own rows; an array yields one row list per statement
                val result = if (isPlural) {
                    // For an array of two queries this is [rowsA, rowsB]. An empty array also
                    // takes this branch and returns an empty list.
                    rs
                } else {
                    (rs.firstOrNull() ?: emptyList<Any>()) as List<*>
                }

                mainThreadSuccessHandler(callback, result)
            } catch (e: java.lang.Exception) {
                // The stack trace is only logged. The exception itself still goes to the script
                // through the fail path.
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    @FlyCodeAnnotation(name = "exceModify")
    fun exceModify(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        this@SQLiteDBImp.exceModifyHandler(obj, object : CompletionCallback<Any> {
            override fun successHandler(result: Any) {
                this@SQLiteDBImp.successHandler(escapeThread, result, success, completion)
            }

            override fun failHandler(e: Exception) {
                this@SQLiteDBImp.failHandler(escapeThread, e, fail, completion)
            }
        })
    }

    /**
     * Uses the same input rules as exceQueryHandler. All statements go to OfflineData in a single
     * execSQLs call, and success always reports true rather than any count.
     */
    private fun exceModifyHandler(obj: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val sqlList = ArrayList<String>()
                if (obj is String) {
                    sqlList.add(obj)
                } else if (obj.javaClass.isArray) {
                    for (k in obj as Array<*>) {
                        sqlList.add(k as String)
                    }
                }

                // An input with no usable statements still reaches this call with an empty list.
                OfflineData.execSQLs(sqlList)
                mainThreadSuccessHandler(callback, true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    @FlyCodeAnnotation(name = "insertObject")
    fun insertObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        this@SQLiteDBImp.insertObjectHandler(obj, object : CompletionCallback<Any> {
            override fun successHandler(result: Any) {
                this@SQLiteDBImp.successHandler(escapeThread, result, success, completion)
            }

            override fun failHandler(e: Exception) {
                this@SQLiteDBImp.failHandler(escapeThread, e, fail, completion)
            }
        })
    }

    /**
     * Accepts one map or an array of maps. Each map is a record that names its target in the
     * "__metaname" entry.
     */
    private fun insertObjectHandler(obj: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val objList = ArrayList<Map<String, String>>()
                if (obj is Map<*, *>) {
                    // This cast is unchecked because of erasure, so non-String values inside the
                    // map are not caught here.
                    objList.add(obj as Map<String, String>)
                } else if (obj.javaClass.isArray) {
                    for (k in obj as Array<*>) {
                        objList.add(k as Map<String, String>)
                    }
                }

                val objs = LinkedHashMap<String, Map<String, String>>()
                for (record in objList) {
                    // toMutableMap makes a copy, so removing "__metaname" below does not change
                    // the caller's map.
                    val resValue: MutableMap<String, String> = record.toMutableMap()
                    val metaName = resValue["__metaname"]
                    // Records without "__metaname" are skipped without any error. If no records
                    // survive, the write call receives an empty map.
                    if (metaName != null) {
                        resValue.remove("__metaname")
                        // Results are keyed by metaName, so a later record with the same name
                        // replaces an earlier one. For example,
                        // [{__metaname:"A",x:"1"},{__metaname:"A",x:"2"}] becomes {A:{x:"2"}}. The
                        // LinkedHashMap keeps each name where it first appeared.
                        objs[metaName] = resValue
                    }
                }

                // All prepared records are passed in one call, and success reports true.
                OfflineData.insertObjects(objs)
                mainThreadSuccessHandler(callback, true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    @FlyCodeAnnotation(name = "updateObject")
    fun updateObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        this@SQLiteDBImp.updateObjectHandler(obj, object : CompletionCallback<Any> {
            override fun successHandler(result: Any) {
                this@SQLiteDBImp.successHandler(escapeThread, result, success, completion)
            }

            override fun failHandler(e: Exception) {
                this@SQLiteDBImp.failHandler(escapeThread, e, fail, completion)
            }
        })
    }

    /**
     * The input rules and record preparation match insertObjectHandler. Only the final OfflineData
     * call is different.
     */
    private fun updateObjectHandler(obj: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val objList = ArrayList<Map<String, String>>()
                if (obj is Map<*, *>) {
                    objList.add(obj as Map<String, String>)
                } else if (obj.javaClass.isArray) {
                    for (k in obj as Array<*>) {
                        objList.add(k as Map<String, String>)
                    }
                }

                // The same one-record-per-metaName rule applies here, so duplicate names keep only
                // the last record's fields.
                val objs = LinkedHashMap<String, Map<String, String>>()
                for (record in objList) {
                    val resValue: MutableMap<String, String> = record.toMutableMap()
                    val metaName = resValue["__metaname"]
                    if (metaName != null) {
                        resValue.remove("__metaname")
                        objs[metaName] = resValue
                    }
                }

                // Sends every prepared record to OfflineData.updateObjects in one call.
                OfflineData.updateObjects(objs)
                mainThreadSuccessHandler(callback, true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    @FlyCodeAnnotation(name = "saveObject")
    fun saveObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        this@SQLiteDBImp.saveObjectHandler(obj, object : CompletionCallback<Any> {
            override fun successHandler(result: Any) {
                this@SQLiteDBImp.successHandler(escapeThread, result, success, completion)
            }

            override fun failHandler(e: Exception) {
                this@SQLiteDBImp.failHandler(escapeThread, e, fail, completion)
            }
        })
    }

    /**
     * The input rules and record preparation match insertObjectHandler. The prepared map goes to
     * insertOrReplaceObjects.
     */
    private fun saveObjectHandler(obj: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val objList = ArrayList<Map<String, String>>()
                if (obj is Map<*, *>) {
                    objList.add(obj as Map<String, String>)
                } else if (obj.javaClass.isArray) {
                    for (k in obj as Array<*>) {
                        objList.add(k as Map<String, String>)
                    }
                }

                val objs = LinkedHashMap<String, Map<String, String>>()
                for (record in objList) {
                    val resValue: MutableMap<String, String> = record.toMutableMap()
                    val metaName = resValue["__metaname"]
                    if (metaName != null) {
                        resValue.remove("__metaname")
                        objs[metaName] = resValue
                    }
                }

                // Sends every prepared record to OfflineData.insertOrReplaceObjects in one call,
                // and success reports true.
                OfflineData.insertOrReplaceObjects(objs)
                mainThreadSuccessHandler(callback, true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    @FlyCodeAnnotation(name = "deleteObject")
    fun deleteObject(obj: Any, success: FCValue, fail: FCValue, completion: FCValue) {
        val escapeThread = UIFlyCodeThread.escapeOperation()
        this@SQLiteDBImp.deleteObjectHandler(obj, object : CompletionCallback<Any> {
            override fun successHandler(result: Any) {
                this@SQLiteDBImp.successHandler(escapeThread, result, success, completion)
            }

            override fun failHandler(e: Exception) {
                this@SQLiteDBImp.failHandler(escapeThread, e, fail, completion)
            }
        })
    }

    /**
     * The input rules and record preparation match insertObjectHandler. The prepared map goes to
     * deleteObjects.
     */
    private fun deleteObjectHandler(obj: Any, callback: CompletionCallback<Any>) {
        Dispatcher.thread {
            try {
                val objList = ArrayList<Map<String, String>>()
                if (obj is Map<*, *>) {
                    objList.add(obj as Map<String, String>)
                } else if (obj.javaClass.isArray) {
                    for (k in obj as Array<*>) {
                        objList.add(k as Map<String, String>)
                    }
                }

                val objs = LinkedHashMap<String, Map<String, String>>()
                for (record in objList) {
                    val resValue: MutableMap<String, String> = record.toMutableMap()
                    // After "__metaname" is removed, the remaining entries of each record are
                    // passed to deleteObjects.
                    val metaName = resValue["__metaname"]
                    if (metaName != null) {
                        resValue.remove("__metaname")
                        objs[metaName] = resValue
                    }
                }

                // Sends every prepared record to OfflineData.deleteObjects in one call. Any
                // exception it throws reaches the script through the fail path.
                OfflineData.deleteObjects(objs)
                mainThreadSuccessHandler(callback, true)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                mainThreadFailHandler(callback, e)
            }
        }
    }
}
