/*
 * Shows an attendance sign entry with its time, address, remark, status and a photo. init inflates
 * the layout detached and caches its views. It must run before refresh, which writes to those
 * lateinit fields. refresh acts only on a TimeLineSignBean and leaves the views unchanged for any
 * other bean. The photo comes from the first element of a JSON array held as a string in the
 * bean's image field.
 */
package com.ixrenix.quarora.timeline.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineSignBean
import com.ixrenix.quarora.widget_master.R

class TimeLineSubAtt : TimeLineItemView.TimeLineItemSubView {
    lateinit var tvTime: TextView
    lateinit var tvAddr: TextView
    lateinit var tvRemark: TextView
    lateinit var img: ImageView
    lateinit var status: TextView

    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_timeline_att, parent, false)
        tvTime = view.findViewById(R.id.tv_time)
        tvAddr = view.findViewById(R.id.tv_lbs)
        tvRemark = view.findViewById(R.id.tv_remark)
        img = view.findViewById(R.id.img_att)
        status = view.findViewById(R.id.tv_status)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineSignBean) {
            tvTime.text = data.time
            tvAddr.text = "定位:" + data.address
            tvRemark.text = "备注:" + data.mark
            status.text = data.status
            // Any exception from parsing or loading is caught and printed, for example when image
            // is not a JSON array or the first element lacks datetime or source; the text fields
            // set above stay filled and img is left untouched.
            try {
                // Kept when the array is empty, so an empty list still goes through the image call
                // below.
                var imageURI = ImageURI("", "", "")
                val array = JsonParser.parseString(data.image).asJsonArray
                // Only the first element is read; with two photos in the array, just the first
                // one's source and datetime build the URI.
                if (array.size() > 0) {
                    val datetime =
                        array[0].asJsonObject.get("datetime").asString
                    val source = array[0].asJsonObject.get("source").asString
                    imageURI = ImageURI.from(source, datetime)
                }


                // Skipping Glide's memory and disk caches makes each refresh load the image again
                // instead of showing a cached copy.
                ImageMerchant.setImageIntoView(
                    imageURI, img,
                    RequestOptions().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE),
                    img.context.getDrawable(R.drawable.icon_image)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
