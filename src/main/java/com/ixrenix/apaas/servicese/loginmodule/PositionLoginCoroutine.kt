/*
 * Completes a login for one position. It checks the network and the cached position info, stores
 * the tokens, runs an upgrade check, fetches account info, caches and persists the chosen tenant
 * and position, and then marks the user logged in. It reports the outcome by launching the success
 * or error completion on the main dispatcher in the given scope. On failure it first undoes the
 * background login and resets the task group.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.service.appupgrade.AppUpgradeManager
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.utils.reachable.Reachable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun LoginOperation.positionLoginCoroutine(
  scope: CoroutineScope,
  positionID: String,
  completionHandler: (BizResult<Map<String, Any>>) -> Int
) {
  try {

    if (!Reachable.isNetworkAvailable()) {
      throw LoginOperationException("当前网络不可用，请检查网络")
    }
    // The cached info must exist and its ID must match the requested one; both failures raise the
    // same error.
    val positionInfo = LoginOperation.positionInfo ?: throw LoginOperationException("岗位登录信息异常")
    if (positionInfo.positionID != positionID) {
      throw LoginOperationException("岗位登录信息异常")
    }
    val loginResult = LoginRecordInfo().apply {
      choiceTenant = positionInfo.tenant
      // The cache is cleared once it is consumed, so a second call with the same ID fails at the
      // check above.
      LoginOperation.positionInfo = null
      TokenStore.store(positionInfo.token, positionInfo.tokenExpires, positionInfo.refreshToken)

      val selectedResult = AppUpgradeManager.checkUpdate(
          activity = this@positionLoginCoroutine.activity,
          request = PositionLoginCheckUpdateRet(this@positionLoginCoroutine)
      )
      // If the user starts downloading an update, this returns from the whole function and
      // launches neither completion.
      if (selectedResult == AppUpgradeManager.SelectedResult.STARTDOWNLOAD) {
        return
      }

      bindingDeviceRequest()

      accountInfo = this@positionLoginCoroutine.getAccountInfoRequest(positionID).let {
        AccountInfo.fromJSON(it.dataAsJSON())
      }
      positions = accountInfo!!.positions
      // choicePosition is null when the account lists no position with this ID, so the !! in
      // storeCache throws and the error path runs.
      choicePosition = accountInfo!!.positions.find { it.positionID == positionID }

      TokenStore.store(accountInfo!!.token)

      UserInfo.storeCache(choiceTenant!!, accountInfo!!, choicePosition!!)

      registerPushRequest()
      initUserBizPath()
      UserInfoDB.saveChoicePosition(
          accountInfo!!.accountCode,
          choiceTenant!!.code,
          choicePosition!!.positionID,
          accountInfo!!,
          TokenStore.token,
          TokenStore.tokenExpires,
          TokenStore.refreshToken
      )
      UserInfoDB.updateLastLoginInfoPosition(accountInfo!!.accountCode, choicePosition!!)
      BizContext.isLogined = true
      ServiceLifecycleManager.performOnUserLogin()
    }

    scope.launch(Dispatchers.Main) {
      positionLoginCompletion(completionHandler)
    }

  } catch (throwable: Exception) {
    var realThrowable: Exception = throwable
    // Cancel and business errors are logged unchanged, other HTTP errors are wrapped in
    // LoginBizHttpException, and any other exception passes through as it is.
    when (throwable) {
      is BizHttpCancelException,
      is BizHttpBusinessException -> {
      }

      is BizHttpException -> {
        realThrowable = LoginBizHttpException(throwable.message, throwable)
      }
    }
    realThrowable.printStackTraceAndLog()

    /**
     * 登录失败之后 需要退出后台登录信息
     */
    LoginOperation.forceLogoutIfNeed()
    taskGroup.reset()
    scope.launch(Dispatchers.Main) {
      positionLoginErrorCompletion(completionHandler, realThrowable)
    }
  }
}
