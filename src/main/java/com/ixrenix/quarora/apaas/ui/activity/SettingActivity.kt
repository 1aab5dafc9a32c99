/*
 * Settings screen with a switch bound to Tracing. The switch shows the current state, and only a
 * change the user makes turns tracing on or off.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.os.Bundle
import android.widget.Switch

import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.quarora.util.ApaasUtils

class SettingActivity : NavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        navigationBar.setTitle(translate(ApaasUtils.getResourcesString(R.string.system_setting)))

        val developSwitch = findViewById<Switch>(R.id.develop_switch)
        developSwitch.isChecked = Tracing.isOn()
        developSwitch.text= translate(resources.getString(R.string.develop_switch))
        // Clears any earlier listener before attaching the new one.
        developSwitch.setOnCheckedChangeListener(null)
        // The isPressed check ignores checked changes made in code, so only a user tap calls
        // Tracing.setOn.
        developSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if(buttonView.isPressed) Tracing.setOn(isChecked)
        }
    }
}
