package com.ixrenix.apaas.service.appupgrade

/**
 * What the upgrade dialog offers and what its two buttons do (UpgradeDialog.show).
 */
interface UpgradeDialogDelegate {
    fun okButtonEnable(): Boolean
    fun cancelButtonEnable(): Boolean
    fun okButtonTapClear()
    fun cancelButtonTapClear()
    fun okDescribution(): String
    fun cancelDescribution(): String
}

/**
 * The same questions, asked by the dialog fragment on the main thread.
 */
interface UpgradeDialogFragmentDelegate : UpgradeDialogDelegate
