/*
 * Requests runtime permissions for a fragment and delivers the outcome through LiveData. request
 * answers at once with Grant when every permission is already held. Otherwise it attaches a
 * headless PermissionFragment to the fragment's child manager, hands it the LiveData and asks the
 * system from there. The holder maps the system's answer to Grant, Rationale or Deny, posts it and
 * then removes itself.
 */
package com.ixrenix.apaas.vm.scene.receipt.livepermissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Asks for runtime permissions from a fragment and posts the answer as LiveData, through a
 * headless child fragment that receives the system's result.
 */
class LivePermissions(private val fragment: Fragment) {

    fun request(vararg permissions: String): LiveData<PermissionResult> {
        val result = MutableLiveData<PermissionResult>()
        val context = fragment.requireContext()
        // all over an empty vararg is true, so a call with no permissions yields Grant without
        // asking the system.
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            result.value = PermissionResult.Grant
            return result
        }
        val holder = PermissionFragment()
        holder.result = result
        // commitNow attaches the holder synchronously, so it is already added when
        // requestPermissions is called on it next.
        fragment.childFragmentManager.beginTransaction().add(holder, TAG).commitNow()
        holder.requestPermissions(permissions, REQUEST_CODE)
        return result
    }

    class PermissionFragment : Fragment() {
        var result: MutableLiveData<PermissionResult>? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
            result?.value = when {
                denied.isEmpty() -> PermissionResult.Grant
                denied.any { shouldShowRequestPermissionRationale(it) } -> PermissionResult.Rationale(denied)
                else -> PermissionResult.Deny(denied)
            }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "LivePermissions"
        private const val REQUEST_CODE = 0x4C50
    }
}
