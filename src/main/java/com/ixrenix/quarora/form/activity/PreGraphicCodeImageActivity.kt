/*
 * Shows the bitmap held in the companion field. Callers set bitmap before starting this activity,
 * and a tap on the image closes it.
 */
package com.ixrenix.quarora.form.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.app.R

class PreGraphicCodeImageActivity : AppCompatActivity() {

    private var imageView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_pregraphiccode_image)
        initView()
    }

    fun initView() {
        imageView = findViewById<ImageView>(R.id.pre_graphiccode_img)
        // A null bitmap leaves the image empty.
        imageView!!.setImageBitmap(bitmap)
        imageView!!.setOnClickListener {
            this.finish()
        }
    }


    companion object {
        /**
         * Static field shared by all instances, holding the bitmap until it is overwritten.
         */
        @JvmField
        var bitmap: Bitmap? = null
    }
}
