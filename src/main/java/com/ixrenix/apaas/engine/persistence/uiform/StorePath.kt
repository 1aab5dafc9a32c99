package com.ixrenix.apaas.engine.persistence.uiform

import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponets

/** Folder that holds the page protocol files (<pagecode>.json) of a user. */
fun uiFormStorePath(userUniqueId: String? = UserInfo.userUniqueID): String =
    appFilesDirPath().appendPathComponets("uiform", userUniqueId ?: "")
