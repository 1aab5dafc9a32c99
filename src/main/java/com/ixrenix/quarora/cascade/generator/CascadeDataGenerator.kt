/*
 * Builds CascadeNode trees from mapped rows, single attribute strings or Gson JSON objects.
 * createCascadeNodes creates flat nodes through a name mapping and links them by id and parentid.
 * It then optionally detaches the top-level nodes when hideRoot is "1". Finally it fills missing
 * textpath, idpath and keypath values by dotted concatenation from each root downward. The
 * returned list is flat and holds every surviving node, not only roots.
 */
package com.ixrenix.quarora.cascade.generator

import android.util.Pair
import com.google.gson.JsonObject
import com.ixrenix.quarora.cascade.bean.CascadeNode
import java.util.regex.Pattern

class CascadeDataGenerator {

    companion object {

        /**
         * Links nodes by matching each parentid to the index of the node with that id. With
         * duplicate ids, the last one wins. A node whose parentid matches no id stays a root.
         * Links are appended and never cleared, so running this twice on the same nodes would add
         * each child twice.
         */
        private fun buildDataSourceTree(cascadeNodes: List<CascadeNode>): List<CascadeNode> {
            //key为编译页id值,value为在集合中的index
            val keys = HashMap<String, Int>()
            for ((index, node) in cascadeNodes.withIndex()) {
                keys[node.id] = index
            }
            for (node in cascadeNodes) {
                // An empty parentid links only if some node has an empty id.
                val parentIndex = keys[node.parentid] ?: continue
                node.parent = cascadeNodes[parentIndex]
                if (cascadeNodes[parentIndex].children == null) {
                    cascadeNodes[parentIndex].children = ArrayList()
                }
                cascadeNodes[parentIndex].children.add(node)
            }
            return cascadeNodes
        }

        /**
         * 将属性值转换为模型
         */
        fun createCascadeNode(component: String, data: String): CascadeNode {
            // The pattern removes all whitespace, then the quotes are stripped. For example, `
            // "New York" ` becomes NewYork.
            val matcher = Pattern.compile("\\s*|\t|\r|\n").matcher(data)
            val format = matcher.replaceAll("")
            val realData = format.replace("\"", "").replace("'", "")
            val node = CascadeNode()
            // Any other component name returns a node with every field empty.
            when (component) {
                "text" -> {
                    node.text = realData
                }
                "id" -> {
                    node.id = realData
                }
                "key" -> {
                    node.key = realData
                }
            }
            return node
        }

        /**
         * 任意层级无限级树编译
         * keyMaps中first为values中的键名,second为节点属性名
         */
        fun createCascadeNodes(keyMaps: List<Pair<String, String>>, values: List<Map<String, Any?>>, hideRoot: String): List<CascadeNode> {
            // In keyMaps, first is the row's key name and second is the node property name.
            val nodes = ArrayList<CascadeNode>()
            var textKey = ""
            var textpathKey = ""
            var keyKey = ""
            var keypathKey = ""
            var curIdKey = ""
            var idPathKey = ""
            var parentIdKey = ""
            var isSelectedKey = ""
            // If two pairs name the same property, the later one wins. Unrecognised property names
            // are ignored, and an unmapped property looks up the key "".
            for (mapitem in keyMaps) {
                when (mapitem.second) {
                    "text" -> {
                        textKey = mapitem.first
                    }
                    "textpath" -> {
                        textpathKey = mapitem.first
                    }
                    "key" -> {
                        keyKey = mapitem.first
                    }
                    "keypath" -> {
                        keypathKey = mapitem.first
                    }
                    "id" -> {
                        curIdKey = mapitem.first
                    }
                    "idpath" -> {
                        idPathKey = mapitem.first
                    }
                    "parentid" -> {
                        parentIdKey = mapitem.first
                    }
                    "isselected" -> {
                        isSelectedKey = mapitem.first
                    }
                    else -> {
                    }
                }
            }
            for (valueItem in values) {
                // The safe cast turns any non-String value, such as an Int id of 5, into "".
                val text = valueItem[textKey] as? String ?: ""
                val textpath = valueItem[textpathKey] as? String ?: ""
                val key = valueItem[keyKey] as? String ?: ""
                val keypath = valueItem[keypathKey] as? String ?: ""
                val id = valueItem[curIdKey] as? String ?: ""
                val idpath = valueItem[idPathKey] as? String ?: ""
                val parentid = valueItem[parentIdKey] as? String ?: ""
                val isSelected = valueItem[isSelectedKey] as? String ?: ""
                val node = CascadeNode()
                node.text = (text)
                node.textpath = (textpath)
                node.key = (key)
                node.keypath = (keypath)
                node.id = (id)
                node.idpath = (idpath)
                node.parentid = (parentid)
                // Only the exact string "1" marks a node as selected.
                if ("1" == isSelected) {
                    node.isselected = (true)
                }
                nodes.add(node)
            }

            // The inner call links parents and children, and the outer call handles hideRoot and
            // the path filling.
            return buildDataSourceTree(buildDataSourceTree(nodes), hideRoot)
        }

        /**
         * 任意层级无限级树编译
         */
        private fun buildDataSourceTree(cascadeNodes: List<CascadeNode>, hideRoot: String): List<CascadeNode> {
            var cascadeNodes = cascadeNodes
            // With "1", nodes without a parent are dropped from the result. Their children's
            // parent links are cleared, so those children become the new roots at level 0. The
            // dropped roots still keep their own child lists.
            if ("1" == hideRoot) {
                val copy = ArrayList<CascadeNode>()
                for (node in cascadeNodes) {
                    if (node.parent != null) {
                        copy.add(node)
                    }
                }

                val roots = ArrayList<CascadeNode>()
                for (node in cascadeNodes) {
                    if (node.parent == null) {
                        roots.add(node)
                    }
                }

                for (node in roots) {
                    for (child in node.children) {
                        child.parent = null
                    }
                }

                cascadeNodes = copy
            }

            // Only roots that have children get their paths reset to their own text, id and key. A
            // childless root keeps the paths it was given.
            for (node in cascadeNodes) {
                if (node.parent == null && !node.children.isEmpty()) {
                    node.textpath = node.text
                    node.idpath = node.id
                    node.keypath = node.key
                    setReBuildDataLevel(node)
                }
            }

            return cascadeNodes
        }

        /**
         * A child's path is filled only when the child's path is empty, the parent's path is
         * non-empty and the child's own value is non-empty. For example, parent textpath "A" and
         * child text "B" give "A.B", and a grandchild "C" then gets "A.B.C". A node with empty
         * text stops textpath filling for its whole subtree.
         */
        private fun setReBuildDataLevel(cascadeNode: CascadeNode) {
            for (child in cascadeNode.children) {
                if (child.parent != null) {
                    if (child.textpath.isEmpty() && child.parent!!.textpath.isNotEmpty() && child.text.isNotEmpty()) {
                        child.textpath = child.parent!!.textpath + "." + child.text
                    }
                    if (child.idpath.isEmpty() && child.parent!!.idpath.isNotEmpty() && child.id.isNotEmpty()) {
                        child.idpath = child.parent!!.idpath + "." + child.id
                    }
                    if (child.keypath.isEmpty() && child.parent!!.keypath.isNotEmpty() && child.key.isNotEmpty()) {
                        child.keypath = child.parent!!.keypath + "." + child.key
                    }
                }
                // The recursion runs even when the child's parent is null, so deeper nodes are
                // still visited.
                setReBuildDataLevel(child)
            }
        }

        /**
         * 将JSON对象转换为模型
         */
        fun createCascadeNode(data: JsonObject?): CascadeNode? {
            if (data == null) {
                return null
            }
            val node = CascadeNode()
            // A missing key gives "". Gson's asString converts primitive values to text, so a
            // numeric 5 becomes "5", unlike the cast in createCascadeNodes.
            val text = if (data.has("text")) data.get("text").asString else ""
            val textpath = if (data.has("textpath")) data.get("textpath").asString else ""
            val key = if (data.has("key")) data.get("key").asString else ""
            val keypath = if (data.has("keypath")) data.get("keypath").asString else ""
            val id = if (data.has("id")) data.get("id").asString else ""
            val idpath = if (data.has("idpath")) data.get("idpath").asString else ""
            val parentId = if (data.has("parentid")) data.get("parentid").asString else ""
            val isSelected = if (data.has("isselected")) data.get("isselected").asString else ""

            node.text = text
            node.textpath = textpath
            node.key = key
            node.keypath = keypath
            node.id = id
            node.idpath = idpath
            node.parentid = parentId
            // As with rows, only the string "1" marks a node as selected.
            if ("1" == isSelected) {
                node.isselected = true
            }
            return node
        }
    }
}
