/*
 * Opens a native Android activity registered in NativeActivityRegister under a code. Every
 * "native:" occurrence is stripped from the given code first, and an Exception is thrown when no
 * class is registered for it.
 */
package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ixrenix.apaas.engine.bizuiengine.register.NativeActivityRegister

/**
 *@Description: 打开本地界面
 */
object NativeActivityEntry {



    fun start(activity: Activity, codeOrType: String, param: Bundle?=null) {
        val code = codeOrType.replace("native:","")
        val clazz = NativeActivityRegister.getActivityClass(code)
        if (clazz == null) {
            throw Exception("类型为${code}的界面没有找到")
        }
        val intent = Intent(activity, clazz)
        if (param != null) {
            intent.putExtras(param)
        }
        activity.startActivity(intent)
    }

    fun start(activity: Activity, codeOrType: String, bundle: Bundle?=null, linkParam:Map<String,Any?>) {
        val code = codeOrType.replace("native:","")
        val clazz = NativeActivityRegister.getActivityClass(code)
        if (clazz == null) {
            throw Exception("类型为${code}的界面没有找到")
        }
        val intent = Intent(activity, clazz)
        if (bundle != null) {
            // Link parameters are merged only when a bundle is passed. Each entry is written as a
            // string, overwriting a same-named key, and a null value becomes the text "null".
            val param = linkParam[linkParamKey] as? Map<*,*>
            param?.forEach {
                bundle.putString(it.key.toString() , it.value.toString())
            }
            intent.putExtras(bundle)
        }
        activity.startActivity(intent)
    }
}
