/*
 * Wraps the default Bluetooth adapter for the print screen: whether it is on, its paired devices,
 * and intents that ask to enable it or open the Bluetooth settings.
 */
package com.ixrenix.apaas.vm.scene.print

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.provider.Settings

/**
 * The phone's Bluetooth adapter as the print screen uses it.
 */
class BluetoothUtil {
    /**
     * Null on a device without Bluetooth, which makes the checks below report off and no devices.
     */
    private val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    val isBluetoothEnable: Boolean
        get() = mBluetoothAdapter?.isEnabled == true

    val pairedBluetoothDevices: List<BluetoothDevice>
        get() = mBluetoothAdapter?.bondedDevices?.toList() ?: emptyList()

    fun getmBluetoothAdapter(): BluetoothAdapter? = mBluetoothAdapter

    fun bluetoothOpenRequest(activity: Activity) {
        activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
    }

    fun gotoBluetoothSetting(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    companion object {
        /**
         * The answer to the enable request reaches the activity's onActivityResult under this
         * code.
         */
        const val REQUEST_ENABLE_BT = 1011
    }
}
