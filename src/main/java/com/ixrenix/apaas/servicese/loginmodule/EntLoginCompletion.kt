package com.ixrenix.apaas.servicese.loginmodule

/**
 * 企业登录完成
 * @param completionHandler login完成逻辑
 * */
internal suspend fun entLoginCompletion(completionHandler:()->Unit){
    // Calls the handler inline, so anything it throws reaches the caller.
    completionHandler.invoke()
}
