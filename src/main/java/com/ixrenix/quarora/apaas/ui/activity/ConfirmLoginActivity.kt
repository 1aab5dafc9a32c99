/*
 * Shows a login-confirmation screen for a scanned QR code. The QR text arrives as an intent extra
 * under QR_STRING, and the current account's photo is downloaded into the header. The confirm
 * button posts the QR text to the qrcodelogin endpoint on a background thread. Confirm and cancel
 * both end in finish(); a failed post keeps the screen open and shows an alert instead.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.quarora.util.BitmapUtil
import com.ixrenix.apaas.widget.view.photo.RoundImageView

class ConfirmLoginActivity : NavigationActivity(){

    private lateinit var confirmBtn: Button
    private lateinit var cancelBtn: Button
    /**
     * Raw QR payload from the intent; it is null when the extra was not set, and it is sent
     * unchanged under the "qrcode" key.
     */
    private var qrString: String? = null
    /**
     * Task group through which commitLoginInfo issues its blocking service request.
     */
    private val taskGroup = BizTaskGroup()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_login)
        confirmBtn = findViewById(R.id.scan_confirm_login)
        cancelBtn = findViewById(R.id.scan_cancel_login)
        navigationBar.setTitle(translate("确认登录"))
        qrString = intent.getStringExtra(QR_STRING)
        // When the icon manager returns null for the cancel icon, no left-button drawable is set
        // here.
        val bitmap = IconDataManager.getIcon(this, "nav_cancel", -1, 50)
        if(bitmap != null) {
            navigationBar.setLeftButton(BitmapDrawable(bitmap))
        }
        // The radius is 5dp converted to pixels, so the rounding looks the same on every screen
        // density.
        confirmBtn.setCornerRadius(DisplayUtil.dp2px(5f).toFloat()).setFillColor(resources.getColor(com.ixrenix.apaas.vm.R.color.nav_default, null))
        confirmBtn.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View) {
                commitLoginInfo()
            }
        })
        cancelBtn.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(v: View) {
                finish()
            }
        })
        setLogo()
    }
    private fun setLogo(){
        // Without account info, no portrait is loaded and the view keeps whatever the layout gives
        // it.
        val account = UserInfo.getAccountInfo()?:return
        val (source, value) = account.photo
        // Both parts of the photo reference must be non-empty before an ImageURI is built;
        // otherwise nothing is downloaded.
        if (source.isNotEmpty() && value.isNotEmpty()){
            ImageMerchant.downloadImage(ImageURI.from(source, value), null, object : CompletionCallback<Bitmap> {
                override fun successHandler(result: Bitmap) {
                    setHeaderLogo(result)
                }

                override fun failHandler(ex: Exception) {

                }
            })
        }
    }
    private fun setHeaderLogo(bitmap: Bitmap){
        // Scales the downloaded image with BitmapUtil.fitBitmap using 35 before it is shown in the
        // round portrait view.
        var bit = BitmapUtil.fitBitmap(this, bitmap, 35);
        val portraitImg: RoundImageView = findViewById<RoundImageView?>(R.id.portrait_img)!!
        portraitImg.setImageBitmap(bit)
    }
    /**
     * Shows a progress dialog, then runs the request off the main thread; every UI change from the
     * background is posted back through Dispatcher.mainIfNeed.
     */
    fun commitLoginInfo(){
        val message = resources.getString(R.string.upload_data_waiting)
        openProgress(message)
        Dispatcher.thread {
            try {
                val context = mutableMapOf<String, Any?>(
                    "qrcode" to qrString
                )
                // This call blocks; if it throws, the finish below is skipped and control reaches
                // the catch, so the screen stays open after the alert.
                taskGroup.request(BizServiceTask::class){
                    it.postBizURIRequest2("/api/teapi/auth/qrcodelogin", context)
                }
                Dispatcher.mainIfNeed {
                    closeProgress()
                    finish()
                }
            }catch (e: Exception){
                Dispatcher.mainIfNeed {
                    closeProgress()
                    ExceptionAlert.show(this@ConfirmLoginActivity, e)
                }
                e.printStackTraceAndLog()
            }
        }
    }

    companion object {
        /**
         * Intent extra key that callers must use to pass the QR text.
         */
        const val QR_STRING = "ConfirmLoginActivity_QR_String"
    }
}
