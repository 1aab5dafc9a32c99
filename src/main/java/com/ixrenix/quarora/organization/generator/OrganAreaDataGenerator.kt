/*
 * Turns rows of differently named columns into node maps with a fixed set of keys. The caller
 * pairs each source column name with a logical field name, and the method first resolves which
 * source column feeds each field. It then reads that column out of every row. For example, the
 * pair ("orgName", "name") and a row {"orgName": "Sales"} give a node whose "name" is "Sales".
 */
package com.ixrenix.quarora.organization.generator

import android.util.Pair

class OrganAreaDataGenerator {

    companion object {

        fun createOrganAreaNodes(keyMaps: List<Pair<String, String>>, values: List<Map<String, Any?>>): List<HashMap<String, Any?>> {
            var id = ""
            var pid = ""
            var name = ""
            var rcode = ""
            var namepath = ""
            var recodepath = ""
            var idpath = ""

            // Each pair's second item is the logical field and its first item is the source
            // column. A repeated field keeps the last pair, and pairs with unknown names are
            // ignored.
            keyMaps.forEach {
                when(it.second){
                    "id" -> id = it.first
                    "parentid" -> pid = it.first
                    "name" -> name = it.first
                    "regionCode" -> rcode = it.first
                    "namePath" -> namepath = it.first
                    "regionCodePath" -> recodepath = it.first
                    "idpath" -> idpath = it.first
                }
            }

            val list = mutableListOf<HashMap<String, Any?>>()
            // Output keys are fixed regardless of input spelling, so "namePath" becomes "namepath"
            // and "parentid" becomes "parentId". Any value that is not a String is stored as null.
            // The result has one node per row, in the same order as the rows.
            values.forEach {
                list.add(
                    hashMapOf(
                        "name" to it[name] as? String,
                        "namepath" to it[namepath] as? String,
                        "regionCode" to it[rcode] as? String,
                        "regionCodePath" to it[recodepath] as? String,
                        "id" to it[id] as? String,
                        "idpath" to it[idpath] as? String,
                        "parentId" to it[pid] as? String
                    )
                )
            }
            return list
        }
    }
}
