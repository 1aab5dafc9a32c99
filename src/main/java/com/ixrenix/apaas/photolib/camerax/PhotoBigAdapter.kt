/*
 * RecyclerView adapter that loads each ImageUri's localPath full size into a card with Glide. When
 * the current waterMarkBean has showPreview set, every row is drawn through a watermark
 * transformation. That transformation combines the item's own watermark data with the shared
 * preview, position and style options, and caching is turned off. Items flagged isDamage show an
 * error drawable when loading fails. Taps on the image or the delete button go to optional
 * listeners, along with the row's position at tap time.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.photolib.util.WaterMarkTransformationUtil
import com.ixrenix.apaas.widget.R

class PhotoBigAdapter(
    context: Context,
    list: List<ImageUri>,
    waterMarkBean: WaterMarkBean,
    waterMarkOption: CameraXWaterMarkOption
) : RecyclerView.Adapter<PhotoBigAdapter.ItemViewHolder>() {

    /**
     * Both listeners start null, and taps are ignored until one is set.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemDelClickListener: OnItemDelClickListener? = null

    private var waterMarkBean: WaterMarkBean = waterMarkBean
    private var waterMarkOption: CameraXWaterMarkOption = waterMarkOption
    private var mContext: Context = context
    /**
     * getItemCount reads this list's size each time it is called.
     */
    private var mList: List<ImageUri> = list

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnItemDelClickListener {
        fun onItemDelete(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_big_view, parent, false)
        return  ItemViewHolder(view)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById(R.id.imageView) as ImageView
        val btnDel = itemView.findViewById(R.id.btn_delete) as ImageView
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The tag holds the position from bind time. The click handlers use adapterPosition
        // instead, so they still report correctly after items move.
        holder.itemView.setTag(position)
        // This branch is chosen on every bind from the current waterMarkBean, so a bean swapped in
        // through updateWaterMarkBean applies as rows are rebound.
        if (waterMarkBean.showPreview) {
            val util = WaterMarkTransformationUtil.Builder()
                .setContext(mContext)
                .setGlobal(waterMarkOption.preview)
                .setWaterMarkDes(mList[position].waterMark.waterMarkDes)//水印描述（必填）
                .setWaterMarkBean(mList[position].waterMark.waterMarkBean?:WaterMarkBean())//水印内容组装
                .setWaterMarkPosition(waterMarkOption.position)//水印位置
                .setWaterMarkStyle(waterMarkOption.style)//水印样式
                .build()
            // Memory and disk caches are skipped, so each load decodes the file and runs the
            // transformation again.
            val options=RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            // Only damaged items get the image_damage drawable when loading fails.
            if(mList[position].isDamage){
                Glide.with(mContext)
                    .load(mList[position].localPath)
                    .apply(RequestOptions.bitmapTransform(util))
                    .apply(options)
                    .error(R.drawable.image_damage)
                    .into(holder.imageView)
            }else{
                Glide.with(mContext)
                    .load(mList[position].localPath)
                    .apply(RequestOptions.bitmapTransform(util))
                    .apply(options)
                    .into(holder.imageView)
            }

        } else {
            // Without a watermark, Glide's default caching applies.
            if(mList[position].isDamage){
                Glide.with(mContext)
                    .load(mList[position].localPath)
                    .error(R.drawable.image_damage)
                    .into(holder.imageView)
            }else{
                Glide.with(mContext)
                    .load(mList[position].localPath)
                    .into(holder.imageView)
            }

        }
        holder.imageView.setOnSafeClickListener {
            if (null != mOnItemClickListener) {
                // adapterPosition is read at tap time. For a row already removed, RecyclerView
                // returns NO_POSITION (-1).
                mOnItemClickListener!!.onItemClick(it, holder.adapterPosition)
            }
        }
        holder.btnDel.setOnSafeClickListener {
            if (null != mOnItemDelClickListener) {
                mOnItemDelClickListener!!.onItemDelete(it, holder.adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
       return mList.size
    }

    /**
     * No notify call is made here, so rows on screen keep their old look until they are bound
     * again.
     */
    fun updateWaterMarkBean(waterMarkBean: WaterMarkBean){
        this.waterMarkBean=waterMarkBean
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setOnItemDelClickListener(mOnItemDelClickListener: OnItemDelClickListener) {
        this.mOnItemDelClickListener = mOnItemDelClickListener
    }


}
