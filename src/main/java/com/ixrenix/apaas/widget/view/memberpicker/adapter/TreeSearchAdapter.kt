/*
 * RecyclerView adapter that shows member search results as checkable rows. setIconAndText fills
 * each row from a Node and uses the JSON displaySetting to choose which detail lines are shown.
 * onBindViewHolder wires the checkbox to the node. In multi-select mode a click only writes the
 * node's isChecked. In single-select mode nodeCheckMap remembers the checked node, so a new pick
 * unchecks the old one and redraws the list. setNodes seeds that map only if single-select is in
 * effect when it is called.
 */
package com.ixrenix.apaas.widget.view.memberpicker.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.memberpicker.MemberPickerUtil
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node
import com.ixrenix.apaas.widget.view.memberpicker.listener.NodeCheckListener

import java.util.LinkedHashMap

class TreeSearchAdapter(private val displaySetting: String) : RecyclerView.Adapter<TreeSearchAdapter.SearchViewHolder>() {
    private var nodes: List<Node>? = null
    private var nodeCheckListener: NodeCheckListener? = null
    private var multiSelectAble = false
    /**
     * Used only in single-select mode. It records the checked nodes, and every value stored is
     * true.
     */
    private var nodeCheckMap: MutableMap<Node, Boolean> = LinkedHashMap()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):SearchViewHolder {
        return SearchViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_memberpicker, parent, false))
    }
    private fun setIconAndText(holder:SearchViewHolder, position: Int) {
        val sex = nodes?.get(position)?.sex
        val name = nodes?.get(position)?.name
        val orgName = nodes?.get(position)?.orgStructName
        val jobNumber = nodes?.get(position)?.jobNumber
        val phoneNum = nodes?.get(position)?.phoneNumber
        val posName = nodes?.get(position)?.positionName
        // The setting is parsed again on every bind.
        val data = MemberPickerUtil.convertToJsonObject(displaySetting)
        // 处理性别
        val ifDisplaySex = data?.let {it.get("sex") != null && "1" == it.get("sex").asString}?: true
        holder.sex.visibility = if(ifDisplaySex) View.VISIBLE else View.GONE
        // A value of "1" gives the blue male icon, and any other non-null value gives the red
        // female icon.
        if (sex != null) {
            if ("1" == sex) {
                holder.sex.setImageBitmap(
                    IconDataManager.getInternalIcon(holder.view.context, "male", Color.BLUE, 15)
                )
            } else {
                holder.sex.setImageBitmap(
                    IconDataManager.getInternalIcon(holder.view.context, "female", Color.RED, 15)
                )
            }
        }
        //处理功用户名
        holder.userName.text = translate(name ?: "")

        //处理部门
        val ifDisplayDep = data?.let {data.get("orgstructname") != null && "1" == it.get("orgstructname").asString}?: false
        holder.orgName.visibility = if(ifDisplayDep) View.VISIBLE else View.GONE
        holder.orgName.text= translate("部门：${orgName ?: ""}")

        //处理工号
        val ifDisplayNum = data?.let {data.get("jobnumber") != null && "1" == it.get("jobnumber").asString}?: false
        holder.jobNum.visibility = if(ifDisplayNum) View.VISIBLE else View.GONE
        holder.jobNum.text = translate("工号： ${jobNumber ?: ""}")

        //处理电话
        val ifDisplayPhone = data?.let {data.get("phonenumber") != null && "1" == it.get("phonenumber").asString}?: false
        holder.phoneNum.visibility = if(ifDisplayPhone) View.VISIBLE else View.GONE
        holder.phoneNum.text = translate("电话：${phoneNum ?: ""}")

        //处理职位
        val ifDisplayPos = data?.let {it.get("positionname") != null && "1" == it.get("positionname").asString}?: true
        holder.posName.visibility = if(ifDisplayPos) View.VISIBLE else View.GONE
        holder.posName.text = translate("职位：${posName ?: ""}")
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        //填信息和图标
        setIconAndText(holder, position)
        // Rows are recycled, so the box is always reset from the node's own flag.
        holder.cb.isChecked = nodes?.get(position)?.isChecked == true
        // When the listener runs, the click has already toggled the box, so isChecked is the new
        // state. The position is the one captured at bind time.
        holder.cb.setOnClickListener(View.OnClickListener
        {
            nodes?.let { it ->
                it[position]?.let {
                    if (multiSelectAble) {
                        it.isChecked = holder.cb.isChecked
                    } else {
                        // For example, if A is checked and B is clicked, A is cleared, the map
                        // becomes {B}, B is set and the whole list redraws.
                        setSingleChecked(it, holder.cb.isChecked)
                    }
                    // The listener is called only after the node's flag has been updated.
                    nodeCheckListener?.check(it, holder.cb.isChecked)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return nodes?.size ?: 0
    }

    fun setNodes(nodes: List<Node>?) {
        this.nodes = nodes
        // Nodes passed in already checked become the starting single selection.
        if (!multiSelectAble && nodes != null) {
            for (node in nodes) {
                if (node.isChecked) {
                    nodeCheckMap[node] = true
                }
            }
        }
    }

    fun setNodeCheckListener(nodeCheckListener: NodeCheckListener) {
        this.nodeCheckListener = nodeCheckListener
    }

    fun setMultiSelectAble(multiSelectAble: Boolean) {
        this.multiSelectAble = multiSelectAble
    }

    private fun setSingleChecked(node: Node, checked: Boolean) {
        // With nothing recorded yet, only a check is recorded. Otherwise every recorded node is
        // unchecked and the map is replaced by the clicked node.
        if (nodeCheckMap.isEmpty()) {
            if (checked) {
                nodeCheckMap[node] = true
            }
            node.isChecked = checked
        } else {
            for ((key) in nodeCheckMap) {
                key.isChecked = false
            }
            nodeCheckMap.clear()
            nodeCheckMap[node] = true
            node.isChecked = checked
        }
        notifyDataSetChanged()
    }


   /**
    * The row's views are looked up once, when the holder is created.
    */
   class SearchViewHolder(val view: View):  RecyclerView.ViewHolder(view){
        var cb: CheckBox
        var userName: TextView
        var icon: ImageView
        var sex: ImageView
        var orgName: TextView
        var jobNum: TextView
        var phoneNum: TextView
        var posName: TextView
       init{
           cb = itemView.findViewById(R.id.cb_select_tree)
           userName = itemView.findViewById(R.id.id_treenode_user_name)
           icon = itemView.findViewById(R.id.icon)
           sex = itemView.findViewById(R.id.sex)
           orgName = itemView.findViewById(R.id.id_treenode_orgstructname)
           jobNum = itemView.findViewById(R.id.id_treenode_jobnumber)
           phoneNum = itemView.findViewById(R.id.id_treenode_phonenumber)
           posName = itemView.findViewById(R.id.id_treenode_positionname)
       }
    }
}
