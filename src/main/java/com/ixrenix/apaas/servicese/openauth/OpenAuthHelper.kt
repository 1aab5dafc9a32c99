/*
 * Parses the open-auth entries saved on the last logged-in enterprise record from JSON into
 * OpenAuthBean objects and builds one ImageView per enabled entry; renderEntry gives each view to
 * the caller's callback first, then starts a Glide load of the entry's logo into it.
 */
package com.ixrenix.apaas.servicese.openauth

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.ApplicationContext

object OpenAuthHelper {

    /**
     * Returns null when there is no last-login record or parsing fails, and an empty array when
     * the stored text is null or empty.
     */
    fun readConfig(): Array<OpenAuthBean>? {
        var ret: Array<OpenAuthBean>? = null
        UserInfoDB.getLastLoginEntInfo()?.also userInfoDB@ {
            if (it.openauths.isNullOrEmpty()) {
                ret = emptyArray()
                return@userInfoDB
            }
            try {
                ret = Gson().fromJson(it.openauths, Array<OpenAuthBean>::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    fun loadOpenAuthImage(url: String, imageView: ImageView) {
        Glide.with(ApplicationContext.getContext()).load(url).into(imageView)
    }

    fun renderEntry(activity: Activity, each: (OpenAuthBean, View) -> Unit) {
        val arr = readConfig()
        arr?.forEach {
            if (it.isenable) {
                val url = it.logo
                val view: ImageView = ImageView(activity)
                each(it, view)
                loadOpenAuthImage(url, view)
            }
        }
    }
}
