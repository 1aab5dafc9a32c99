/*
 * Turns a flat string map describing one visit workflow into fields, using an empty string for any
 * missing key. The rules and settings entries are parsed from JSON arrays into rule and setting
 * objects. The two boolean getters look up a parsed setting by key and compare its value with an
 * enum code, so a missing setting reads as false.
 */
package com.ixrenix.apaas.android.visitflow.model

import com.google.gson.Gson

class VisitWorkModel(raw: Map<String, String>) {
    val raw = raw

    val workID = raw["workid"] ?: ""    //COMMENT '流程编码',
    val workName = raw["workname"] ?: ""    //COMMENT '流程名称',
    val descr = raw["descr"] ?: ""  //COMMENT '流程描述',
    val appCode = raw["appcode"] ?: ""  //COMMENT '应用编码',
    val visitKey = raw["visitkey"] ?: ""    //COMMENT '回访key',
    val refPositionID = raw["refpositionid"] ?: ""  //COMMENT '引用的角色id',
    val status = raw["status"] ?: ""    //COMMENT '状态',
    val seq = raw["seq"] ?: ""  //COMMENT '排序',
    val isDefault = raw["isdefault"] ?: ""  //COMMENT '是否默认流程',

    val startTime = raw["starttime"] ?: ""    //COMMENT '开始时间',
    val endTime = raw["endtime"] ?: ""    //COMMENT '结束时间',
    val createAccountName = raw["createaccountname"] ?: ""    //COMMENT '创建人',
    val updateAccountName = raw["updateaccountname"] ?: ""    //COMMENT '更新人',

    /**
     * Gson reads the string as a generic list, and each element is cast to a map. Any exception
     * while parsing or casting is printed and gives an empty array, so bad JSON never stops
     * construction.
     */
    val rules = try {
        Gson().fromJson(raw["rules"] ?: "", List::class.java).map { VisitWorkRuleModel(it as Map<String, Any>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<VisitWorkRuleModel>()
    }    //COMMENT '参与条件',
    val settings = try {
        Gson().fromJson(raw["settings"] ?: "", List::class.java).map { SettingModel(it as Map<String, String>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<SettingModel>()
    }    //COMMENT '设置',


    /**
     * Uses the first exebyseq setting. The result is true only when its value is "1", so an absent
     * setting or "0" both mean not ordered.
     */
    val isExeBySeq: Boolean get() {
        val value = settings.find { it.key == SettingModel.KeyType.EXEBYSEQ }?.value ?: ""
        return value == SettingModel.ExeBySeq.SEQ.value
    }

    /**
     * Same lookup as isExeBySeq, with "1" meaning revisits are allowed.
     */
    val isRevisit: Boolean get() {
        val value = settings.find { it.key == SettingModel.KeyType.REVISIT }?.value ?: ""
        return value == SettingModel.Revisit.ALLOW.value
    }

    /**
     * Keys other than exebyseq and revisit become NONE, so neither getter ever matches those
     * settings.
     */
    class SettingModel(raw: Map<String, String>) {
        val value = raw["value"] ?: ""  //COMMENT '0否；1是',
        val key =
            when (raw["key"] ?: "") {
                "exebyseq" -> KeyType.EXEBYSEQ
                "revisit" -> KeyType.REVISIT
                else -> KeyType.NONE
            }   //COMMENT '设置key',

        enum class KeyType {
            NONE,
            EXEBYSEQ,
            REVISIT
        }

        // exebyseq; 是否按先后顺序执行 0不按,1按
        enum class ExeBySeq(val value: String) {
            SEQ("1"),
            NOSEQ("0")
        }

        // revisit; 是否允许回访 0不允许,1允许
        enum class Revisit(val value: String) {
            ALLOW("1"),
            NOTALLOW("0")
        }
    }
}
