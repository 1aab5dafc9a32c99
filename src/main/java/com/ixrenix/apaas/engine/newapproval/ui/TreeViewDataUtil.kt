/*
 * Turns a flat member list from a MemberTree into picker nodes and filters those nodes by keyword.
 * convertSelections finds root items, builds a DirNode/LeafNode tree under each one through
 * parentid/id links, and flattens the trees in pre-order. treeListFilter takes such a flattened
 * list, finds its parentless directories, and walks each tree to keep the matches together with
 * their ancestors. Parent links set while building are what later lets the filter find the roots.
 */
package com.ixrenix.apaas.engine.newapproval.ui

import com.ixrenix.apaas.engine.newapproval.model.person.AfMembertreeItem
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.widget.view.objpicker.bean.DirNode
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.LeafNode
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

object TreeViewDataUtil {

    /**
     * A non-empty level, null included, makes a directory keyed by org id; an empty level makes a
     * leaf keyed by member id.
     */
    private fun buildChildTree(item: AfMembertreeItem, origin: MutableList<AfMembertreeItem?>): Node {
        if (item.level != "") {
            val dirNode = DirNode()
            dirNode.keyValue = item.afOrgid ?: ""
            dirNode.textValue = item.afOrgname ?: ""

            // The whole origin list is scanned for each directory. Null entries in origin are
            // skipped, as they are for the roots.
            val childList =
                origin.filterNotNull().filter { it.parentid == item.id }.map { buildChildTree(it, origin) }
            childList.forEach {
                if (it is DirNode) {
                    it.parent = dirNode
                } else if (it is LeafNode) {
                    it.parent = dirNode
                }
                dirNode.child.add(it)
            }
            return dirNode
        }
        val leafNode = LeafNode()
        leafNode.keyValue = item.afMemberid ?: ""
        leafNode.textValue = item.afMembername ?: ""
        if (!item.afPostname.isNullOrEmpty()) {
            val property = ExtraProperty()
            property.name = item.afPostid ?: ""
            property.title = ""
            // For example, the post name "Manager" becomes the value "(Manager)", which the
            // keyword filters search as well.
            property.value = "(" + (item.afPostname ?: "") + ")"
            leafNode.extraProperties.add(property)
        }
        return leafNode
    }

    /**
     * Pre-order: each node comes before all of its descendants.
     */
    private fun traverseNode(node: Node): List<Node> {
        val result = mutableListOf<Node>()
        result.add(node)
        if (node is DirNode) {
            node.child.forEach {
                result.addAll(traverseNode(it))
            }
        }
        return result
    }

    fun convertSelections(result: MemberTree): MutableList<Node> {
        val dataList = mutableListOf<Node>()
        val afMembertree = result.afMembertree
        if (afMembertree != null) {
            // Only items whose parentid is exactly "" are roots; a null parentid does not qualify.
            afMembertree.filter { it?.parentid == "" }.filterNotNull().forEach {
                val node = buildChildTree(it, afMembertree)
                dataList.add(node)
            }
        }
        val extraNodeList = mutableListOf<Node>()
        // The returned list is every node of every tree, with each parent placed before its
        // children.
        dataList.forEach {
            extraNodeList.addAll(traverseNode(it))
        }
        return extraNodeList
    }


    /**
     * 过滤
     */
    fun treeListFilter(
        dataList: List<Node>,
        keyword: String
    ): List<Node> {
        val filterNodeListResult = mutableListOf<Node>()
        val rootNodeList = mutableListOf<Node>()
        // Only DirNodes without a parent are used as roots, so a top-level LeafNode never appears
        // in the result.
        dataList.forEach {
            if (it is DirNode && it.parent == null) {
                rootNodeList.add(it)
            }
        }
        //过滤
        rootNodeList.forEach {
            filterNodeListResult.addAll(filterFromRoot(it, keyword, false))
        }
        return filterNodeListResult
    }

    /**
     * 过滤时展示全路径树状结构，只保留匹配到keyword的节点及其上级节点
     */
    private fun filterFromNodes(root: Node, keyword: String): MutableList<Node> {
        val tempList = mutableListOf<Node>()
        var isMatch = false
        if (root.textValue.contains(keyword) || root.extraProperties.any { it.value.contains(keyword) }) {
            isMatch = true
        }
        if (root is DirNode) {
            val childTemp = mutableListOf<Node>()
            root.child.forEach {
                val result = filterFromNodes(it, keyword)
                if (result.isNotEmpty()) {
                    childTemp.addAll(result)
                }
            }
            if (childTemp.isNotEmpty()) {
                tempList.add(root)
                tempList.addAll(childTemp)
            } else if (isMatch) {
                tempList.add(root)
            }
        } else if (isMatch) {
            tempList.add(root)
        }
        return tempList
    }

    /**
     * 过滤时展示全路径树状结构，匹配到keyword的节点展开所有子树
     */
    private fun filterFromRoot(root: Node, keyword: String, preIsMatch: Boolean): MutableList<Node> {
        val result = mutableListOf<Node>()
        // The contains check is case-sensitive and an empty keyword matches every node. Once a
        // node matches, the inherited flag keeps its whole subtree.
        val isMatch =
            (preIsMatch || root.textValue.contains(keyword) || root.extraProperties.any { it.value.contains(keyword) })
        if (root is DirNode) {
            val tempList = mutableListOf<Node>()
            root.child.forEach {
                val gChild = filterFromRoot(it, keyword, isMatch)
                if (gChild.isNotEmpty()) tempList.addAll(gChild)
            }
            // A directory is kept if any descendant survived. For example, in A→B→C where only B
            // matches, the result is A, B and C in pre-order.
            if (tempList.isNotEmpty()) {
                result.add(root)
                result.addAll(tempList)
            } else if (isMatch) {
                result.add(root)
            }
        } else if (isMatch) {
            result.add(root)
        }
        return result
    }

}
