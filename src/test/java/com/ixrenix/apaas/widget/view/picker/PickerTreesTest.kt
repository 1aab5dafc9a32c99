/*
 * Checks two tree builders. The first, TreeDataGenerator.createOrgNode, turns flat organisation
 * rows into a parented tree with levels, and the test also checks which nodes are visible at
 * first. The second is the object picker's TreeViewAdapter, which must expand a directory row on
 * tap and report a ticked leaf to a NodeCheckListener. The first test works on data only. The
 * second puts the adapter in a RecyclerView on an activity and lays it out by hand, so view
 * holders exist to click.
 */
package com.ixrenix.apaas.widget.view.picker

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.view.memberpicker.TreeHelper
import com.ixrenix.apaas.widget.view.memberpicker.generator.TreeDataGenerator
import com.ixrenix.apaas.widget.view.objpicker.NodeCheckListener
import com.ixrenix.apaas.widget.view.objpicker.bean.DirNode
import com.ixrenix.apaas.widget.view.objpicker.bean.LeafNode
import com.ixrenix.apaas.widget.view.objpicker.bean.Node
import com.ixrenix.apaas.widget.view.objpicker.treeview.DirNodeBinder
import com.ixrenix.apaas.widget.view.objpicker.treeview.LeafNodeBinder
import com.ixrenix.apaas.widget.view.objpicker.treeview.TreeNode
import com.ixrenix.apaas.widget.view.objpicker.treeview.TreeViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PickerTreesTest {
    /**
     * One organisation row as the key map that createOrgNode reads; the root in the test is given
     * an empty parent id.
     */
    private fun org(id: String, parent: String, name: String) =
        hashMapOf<String, Any>("orgstructid" to id, "parentorgstructid" to parent, "orgname" to name)

    @Test
    fun organisationRowsBecomeATreeUnderTheRoot() {
        // Row "1" is the root, and rows "2" and "3" both name it as their parent.
        val result = TreeDataGenerator.createOrgNode(listOf(org("1", "", "总部"), org("2", "1", "销售部"), org("3", "1", "财务部")))
        val root = result.orgNodeMap["1"]!!
        // The root is flagged as root and is also expanded, which is why its children appear in
        // the first-level visible list below.
        assertTrue(root.isRoot && root.isExpand)
        assertEquals(listOf("2", "3"), root.children.map { it.orgstructid })
        assertSame(root, result.orgNodeMap["2"]!!.parent)
        // A node one step below the root is at level 1.
        assertEquals(1, result.orgNodeMap["3"]!!.level)
        // The root and its two direct children are visible, in input order.
        assertEquals(listOf("1", "2", "3"), TreeHelper.filterFirstLevelVisibleNode(result.allNodes)!!.map { it.orgstructid })
    }

    @Test
    fun objectPickerTreeExpandsOnTapAndTicksLeaves() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dir = DirNode().apply { keyValue = "d"; textValue = "华东区" }
        // Each leaf's parent points back at the directory, and the directory's child list holds
        // both leaves.
        val leaves = listOf("上海店", "杭州店").map { name -> LeafNode().apply { keyValue = name; textValue = name; parent = dir } }
        dir.child.addAll(leaves)
        val ticked = mutableListOf<String>()
        val listener = object : NodeCheckListener {
            // Records keys only when a node is ticked; unticks are ignored.
            override fun onChecked(isChecked: Boolean, node: Node): Boolean { if (isChecked) ticked += node.keyValue; return true }
        }
        // Each TreeNode wraps one bean; the root starts collapsed, so only it is shown at first.
        val root = TreeNode(dir).apply { setIsRoot(); leaves.forEach { addChild(TreeNode(it)) } }
        // Binders are chosen by node type: DirNodeBinder for the directory, and LeafNodeBinder,
        // which carries the listener, for leaves.
        val adapter = TreeViewAdapter(listOf(root), listOf(DirNodeBinder(), LeafNodeBinder(null, listener)))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(FrameLayout(activity).apply { addView(list, 1000, 2000) })
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        assertEquals(1, adapter.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the directory expands it: 1 row + 2 leaves = 3 rows.
        assertEquals(3, adapter.itemCount)
        // Measured and laid out again so that view holders exist for the new rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        // Position 2 is the second leaf, so only its key is recorded.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf("杭州店"), ticked)
        assertTrue(leaves[1].isChecked)
    }
}
