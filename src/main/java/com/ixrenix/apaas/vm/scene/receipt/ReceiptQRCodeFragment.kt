/*
 * Shows a payment QR code for a receipt and polls the order status until a result arrives. The
 * fragment shares ReceiptViewModel with its activity, asks ReceiptRequestManager for a QR code,
 * and observes the qrCodeResponse and orderStatusResponse LiveData on it. A successful QR response
 * renders the bitmap off the main thread and only then starts the lazy polling coroutine. The
 * fragment is its own CoroutineScope whose job is whatever pollJob currently holds, so replacing
 * or cancelling pollJob changes where new coroutines attach and which ones stop.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.vm.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class ReceiptQRCodeFragment : Fragment(), CoroutineScope {

    lateinit var viewModel: ReceiptViewModel
    private lateinit var navController: NavController
    private lateinit var swToScanMenu: View
    /**
     * Holds the lazy polling coroutine, and also serves as the parent job of this scope, because
     * coroutineContext reads it on every launch.
     */
    lateinit var pollJob : Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(ReceiptViewModel::class.java)
        // Must be set before the next line, since launch reads coroutineContext, which reads this
        // lateinit field; the placeholder becomes the parent of the poller.
        pollJob = Job()
        // The poller is created lazily here but only started once a QR bitmap is shown.
        pollJob = pollGetOrderStatus()
        // Both observers are registered in onCreate with the fragment as owner, so they are set up
        // once per fragment instance, not per view.
        observeQrCodeResponse()
        scanOrderStatusResponse()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_receipt_qrcode, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        navController = Navigation.findNavController(requireView())
        initView()
    }

    private fun initView() {
        //支付渠道列表
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_channels).layoutManager = layoutManager
        val channelList = viewModel.channels
        val channelAdapter = ReceiptChannelAdapter(channelList)
        // Picking a channel always requests a new QR code, even when the same channel is picked
        // again; only the label update is skipped then.
        channelAdapter.setChannelSelectListener(object :
            ReceiptChannelAdapter.ChannelSelectListener {
            override fun onItemClick(channel: Channel) {
                if (channel != viewModel.selectChannel.value) {
                    viewModel.selectChannel.value = channel
                    requireView().findViewById<TextView>(R.id.tv_select_channel).text =
                        viewModel.selectChannel.value!!.name
                }
                // Marks the coming request as a retry for ReceiptRequestManager; the initial
                // request at setup leaves this flag unchanged.
                viewModel.retryQRCode = true
                requireView().findViewById<RelativeLayout>(R.id.channelSelectLayout).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.amountQrcodeLayout).visibility =
                    View.VISIBLE
                genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_PROCESSING)
                ReceiptRequestManager.getReceiptQrCode(viewModel)
            }

        })
        // First QR code request, made as soon as the view is set up, with whatever channel is
        // currently selected.
        ReceiptRequestManager.getReceiptQrCode(viewModel)
        requireView().findViewById<RecyclerView>(R.id.rv_channels).adapter = channelAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_channels).addItemDecoration(
            DividerDecoration(
                context))

        // Switches from the QR screen to the channel list; choosing a channel switches back.
        requireView().findViewById<RelativeLayout>(R.id.rl_moreChannel).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.channelSelectLayout).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.amountQrcodeLayout).visibility =
                View.GONE
        }

        requireView().findViewById<TextView>(R.id.tv_amount).text = viewModel.amount
        requireView().findViewById<TextView>(R.id.tv_company).text = viewModel.receiptname
        requireView().findViewById<TextView>(R.id.tv_select_channel).text = viewModel.selectChannel.value?.name
        requireView().findViewById<Button>(R.id.btn_retry).setOnClickListener {
            viewModel.retryQRCode = true
            genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_PROCESSING)
            ReceiptRequestManager.getReceiptQrCode(viewModel)
        }

        // With no exception action configured the button reads as a cancel; either way a click
        // finishes the activity.
        if (TextUtils.isEmpty(viewModel.exceptionhandling)) {
            requireView().findViewById<Button>(R.id.btn_handle_exception).setText(R.string.cancel_pay)
        } else {
            requireView().findViewById<Button>(R.id.btn_handle_exception).setText(R.string.handle_exception)
        }
        requireView().findViewById<Button>(R.id.btn_handle_exception).setOnClickListener {
            handleAction(viewModel.exceptionhandling)
            activity?.finish()
        }
    }

    private fun observeQrCodeResponse() {
        // A failure shows the failed state and its retry button; a success keeps the waiting view
        // until the bitmap is ready.
        viewModel.qrCodeResponse.observe(this) {
            val bundle = Bundle()
            bundle.putSerializable("requestType", ReceiptRequestType.QRCODE)
            if (it.isSuccess) {
                generateQRCodeImage()
            } else {
                genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_FAILED)
                requireView().findViewById<RelativeLayout>(R.id.failed_btn_container).visibility = View.VISIBLE
            }
        }
    }

    private fun pollGetOrderStatus() : Job {
        return launch(start = CoroutineStart.LAZY) {
            // ticker takes the period first and the initial delay second, so the first tick comes
            // after 1000 ms and later ones every 2000 ms.
            for (event in ticker(2000,1000)) {
                // Ticks that arrive while the fragment is not resumed are consumed without sending
                // a request, so polling pauses in the background without stopping the loop.
                if (isResumed) {
                    ReceiptRequestManager.getOrderStatus(viewModel)
                }
            }
        }
    }

    private fun scanOrderStatusResponse() {
        viewModel.orderStatusResponse.observe(this) {
            // Any order-status response, success or failure, ends polling and any coroutine
            // launched under pollJob. A failure prepares a new lazy poller for the next QR code.
            pollJob.cancel()
            val bundle = Bundle()
            bundle.putSerializable("requestType", ReceiptRequestType.QRCODE)
            if (it.isSuccess) {
                navController.navigate(R.id.action_receiptQRCodeFragment_to_receiptSuccessFragment)
            } else {
                // A fresh parent is needed because pollJob was just cancelled and a coroutine
                // launched under a cancelled job is cancelled at once.
                pollJob = Job()
                pollJob = pollGetOrderStatus()
                genQrCodeViewVisible(QRCodeStatus.GEN_QRCODE_FAILED)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Clearing first keeps items from the activity or other fragments out of this screen's
        // menu.
        menu.clear()
        menuInflater.inflate(R.menu.menu_receipt_qrcode, menu)

        menu.findItem(R.id.menu_switch_scan).let {
            it.setActionView(R.layout.layout_receipt_qrcode_menu)
            swToScanMenu = it.actionView!!
            // Pops back to the scan screen, keeping it on the stack (inclusive is false), so this
            // fragment is removed.
            swToScanMenu.setOnClickListener(View.OnClickListener { _ ->
                navController.popBackStack(R.id.receiptScanFragment, false)
            })
        }
    }

    private fun generateQRCodeImage(): Job = launch {
        // Renders the QR image on the IO dispatcher; the surrounding launch resumes on Main, so
        // the view updates below run on the UI thread.
        val deferredJob = async(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                ioData(this@ReceiptQRCodeFragment.context!!)
            }
        }
        val bitmap = deferredJob.await()
        // A null bitmap leaves the waiting view showing and polling not started, with no failure
        // state shown.
        if (bitmap != null) {
            requireView().findViewById<ImageView>(R.id.img_qrcode).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.img_waiting_container).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_qrcode).setImageBitmap(bitmap)
            // Starting an already started or completed job has no effect, so a repeated success
            // does not create a second poller.
            pollJob.start()
        }
    }

    private fun handleAction(action:String?){
        // Null or empty actions do nothing; otherwise the action goes to the listener on
        // ReceiptRequestManager, if one is set.
        if(action.isNullOrEmpty())return
        ReceiptRequestManager.onExcEventListener?.excEvent(action!!)
    }

    /**
     * Switches the QR area between the waiting spinner, the image and the failed state; any other
     * status leaves the views as they are.
     */
    private fun genQrCodeViewVisible(status: QRCodeStatus) {
        when (status) {
            QRCodeStatus.GEN_QRCODE_PROCESSING -> {
                requireView().findViewById<RelativeLayout>(R.id.failed_btn_container).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.img_qrcode).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.img_waiting_container).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_waiting)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(),
                        R.drawable.receipt_waiting))
                requireView().findViewById<TextView>(R.id.tv_waiting).setText(R.string.genarating_qrcode)
                requireView().findViewById<TextView>(R.id.tv_waiting).setTextColor(resources.getColor(
                    R.color.black, null))
            }

            QRCodeStatus.GEN_QRCODE_SUCCESS -> {
                requireView().findViewById<RelativeLayout>(R.id.failed_btn_container).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.img_qrcode).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.img_waiting_container).visibility =
                    View.GONE
            }

            QRCodeStatus.GEN_QRCODE_FAILED -> {
                requireView().findViewById<RelativeLayout>(R.id.failed_btn_container).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_qrcode).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.img_waiting_container).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_waiting)
                    .setImageDrawable(ContextCompat.getDrawable(requireContext(),
                        R.drawable.receipt_fail))
                requireView().findViewById<TextView>(R.id.tv_waiting).setText(R.string.genarating_qrcode_failed)
                requireView().findViewById<TextView>(R.id.tv_waiting).setTextColor(resources.getColor(
                    R.color.red, null))
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops polling and any coroutine launched while pollJob was the scope's parent.
        pollJob.cancel()
    }

    /**
     * Recomputed on every access, so coroutines launched after pollJob is replaced attach to the
     * new job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + pollJob
}
