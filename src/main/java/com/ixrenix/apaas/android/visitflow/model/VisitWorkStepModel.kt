/*
 * Models one workflow step from a flat string map, using an empty string for any missing field.
 * The rules, uimap and settings entries are parsed from JSON arrays, and any failure leaves an
 * empty array. Boolean getters find a setting by key and compare its value with an enum code. The
 * page getters return the code of the first UI entry with a given key. workRecord is not derived
 * from the map and starts as null.
 */
package com.ixrenix.apaas.android.visitflow.model

import com.google.gson.Gson

class VisitWorkStepModel(raw: Map<String, String>) {
    val raw = raw

    val stepID = raw["stepid"] ?: ""    //COMMENT '步骤编码',
    val workID = raw["workid"] ?: ""    //COMMENT '流程编码',
    val stepName = raw["stepname"] ?: ""    //COMMENT '步骤名称',
    val caseCode = raw["casecode"] ?: ""    //COMMENT '流程步骤case code',
    val status = raw["status"] ?: ""    //COMMENT '状态',
    val seq = raw["seq"] ?: ""  //COMMENT '步骤序号',
    val satrtTime = raw["starttime"] ?: ""  //COMMENT '开始时间',
    val endtime = raw["endtime"] ?: ""  //COMMENT '结束时间',

    val category = raw["category"] ?: ""    //COMMENT '类别',
    val categoryName = raw["categoryname"] ?: ""    //COMMENT '类别名称',

    /**
     * Parsed as in the workflow model: each element must be a JSON object, and any exception is
     * printed and gives an empty array.
     */
    val rules = try {
        Gson().fromJson(raw["rules"] ?: "", List::class.java).map { VisitWorkRuleModel(it as Map<String, Any>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<VisitWorkRuleModel>()
    }    //COMMENT '参与条件',
    /**
     * Each element is cast to a string map, from which UIMap reads key, code, type and title.
     */
    val uimap = try {
        Gson().fromJson(raw["uimap"] ?: "", List::class.java).map { UIMap(it as Map<String, String>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<UIMap>()
    }    //COMMENT 'UI页面，json对象数组，目前内容包括：key,code,type,title',
    val settings = try {
        Gson().fromJson(raw["settings"] ?: "", List::class.java).map { Setting(it as Map<String, String>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<Setting>()
    }    //COMMENT '设置',

    /**
     * Starts as null and is never filled from raw; only the caller sets it after construction.
     */
    var workRecord: WorkRecordModel? = null

    /**
     * True only for a skip setting whose value is "1"; a missing setting or any other value gives
     * false.
     */
    val isAllowSkipButWrite: Boolean get() {
        val value = settings.find { it.key == Setting.KeyType.SKIP }?.value ?: ""
        return value == Setting.Skip.ALLLOWBUTWRITE.value
    }

    /**
     * The start, end and other getters all read the first nodetype setting. For "start", only
     * isStartNode is true.
     */
    val isStartNode: Boolean get() {
        val value = settings.find { it.key == Setting.KeyType.NODETYPE }?.value ?: ""
        return value == Setting.NodeType.START.value
    }

    val isEndNode: Boolean get() {
        val value = settings.find { it.key == Setting.KeyType.NODETYPE }?.value ?: ""
        return value == Setting.NodeType.END.value
    }

    val isOtherNode: Boolean get() {
        val value = settings.find { it.key == Setting.KeyType.NODETYPE }?.value ?: ""
        // A missing nodetype setting falls back to an empty string and so counts as other. An
        // unknown value such as "middle" makes all three node getters false.
        return value == Setting.NodeType.OTHER.value || value.isEmpty()
    }

    val isMustDo: Boolean get() {
        val value = settings.find { it.key == Setting.KeyType.MUSTDO }?.value ?: ""
        return value == Setting.MustDo.MUST.value
    }

    /**
     * Gives null when no entry has the key ui_work_appview. An entry with that key but no code
     * gives an empty string instead.
     */
    val viewPageCode: String? get() {
        return uimap.find { it.key == UIMap.KeyType.VIEW }?.code
    }

    val editPageCode: String? get() {
        return uimap.find { it.key == UIMap.KeyType.EDIT }?.code
    }

    /**
     * Looks at every UI entry, whatever its key, and is true if any has the type litheform.
     */
    val isLightForm: Boolean get() {
        return uimap.any { it.type == "litheform" }
    }

    class UIMap(raw: Map<String, String>) {
        val key = when (raw["key"] ?: "") {
            "ui_work_appview" -> KeyType.VIEW
            "ui_work_appedit" -> KeyType.EDIT
            else -> KeyType.NONE
        }    //COMMENT 'key',
        val code = raw["code"] ?: ""    //COMMENT '页面编码',
        val type = raw["type"] ?: ""  //COMMENT '表单类型（litheform轻表单）',
        val title = raw["title"] ?: ""  //COMMENT '页面标题',
        enum class KeyType {
            NONE,
            EDIT,
            VIEW,
        }
    }

    class Setting(raw: Map<String, String>) {
        /**
         * Keys outside the four known names become NONE.
         */
        val key = when (raw["key"] ?: "") {
            "mustdo" -> KeyType.MUSTDO
            "skip" -> KeyType.SKIP
            "nodetype" -> KeyType.NODETYPE
            "multiplesubmit" -> KeyType.MULTIPLESUBMIT
            else -> KeyType.NONE
        }//COMMENT '设置key',
        val value = raw["value"] ?: ""  //COMMENT '设置value',
        /**
         * Each constant's string matches the raw key, but the parsing above compares its own
         * literals, not these values.
         */
        enum class KeyType(val value: String) {
            NONE(""),
            MUSTDO("mustdo"),
            SKIP("skip"),
            NODETYPE("nodetype"), // start 开始; end 结束; other则为默认
            MULTIPLESUBMIT("multiplesubmit")
        }

        //必须做
        enum class MustDo(val value: String) {
            MUST("1"),
            NOTMUST("0")
        }

        //跳过是否允许填写内容
        enum class Skip(val value: String) {
            ALLLOWBUTWRITE("1"),   //if-allow, allow to skip but write some data in the skip process.
            NOTALLOW("0")  //if-not-allow, do not allow to skip but write some data.
        }

        enum class NodeType(val value: String) {
            START("start"),
            END("end"),
            OTHER("other")
        }

        enum class MultipleSubmit(val value: String) {
            ALLOW("1"),
            NO("0")
        }
    }
}
