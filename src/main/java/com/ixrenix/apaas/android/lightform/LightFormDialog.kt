/*
 * Shows a bottom sheet that offers camera and album, and reports the choice to a
 * LightFormDialogDelegate. A tap on either row sets dismissByUser, calls the matching delegate
 * method and then dismisses. The overridden dismiss passes dismissByUser to onDismiss and resets
 * it. So the delegate gets onClickCamera or onClickAlbum before onDismiss(true), while a dismiss
 * that does not come from a row tap reports false.
 */
package com.ixrenix.apaas.android.lightform

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor

class LightFormDialog(context: Context) : BottomSheetDialog(context) {
    private lateinit var cameraLayout: LinearLayout
    private lateinit var albumLayout: LinearLayout
    private lateinit var tipLine: View
    private lateinit var cameraImage: ImageView
    private lateinit var albumImage: ImageView
    /**
     * True only between a row tap and the dismiss that tap triggers; dismiss reads it and then
     * resets it.
     */
    private var dismissByUser: Boolean = false
    var delegate: LightFormDialogDelegate? = null

    init {
        setContentView(R.layout.dialog_light_form)
        // !! throws during construction if dialog_light_form lacks any of these ids.
        cameraLayout = findViewById(R.id.light_form_dialog_camera)!!
        albumLayout = findViewById(R.id.light_form_dialog_album)!!
        tipLine = findViewById(R.id.light_form_dialog_tip_line)!!
        cameraImage = findViewById(R.id.light_form_dialog_camera_image)!!
        albumImage = findViewById(R.id.light_form_dialog_album_image)!!

        cameraImage.setImageBitmap(IconDataManager.getIcon(context, "camera-f", Color.WHITE, 20))
        cameraImage.setBackgroundColor(Color.LTGRAY)
        albumImage.setImageBitmap(IconDataManager.getIcon(context, "folder-f", Color.WHITE, 20))
        albumImage.setBackgroundColor(ColorUtil.parseColor("#3B72E8"))
        tipLine.setCornerRadius(DisplayUtil.dp2px(4f).toFloat()).setFillColor(Color.LTGRAY)

        // The flag is set before the delegate call and dismiss, so onDismiss receives true.
        cameraLayout.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(view: View) {
                dismissByUser = true
                this@LightFormDialog.delegate?.onClickCamera()
                dismiss()
            }
        })
        albumLayout.setOnClickListener(object : OnSafeClickListener(){
            override fun onSafeClick(view: View) {
                dismissByUser = true
                this@LightFormDialog.delegate?.onClickAlbum()
                dismiss()
            }
        })
    }

    override fun dismiss() {
        super.dismiss()

        // Reported after the sheet is dismissed. Resetting afterwards keeps a later dismiss of the
        // same instance from inheriting true.
        delegate?.onDismiss(this.dismissByUser)
        dismissByUser = false
    }
}
