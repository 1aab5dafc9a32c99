/*
 * Runs the scan-to-collect payment screen: the camera view decodes a payment code,
 * ReceiptRequestManager sends it, and results come back as LiveData on the ReceiptViewModel shared
 * with the activity. A successful scan response starts a lazy coroutine that polls order status on
 * a ticker. The first order-status response cancels the poller and moves to the success or failure
 * screen. pollJob is both the poller and the parent in coroutineContext, so it must hold a Job
 * before anything is launched. During the first polls the toolbar and menu are locked and back
 * presses are ignored.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.scene.receipt.livepermissions.LivePermissions
import com.ixrenix.apaas.vm.scene.receipt.livepermissions.PermissionResult
import com.ixrenix.apaas.vm.scene.receipt.utils.zxing.QRCodeView
import com.ixrenix.apaas.vm.scene.receipt.utils.zxing.ZXingView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ticker

class ReceiptScanFragment : Fragment(), QRCodeView.Delegate, CoroutineScope {
    private lateinit var viewModel: ReceiptViewModel
    private lateinit var navController: NavController
    /**
     * Holds a placeholder Job and then the lazy poller; coroutineContext reads it at each launch,
     * so replacing it changes the parent of the next coroutine.
     */
    private lateinit var pollJob: Job
    /**
     * Tracks whether the flashlight is on; switchFlashImg flips it before acting on it.
     */
    private var flashOpen = false
    /**
     * True while the first three ticks keep the screen locked; the back callback reads it to
     * decide whether to finish.
     */
    private var lockScreenFlag = false
    private var menuItem: MenuItem? = null
    /**
     * Set only when the options menu is built, so onScanQRCodeSuccess relies on the menu having
     * been created first.
     */
    private lateinit var swToQrcodeMenu: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(ReceiptViewModel::class.java)
        // launch reads coroutineContext, which reads pollJob, so a Job must be stored before
        // pollGetOrderStatus runs or the lateinit access throws; the launched coroutine becomes a
        // child of this Job.
        pollJob = Job()
        pollJob = pollGetOrderStatus()
        //监听扫码请求返回结果
        observeScanCodeResponse()
        scanOrderStatusResponse()
        //监听返回
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_receipt_scan, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts with the camera layout showing; a decoded code swaps these two layouts.
        requireView().findViewById<RelativeLayout>(R.id.amountQrcodeLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.zxingLayout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_amount).text = viewModel.amount
        requireView().findViewById<TextView>(R.id.tv_company).text = viewModel.receiptname

        navController = Navigation.findNavController(requireView())
        requireView().findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        requireView().findViewById<TextView>(R.id.flashLightTv).setOnClickListener {
            switchFlashImg()
        }
        // Grant does nothing here because onResume starts the camera whatever the result;
        // Rationale and Deny show the same toast.
        activity?.let { activity ->
            LivePermissions(this)
                .request(Manifest.permission.CAMERA)
                .observe(activity) {
                    when (it) {
                        is PermissionResult.Grant -> {
                        }
                        is PermissionResult.Rationale -> Toast.makeText(
                            activity,
                            "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT
                        ).show()
                        is PermissionResult.Deny -> Toast.makeText(
                            activity,
                            "相机已被禁止使用，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

        }
    }

    override fun onResume() {
        super.onResume()
        // The camera runs from onResume to onStop, and decoded results come back through the
        // Delegate methods below.
        requireView().findViewById<ZXingView>(R.id.zxingview).startCamera()
        requireView().findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<ZXingView>(R.id.zxingview).stopCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ZXingView>(R.id.zxingview).onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Removes any items already in the menu, so only the items from menu_receipt_scan remain.
        menu.clear()
        menuInflater.inflate(R.menu.menu_receipt_scan, menu)
        menuItem = menu.findItem(R.id.menu_switch_qrcode).apply {
            // Clicks on an action view do not reach onOptionsItemSelected, so the listener is set
            // on the view itself.
            setActionView(R.layout.layout_receipt_scan_menu)
            swToQrcodeMenu = actionView
            swToQrcodeMenu.setOnClickListener {
                navController.navigate(R.id.action_receiptScanFragment_to_receiptQRCodeFragment)
            }
        }
    }


    private fun switchFlashImg() {
        flashOpen = !flashOpen
        if (flashOpen) {
            requireView().findViewById<ZXingView>(R.id.zxingview).openFlashlight()
            requireView().findViewById<TextView>(R.id.flashLightTv).setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.ic_flashlight_open, null),
                null,
                null
            )
            requireView().findViewById<TextView>(R.id.flashLightTv).setText(R.string.close_flash)

        } else {
            requireView().findViewById<ZXingView>(R.id.zxingview).closeFlashlight()
            requireView().findViewById<TextView>(R.id.flashLightTv).setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources.getDrawable(R.drawable.ic_flashlight_close, null),
                null,
                null
            )
            requireView().findViewById<TextView>(R.id.flashLightTv).setText(R.string.open_flash)
        }
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onScanQRCodeSuccess(paycode: String?) {
        // The layouts switch before the empty check, so an empty code leaves the amount layout
        // showing and sends no request.
        swToQrcodeMenu.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.amountQrcodeLayout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.zxingLayout).visibility = View.GONE
        if (TextUtils.isEmpty(paycode)) return
        ReceiptRequestManager.getReceiptWithScanCode(viewModel, paycode!!)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    private fun observeScanCodeResponse() {
        viewModel.scanCodeResponse.observe(this) {
            val bundle = Bundle()
            bundle.putSerializable(
                "requestType",
                ReceiptRequestType.SCAN
            )
            // A success only starts the lazy poller; the final outcome comes from
            // orderStatusResponse.
            if (it.isSuccess) {
                pollJob.start()
            } else {
                bundle.putString("errorMsg", it.receiptStatusInfo)
                navController.navigate(
                    R.id.action_receiptScanFragment_to_receiptFailedFragment,
                    bundle
                )
            }
        }
    }

    // 循环遍历出结果
    private fun pollGetOrderStatus(): Job {
        // LAZY keeps the ticker from running until a successful scan response calls start().
        return launch(start = CoroutineStart.LAZY) {
            // The first tick comes after 1000 ms and then one every 2000 ms, so polls go out at
            // about 1 s, 3 s, 5 s, 7 s and so on until the job is cancelled.
            val tickerChannel = ticker(2000, 1000)
            var count = 0
            for (unit in tickerChannel) {
                // While the fragment is not resumed the request is skipped, but ticks and the
                // count still advance.
                if (isResumed) {
                    ReceiptRequestManager.getOrderStatus(viewModel)
                }
                // Ticks with count 0, 1 and 2 lock the screen, and each tick from count 3 unlocks
                // it, so with the timing above the lock holds from about 1 s to about 7 s.
                lockScreenFlag = if (count < 3) {
                    lockScreen()
                    true
                } else {
                    false
                }
                if (!lockScreenFlag) unLockScreen()
                count++
            }
        }
    }

    private fun scanOrderStatusResponse() {
        viewModel.orderStatusResponse.observe(this) {
            // Any status answer ends polling and releases the lock before this screen is left. A
            // failure prepares a new lazy poller for a retried scan.
            pollJob.cancel()
            unLockScreen()
            val bundle = Bundle()
            bundle.putSerializable(
                "requestType",
                ReceiptRequestType.SCAN
            )
            if (it.isSuccess) {
                navController.navigate(R.id.action_receiptScanFragment_to_receiptSuccessFragment)
            } else {
                // The previous pollJob was just cancelled, and a child launched under a cancelled
                // parent is cancelled at once, so a fresh Job must become the parent first.
                pollJob = Job()
                pollJob = pollGetOrderStatus()
                bundle.putString("errorMsg", it.receiptStatusInfo)
                navController.navigate(
                    R.id.action_receiptScanFragment_to_receiptFailedFragment,
                    bundle
                )
            }
        }
    }

    private fun lockScreen() {
        (activity as? ReceiptActivity)?.setToolBarEnable(false)
        menuItem?.isVisible = false
    }

    private fun unLockScreen() {
        (activity as? ReceiptActivity)?.setToolBarEnable(true)
        menuItem?.isVisible = true
    }

    /**
     * The callback is always enabled, so back never pops this fragment: it finishes the whole
     * activity when unlocked and does nothing while locked.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!lockScreenFlag) activity?.finish()
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops any poller still running when the fragment is destroyed.
        pollJob.cancel()
    }

    /**
     * launch reads this each time, so every coroutine started here is a child of the current
     * pollJob, and cancelling pollJob stops it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + pollJob
}
