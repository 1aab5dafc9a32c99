/*
 * Shows a failed receipt request using the activity's shared ReceiptViewModel and the fragment
 * arguments. Retry sets a flag matching requestType and pops back; the other button forwards
 * exceptionhandling to ReceiptRequestManager's listener and finishes the activity.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.ixrenix.apaas.vm.R

class ReceiptFailedFragment : Fragment() {

    private lateinit var viewModel: ReceiptViewModel
    private lateinit var navController: NavController
    private var requestType: ReceiptRequestType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(ReceiptViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_receipt_failed, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing requestType argument leaves this null, so retry then only pops the back stack
        // without setting a flag.
        requestType = arguments?.getSerializable("requestType") as ReceiptRequestType?
        navController = Navigation.findNavController(requireView())
        requireView().findViewById<Button>(R.id.btn_retry).setOnClickListener {
            requestType?.let {
                if (it == ReceiptRequestType.SCAN) {
                    viewModel.retryScan = true
                }
                if (it == ReceiptRequestType.QRCODE) {
                    viewModel.retryQRCode = true
                }
            }
            // The flag stays in the activity-scoped model, where the destination this returns to
            // can read it.
            navController.popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tv_amount).text = viewModel.amount
        requireView().findViewById<TextView>(R.id.tv_company).text = viewModel.receiptname

        // Without an errorMsg argument the tv_waiting text from the layout is kept.
        arguments?.getString("errorMsg")?.let {
            requireView().findViewById<TextView>(R.id.tv_waiting).text = it
        }

        // The label follows whether an action is set: empty or null shows cancel_pay, anything
        // else handle_exception.
        if (TextUtils.isEmpty(viewModel.exceptionhandling)){
            requireView().findViewById<Button>(R.id.btn_handle_exception).setText(R.string.cancel_pay)
        }else{
            requireView().findViewById<Button>(R.id.btn_handle_exception).setText(R.string.handle_exception)
        }

        requireView().findViewById<Button>(R.id.btn_handle_exception).setOnClickListener{
            handleAction(viewModel.exceptionhandling)
            // The activity finishes either way; with an empty action nothing is sent first.
            activity?.finish()
        }
    }

    private fun handleAction(action:String?){
        // Forwards the action only when it is non-empty and a listener is registered.
        if(!TextUtils.isEmpty(action)){
            var listener = ReceiptRequestManager.onExcEventListener
            if(listener!=null){
                listener.excEvent(action!!)
            }
        }
    }
}
