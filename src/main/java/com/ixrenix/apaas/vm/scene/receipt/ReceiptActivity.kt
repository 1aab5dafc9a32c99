/*
 * Hosts the receipt flow: it sets up the toolbar and navigation host, then copies the launching
 * intent's extras into a ReceiptViewModel shared with its fragments. initView runs before
 * initData, so the layout and NavController exist first, and getIntentData creates the view model
 * before initChannels fills its channel list. onDestroy clears the static exception listener on
 * ReceiptRequestManager.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.ixrenix.apaas.vm.R

class ReceiptActivity : AppCompatActivity() {
    private lateinit var viewModel: ReceiptViewModel
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        setContentView(R.layout.activity_receipt_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = ""
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        // The NavController can only be found after setContentView has inflated the
        // receipt_content_fragment host.
        navController = Navigation.findNavController(this, R.id.receipt_content_fragment)
    }

    private fun initData() {
        getIntentData()
        initChannels()
    }

    private fun getIntentData() {
        // Scoped to this activity, so fragments that ask ViewModelProvider with their activity get
        // this same instance and see the values set here.
        viewModel = ViewModelProvider(this).get(ReceiptViewModel::class.java)
        viewModel.amount = intent.extras?.getString("amount")
        viewModel.receiptname = intent.extras?.getString("receiptname")
        viewModel.formId = intent.extras?.getString("formId")
        viewModel.getreceipturl = intent.extras?.getString("getreceipturl")
        viewModel.receiptwithcode = intent.extras?.getString("receiptwithcode")
        viewModel.getstatus = intent.extras?.getString("getstatus")
        viewModel.qufuba = intent.extras?.getString("qufuba")
        viewModel.orderinfoStr = intent.extras?.getString("orderinfoStr")

        viewModel.exceptionhandling = intent.extras?.getString("exceptionhandling")
        viewModel.complationhandling = intent.extras?.getString("complationhandling")
        viewModel.channelstrList = intent.getStringArrayListExtra("channels")
        // The inputParam extra must be present as a serializable map, because the cast is to a
        // non-null type.
        viewModel.inputParam = intent.extras?.getSerializable("inputParam") as MutableMap<String, Any>
    }

    /**
     * Builds viewModel.channels and preselects one; in both branches the preselected Channel is
     * the same object stored in the list, so its selected flag shows through both selectChannel
     * and channels.
     */
    private fun initChannels() {
        var channelstrList= viewModel.channelstrList
        if(channelstrList == null || channelstrList.size<=0){
            // No channels passed in: fall back to the default channel list
            viewModel.channels = ArrayList()
            viewModel.selectChannel.value = Channel(ChannelSource.WEIXIN.chineseName,ChannelSource.WEIXIN.englishName)
            viewModel.selectChannel.value!!.selected = true
            viewModel.channels!!.add(viewModel.selectChannel.value!!)
            viewModel.channels!!.add(Channel(ChannelSource.ALIPAY.chineseName,ChannelSource.ALIPAY.englishName))
            viewModel.channels!!.add(Channel(ChannelSource.UNIONPAY.chineseName,ChannelSource.UNIONPAY.englishName))
            viewModel.channels!!.add(Channel(ChannelSource.QQ.chineseName,ChannelSource.QQ.englishName))
            viewModel.channels!!.add(Channel(ChannelSource.JD.chineseName,ChannelSource.JD.englishName))
       }else if(channelstrList.size>0){
            viewModel.channels = ArrayList()
            for(i in 0 until channelstrList.size){
                var channel = ChannelSource.match(channelstrList?.get(i))
                var chinese = ""
                var english = ""
                chinese = channel.getChineseName()
                english = channel.englishName
                var channelModel =Channel(chinese,english)
                // Only index 0 is preselected; for two names, the first becomes selectChannel and
                // the second is added unselected.
                if(i==0){
                    viewModel.selectChannel.value = channelModel
                    viewModel.selectChannel.value!!.selected = true
                }
                viewModel.channels!!.add(channelModel)
            }
        }
    }

    fun setToolBarEnable(enable: Boolean) {
        // Passing false removes the listener, so tapping the toolbar arrow does nothing until this
        // is called again with true.
        if (enable) {
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        } else {
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // ReceiptRequestManager holds the listener statically; clearing it means
        // ReceiptFailedFragment.handleAction finds null and sends no event once this activity is
        // gone.
        ReceiptRequestManager.onExcEventListener = null
    }
}
