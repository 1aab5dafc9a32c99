/*
 * Helpers that flatten a node map into a list and do a substring test on JSON text.
 */
package com.ixrenix.apaas.widget.view.objpicker

import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class ObjPickerDataConvert {
    companion object {
        fun convertMap2List(selectNodeMap: Map<String, Node>?): MutableList<Node> {
            val list = mutableListOf<Node>()
            if (selectNodeMap.isNullOrEmpty()) {
                return list
            }
            // Nodes are added in the map's own iteration order, and the keys are dropped.
            selectNodeMap.iterator().forEach {
                list.add(it.value)
            }
            return list
        }

        /**
         * This is a plain substring test, so any string containing "key" or "text" anywhere
         * returns true.
         */
        fun isParseJson(json: String): Boolean {
            return json.contains("text") || json.contains("key")
        }
    }
}
