/*
 * Shows a network-detection screen where a button starts a run on a NetworkDetectionVM and a
 * RecyclerView lists its DetectionResult rows. onCreate sets the layout and title, then
 * initViewAndActions sets up the list and adapter, creates the view model, and observes two
 * LiveData streams. detectStatus restyles the button, and liveResultList hands each new list to
 * the adapter. resetDetectList runs last, once the adapter exists and both observers are attached.
 * The button and the rows each read integer statuses 0, 1 and 2 as idle, in progress and finished.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.quarora.apaas.ui.detection.DetectionResult
import com.ixrenix.quarora.apaas.ui.detection.NetworkDetectionVM

class NetworkDetectionActivity : NavigationActivity(){
    /**
     * Assigned in initViewAndActions, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var detectionVM:NetworkDetectionVM
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_detection)
        navigationBar.title = "网络检测".translate()
        // Must come after setContentView, because every findViewById below needs the inflated
        // layout.
        initViewAndActions()
    }

    private fun initViewAndActions(){
        val detectBtn = findViewById<Button>(R.id.net_detect_btn)
        val netStatusList = findViewById<RecyclerView>(R.id.net_status_list)
        netStatusList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Keeps up to 10 rows that have scrolled off screen, still bound, before they go to the
        // shared recycled pool.
        netStatusList.setItemViewCacheSize(10)
        // The adapter has to be set here, before the liveResultList observer casts
        // netStatusList.adapter to DetectionListAdapter.
        initStatusList(netStatusList)
        detectionVM = NetworkDetectionVM()
        detectBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                detectionVM.startDetectFake2()
            }
        })
        // 绑定检测状态
        detectionVM.detectStatus.observe(this){status->
            handlerDetectBtnStatus(status,detectBtn)
        }

        // Each emission replaces the whole list, and the cast throws ClassCastException if some
        // other adapter were installed.
        detectionVM.liveResultList.observe(this) {
            (netStatusList.adapter as DetectionListAdapter).refreshView(it)
        }
        detectionVM.resetDetectList()

    }

    /**
     * Status 0 and any unknown value restore the start look. Status 1 disables the button, so a
     * second run cannot start while one is in progress. Status 2 enables it again with a repeat
     * label. These labels are literal and are not passed through translate, unlike the title.
     */
    private fun handlerDetectBtnStatus(status:Int,detectBtn: Button){
        when(status){
            0->{
                detectBtn.text = "开始检测"
                detectBtn.setBackgroundColor(resources.getColor(R.color.login_click))
                detectBtn.isClickable = true
                detectBtn.isEnabled = true
            }
            1->{
                detectBtn.text = "正在检测"
                detectBtn.setBackgroundColor(resources.getColor(R.color.nav_press_bg))
                detectBtn.isClickable = false
                detectBtn.isEnabled = false
            }
            2->{
                detectBtn.text = "再次检测"
                detectBtn.setBackgroundColor(resources.getColor(R.color.avatar_3))
                detectBtn.isClickable = true
                detectBtn.isEnabled = true
            }

            else->{
                detectBtn.text = "开始检测"
                detectBtn.setBackgroundColor(resources.getColor(R.color.login_click))
                detectBtn.isClickable = true
                detectBtn.isEnabled = true
            }
        }
    }

    /**
     * 初始化监测列表
     */
    private fun initStatusList(list: RecyclerView){
        list.adapter = DetectionListAdapter()
        list.layoutManager = LinearLayoutManager(this)
    }

    /**
     * initRotateAnim builds an endless spin, startLoadingAnim shows the loading drawable and
     * starts that spin, and cancelAnim stops it.
     */
    companion object{
        private fun startLoadingAnim(imgView: ImageView, rotationAnim: ObjectAnimator) {
            imgView.isClickable = false
            imgView.setImageResource(R.drawable.ent_login_btn_loading)
            rotationAnim.start()
        }

        /**
         *  页面旋转动画
         */
        private fun initRotateAnim(rotation: View): ObjectAnimator {
            // The cast throws ClassCastException for any view that is not an ImageView, and each
            // turn of 0 to 360 degrees lasts 800 ms.
            var objectAnimator = ObjectAnimator.ofFloat(rotation as ImageView, "rotation", 0f, 360f)
            objectAnimator.setDuration(800)
            objectAnimator.interpolator = LinearInterpolator()
            objectAnimator.repeatCount = ObjectAnimator.INFINITE
            return objectAnimator
        }

        private fun cancelAnim(imgView: ImageView, stopResourceId: Int, rotationAnim: ObjectAnimator) {
            // Only a running, unpaused spin is eased back; otherwise the stop icon is set at once.
            if (rotationAnim.isRunning && !rotationAnim.isPaused) {
                rotationAnim.cancel()
                // Rewinds from the current angle to 0 over 500 ms instead of snapping, for example
                // from 270f down to 0f.
                val anim = ObjectAnimator.ofFloat(
                    imgView,
                    "rotation",
                    rotationAnim.animatedValue as Float,
                    0f
                )
                anim.addUpdateListener{
                    // The stop icon is set only when the rewind reaches 0f.
                    if(it.animatedValue as Float == 0f){
                        imgView.setImageResource(stopResourceId)
                    }
                }
                anim.duration = 500
                anim.interpolator = LinearInterpolator()
                anim.start()
            } else {
                imgView.setImageResource(stopResourceId)
            }
        }
    }

    private class DetectionListAdapter: RecyclerView.Adapter<DetectionListAdapter.Holder>(){
        /**
         * Starts empty, so getItemCount returns 0 until the first refreshView. Later lists are
         * held by reference, not copied.
         */
        private var detectionList:List<DetectionResult> = mutableListOf()

        fun refreshView(newData:List<DetectionResult>){
            Log.d("NetDetectionActivity", "refreshing view")
            detectionList = newData
            // Rebinds every visible row with no per-item diff.
            notifyDataSetChanged()
        }
        class Holder(itemView:View):RecyclerView.ViewHolder(itemView){
            /**
             * This id comes from com.ixrenix.apaas.vm.R, while the other ids come from the app's
             * R.
             */
            val statusImg: ImageView = itemView.findViewById(com.ixrenix.apaas.vm.R.id.status_view)
            val progressView: ProgressBar =itemView.findViewById(R.id.progress_view)
            val statusName: TextView = itemView.findViewById(R.id.test_item_name)
            val resultBg:View = itemView.findViewById(R.id.result_bg)
            val resultText: TextView = itemView.findViewById(R.id.detect_result)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val holder = Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.net_detect_item, parent, false)
            )
            // Each holder gets a freshly generated id as its tag, used only in the log line to
            // tell holders apart.
            holder.statusImg.tag = View.generateViewId()
            Log.d("NetDetectionActivity", "call create view holder ${holder.statusImg.tag}")
            return holder
        }

        override fun getItemCount(): Int {
            return detectionList.size
        }

        /**
         * Status 0 resets the icon, the background and the text. Status 1 only switches to the
         * progress bar and sets the text. Status 2 shows the completed icon, then picks a red
         * background with errorDetail or a green one with result. Any other status leaves the row
         * as it was last bound.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = detectionList[position]
            holder.statusName.text = item.name

            when(item.status){
                0->{
                    holder.statusImg.setImageResource(R.drawable.bar_more_w)
                    holder.statusImg.visibility = View.VISIBLE
                    holder.progressView.visibility = View.GONE
                    holder.resultBg.setBackgroundColor(QuaroraApplication.getInstance().resources.getColor(com.ixrenix.apaas.vm.R.color.white))
                    holder.resultText.text = "未检测"
                    holder.resultText.setTextColor(QuaroraApplication.getInstance().resources.getColor(R.color.nav_press_bg))
                }
                1->{
                    holder.statusImg.visibility = View.INVISIBLE
                    holder.progressView.visibility = View.VISIBLE
                    holder.resultText.text = "正在检测"
                }
                2->{
                    holder.progressView.visibility = View.INVISIBLE
                    holder.statusImg.visibility = View.VISIBLE
                    holder.statusImg.setImageResource(R.drawable.img_completed)
                    holder.resultText.setTextColor(QuaroraApplication.getInstance().resources.getColor(com.ixrenix.apaas.vm.R.color.white))
                    // Whether errorCode is present decides the outcome; its value is never read.
                    if(item.errorCode != null){
                        holder.resultBg.setBackgroundColor(QuaroraApplication.getInstance().resources.getColor(R.color.login_edit_cursor_color_red))
                        holder.resultText.text = item.errorDetail
                    }else{
                        holder.resultBg.setBackgroundColor(QuaroraApplication.getInstance().resources.getColor(R.color.base_3FB838))
                        holder.resultText.text = item.result
                    }
                    if(item.detail!=null){
                        // Joins the detail lines with CRLF and shows them in an exception alert.
                        // Nothing is shown if the view's context is not an Activity.
                        holder.resultBg.setOnClickListener {
                            val sb = StringBuilder()
                            item.detail!!.forEach {s->
                                sb.append(s).append("\r\n")
                            }
                            (it.context as? Activity)?.showExceptionAlert(Exception(sb.toString()))
                        }
                    }
                }
                else->{}
            }
        }
    }
}
