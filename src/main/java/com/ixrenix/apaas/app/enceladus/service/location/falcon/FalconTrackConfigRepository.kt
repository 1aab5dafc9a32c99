/*
 * Thin lookup layer over LocationConfigGenerator: it asks whether persistent location is needed
 * for the application context, and it loads the location config keyed by the current account's
 * mbCode, or by an empty string when no account is present.
 */
package com.ixrenix.apaas.app.enceladus.service.location.falcon

import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigGenerator
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext

object FalconTrackConfigRepository {

    fun needPersistentLocation(): Boolean {
        return LocationConfigGenerator.needPersistentLocation(
            ApplicationContext.getContext()
        )
    }

    fun getLocationConfig(): LocationConfigBean? {
        return LocationConfigGenerator.getLocationConfig(
            UserInfo.getAccountInfo()?.mbCode ?: ""
        )
    }
}
