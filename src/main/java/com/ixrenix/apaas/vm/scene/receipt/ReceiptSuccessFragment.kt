/*
 * Shows the completed collection using the amount and payee name from the ReceiptViewModel shared
 * with the activity. On the button press it passes the view model's complationhandling string to
 * ReceiptRequestManager's event listener, then finishes the activity.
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
import com.ixrenix.apaas.vm.R

class ReceiptSuccessFragment : Fragment() {
    private lateinit var viewModel: ReceiptViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(ReceiptViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_receipt_success, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_amount).text = viewModel.amount
        requireView().findViewById<TextView>(R.id.tv_company).text = viewModel.receiptname
        requireView().findViewById<Button>(R.id.btn_success).setOnClickListener {
            // The action is dispatched before finish, so the listener runs while the activity is
            // still present.
            handleAction(viewModel.complationhandling)
            activity?.finish()
        }
    }

    private fun handleAction(action: String?) {
        // A null or empty action is skipped, and a null listener turns the call into a no-op
        // through the safe call.
        if (!TextUtils.isEmpty(action)) {
            ReceiptRequestManager.onExcEventListener?.excEvent(action!!)
        }

    }
}
