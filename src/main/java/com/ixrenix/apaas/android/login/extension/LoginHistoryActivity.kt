/*
 * Shows the device login history. onCreate creates a UserLoginStatusVM, initView wires a
 * RecyclerView adapter to its two LiveData streams, and initData asks the view model to load. Each
 * history emission replaces the adapter contents and shows a toast when the list is empty. Errors
 * arrive as text on loginHistoryExp and are shown as toasts.
 */
package com.ixrenix.apaas.android.login.extension

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.login.extension.data.LoginHistoryDetail
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity

class LoginHistoryActivity : NavigationActivity() {

    private lateinit var historyList: RecyclerView
    private lateinit var vm:UserLoginStatusVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        navigationBar.setTitle("设备登录历史记录")

        setContentView(R.layout.activity_login_history)

        vm = UserLoginStatusVM()

        // initView registers the observers, so it runs before initData starts the load.
        initView()
        initData()
    }

    private fun initView(){
        historyList = findViewById(R.id.login_history_list)
        historyList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val adapter = ItemAdapter()
        historyList.adapter = adapter
        historyList.layoutManager = LinearLayoutManager(this)

        // Observers are tied to this activity's lifecycle, so updates stop once it is destroyed.
        vm.loginHistoryFormState.observe(this, Observer {
            adapter.refreshData(it)
            if (it.isEmpty()){
                TipDialog.showToast("暂无数据",this)
            }
        })

        vm.loginHistoryExp.observe(this, Observer {
            TipDialog.showToast(it,this)
        })


    }

    private fun initData(){
        vm.refreshLoginHistory()
    }

    private class ItemAdapter:RecyclerView.Adapter<ItemAdapter.VH>(){
        val data = mutableListOf<LoginHistoryDetail>()

        /**
         * Replaces the whole list and redraws every row; an empty list clears the view.
         */
        fun refreshData(list: List<LoginHistoryDetail>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_login_history, parent, false)
        )

        /**
         * Fills the row's source, time and system-info text from the item at this position.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.tvFrom.text = data[position].from
            holder.tvTime.text = data[position].time
            holder.tvSysInfo.text = data[position].sysInfo
        }

        override fun getItemCount(): Int = data.size

        /**
         * Looks up the three TextViews once per inflated row, so rebinding reuses them.
         */
        class VH(itemView: View):RecyclerView.ViewHolder(itemView){
            val tvFrom = itemView.findViewById<TextView>(R.id.model)
            val tvSysInfo = itemView.findViewById<TextView>(R.id.sys_info)
            val tvTime = itemView.findViewById<TextView>(R.id.login_time)
        }

    }
}
