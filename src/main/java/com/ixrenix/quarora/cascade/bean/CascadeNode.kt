/*
 * Holds one node of a tree of text, key and id values, each with a dotted path, plus a parent
 * link, a mutable child list and display state. Depth and expand/collapse are derived from or
 * pushed through the parent and child links. Only the seven string data fields carry Gson's
 * @Expose annotation; the parent and child links, state and icon fields do not.
 */
package com.ixrenix.quarora.cascade.bean

import com.google.gson.annotations.Expose
import java.io.Serializable

class CascadeNode() : Serializable {

    /**
     * Recomputed on every read by recursing up the parent chain, so the cost grows with depth: a
     * root reads 0 and its grandchild reads 2.
     */
    var level: Int = 0
        get() {
            // The result comes only from the parent chain and never from a stored value.
            var level: Int = 0
            if (parent == null) {
                level = 0
            } else {
                level = parent!!.level + 1
            }
            return level
        }

    /**
     * Collapsing cascades to the whole subtree, because each child's setter recurses. Expanding
     * opens only this node and leaves the descendants' flags unchanged.
     */
    var isExpand: Boolean = false
        set(isExpand) {
            field = isExpand
            if (!isExpand) {
                for (node in children) {
                    node.isExpand = field
                }
            }
        }

    var isselected: Boolean = false

    /*----------------------------------树节点数据---------------------*/
    var parent: CascadeNode? = null
    @Expose
    var text: String = ""
    @Expose
    var textpath: String = ""
    @Expose
    var key: String = ""
    @Expose
    var keypath: String = ""
    @Expose
    var id: String = ""
    @Expose
    var idpath: String = ""
    @Expose
    var parentid: String = ""

    constructor(key: String, id: String, parentId: String) : this() {
        this.key = key
        this.id = id
        this.parentid = parentId
    }

    var children: MutableList<CascadeNode> = ArrayList()
    /*-----------------------------样式-------------------------------*/
    var iconExpand: Int = -1
    var iconNoExpand: Int = -1
    var icon: Int = -1
    var isNewAdd: Boolean = true

    fun isParentExpand(): Boolean {
        // A root has no parent, so it reports false.
        return if (parent == null) false else parent!!.isExpand
    }

    fun isRoot(): Boolean {
        return parent == null
    }

    fun isLeaf(): Boolean {
        return children!!.isEmpty()
    }

    override fun toString(): String {
        var str = "{text: \'" + text + "\', textpath: \'" + textpath + "\', key: \'" + key + "\', keypath: \'" + keypath + "\', id: \'" + id + "\', idpath: \'" + idpath + "\', parentid: \'" + parentid + "\'"

        // The child list is formatted with List.toString, which calls each child's toString, so
        // the whole subtree is rendered recursively.
        if (!children.isEmpty()) {
            str += ", children: \'" + children + "\'"
        } else {
            str += ", leaf: true"
        }
        return str
    }

}
