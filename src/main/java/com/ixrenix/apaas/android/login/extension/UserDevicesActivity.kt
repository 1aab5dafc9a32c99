/*
 * Shows the signed-in account's bound devices as a list with a count, and opens the login-history
 * screen from the navigation bar's right button. onCreate creates the view model, then initView
 * wires the list and observes the view model's device LiveData, and initData asks the view model
 * to fetch. Each list the view model publishes replaces all of the adapter's rows, updates the
 * count and shows a toast when the list is empty.
 */
package com.ixrenix.apaas.android.login.extension

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.login.extension.data.LoginDeviceDetail
import com.ixrenix.apaas.android.quarora_app_login.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity

class UserDevicesActivity : NavigationActivity() {

    /** VM */
    private lateinit var vm: UserLoginStatusVM
    /** 列表 */
    private lateinit var deviceList: RecyclerView
    /** 数量 */
    private lateinit var deviceNumTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationBar.setTitle("绑定设备管理")
        navigationBar.setRightButton("登录历史")
        navigationBar.setHiddenRightButton(false)
        setContentView(R.layout.activity_user_devices)
        
        // VM 创建
        vm = UserLoginStatusVM()
        
        // initView must run before initData because it assigns the lateinit views that the
        // observer writes to.
        initView()
        initData()
    }

    private fun initView() {
        deviceNumTv = findViewById(R.id.title_count)
        deviceList = findViewById(R.id.device_list)
        deviceList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        val adapter = ItemAdapter()
        deviceList.adapter = adapter
        deviceList.layoutManager = LinearLayoutManager(this)
        // The observer is tied to this activity's lifecycle, so updates arrive only while the
        // screen is active; a list of 3 devices sets the count text to "3".
        vm.deviceFormState.observe(this) {
            adapter.refresh(it)
            // Joining with a string turns the Int size into text, because TextView.setText with a
            // plain Int is read as a string resource id.
            deviceNumTv.text = "" + it.size
            if (it.isEmpty()) {
                TipDialog.showToast("暂无数据", this)
            }
        }

    }

    private fun initData() {
        vm.refreshDevices()
    }

    override fun onClickRightButton() {
        // 登录历史
        this.startActivity(Intent(this, LoginHistoryActivity::class.java))
    }

    /**
     * The adapter holds its own copy of the rows, which refresh replaces on each update.
     */
    private class ItemAdapter : RecyclerView.Adapter<ItemAdapter.VH>() {

        val data = mutableListOf<LoginDeviceDetail>()

        /**
         * The entries are copied, so later changes to the caller's list do not affect the rows;
         * notifyDataSetChanged redraws every row without diffing.
         */
        fun refresh(list: List<LoginDeviceDetail>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_user_devices, parent, false)
            return VH(itemView)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // A null deviceName or lastLoginTime leaves that cell's text empty.
            holder.tvFrom.text = data[position].deviceName
            holder.tvTime.text = data[position].lastLoginTime
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Each row looks up its two text views once, when the holder is created, and they are
         * reused on every bind.
         */
        class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvFrom: TextView = itemView.findViewById(R.id.model)
            val tvTime: TextView = itemView.findViewById(R.id.login_time)
        }

    }

}
