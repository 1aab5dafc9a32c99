/*
 * Shows an upgrade prompt for an UpdateAppBean and lets a background thread wait for the user's
 * answer. show blocks the calling thread in runBlocking around suspendCoroutine and posts the work
 * to the activity's UI thread. There, showDialogOnMainThrad packs the bean and display settings
 * into a Bundle and shows an UpdateDialogFragment. The fragment calls back through a wrapper that
 * forwards each call to the caller's UpgradeDialogDelegate. The ok and cancel tap callbacks also
 * resume the coroutine with true or false, which ends the wait.
 */
package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ixrenix.apaas.service.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

class UpgradeDialog(val activity: Activity, val updateAppBean: UpdateAppBean) {
    private val UPDATE_APP_KEY = "UPDATE_APP_KEY"
    /**
     * Bundle keys under which showDialogOnMainThrad stores the bean, theme colour and top image
     * resource for the fragment.
     */
    internal val  INTENT_KEY = "update_dialog_values"
    internal val  THEME_KEY = "theme_color"
    internal val  TOP_IMAGE_KEY = "top_resId"


    /**
     * 注意：此接口必须在非UI线程中调用，会阻塞等待用户操作弹窗
     *      在UI线程（Looper.getMainLooper() == Looper.myLooper()）中调用时直接返回false
     */
    fun show(delegate:UpgradeDialogDelegate):Boolean{
        if (Looper.getMainLooper() == Looper.myLooper()){
            return false
        }
        // Set inside runBlocking and read after it returns, so it holds the value the coroutine
        // resumed with.
        var taskerRet = false
        runBlocking {
            taskerRet =  suspendCoroutine {  cont->

                //以下操作要在主线程
                activity.runOnUiThread {
                // A finishing activity can't host the fragment, so the wait ends at once with
                // false and nothing is shown.
                if (activity.isFinishing) {
                    cont.resume(false)
                } else {
                this@UpgradeDialog. showDialogOnMainThrad(object:UpgradeDialogFragmentDelegate{
                    override fun okButtonEnable(): Boolean {
                        return delegate.okButtonEnable()
                    }

                    override fun cancelButtonEnable(): Boolean {
                        return delegate.cancelButtonEnable()
                    }

                    // The caller's handler runs before resume(true), so its work is done before
                    // the blocked thread wakes.
                    override fun okButtonTapClear() {
                        delegate.okButtonTapClear()
                        cont.resume(true)
                    }

                    override fun cancelButtonTapClear() {
                        delegate.cancelButtonTapClear()
                        cont.resume(false)
                    }

                    override fun okDescribution(): String {
                        return  delegate.okDescribution()
                    }

                    override fun cancelDescribution(): String {
                        return  delegate.cancelDescribution()
                    }
                })
                }
                }

            }
        }
        return taskerRet

    }

    fun showDialogOnMainThrad(delegate:UpgradeDialogFragmentDelegate){
        val manager: FragmentManager
        if (null != activity && !activity.isFinishing) {
            val bundle = Bundle()
            bundle.putSerializable(INTENT_KEY, updateAppBean)
            bundle.putInt(THEME_KEY, -21411)
            bundle.putInt(TOP_IMAGE_KEY, R.mipmap.top_3)
            val fragment = UpdateDialogFragment()
            fragment.arguments = bundle
            // The cast requires the activity to be a FragmentActivity, because the dialog is shown
            // through its supportFragmentManager.
            manager = (activity as FragmentActivity).supportFragmentManager
            fragment
                .show(manager, "dialog", delegate)

        }

    }

}
