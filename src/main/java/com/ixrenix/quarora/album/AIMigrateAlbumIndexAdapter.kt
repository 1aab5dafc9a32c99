package com.ixrenix.quarora.album

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ixrenix.apaas.widget.R
import java.io.File

/**
 * 相册目录宫格：封面、目录名（照片数），有选中照片的目录打勾。
 */
class AIMigrateAlbumIndexAdapter(private val albumList: List<AIMigrateAlbumIndexItem>?, private val context: Context) : BaseAdapter() {

    override fun getCount(): Int = albumList?.size ?: 0

    override fun getItem(position: Int): AIMigrateAlbumIndexItem = albumList!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_album_index, parent, false)
        val item = getItem(position)
        val cover = view.findViewById<ImageView>(R.id.item_album_index_cover)
        item.bitmap?.let { Glide.with(context.applicationContext).load(File(it)).into(cover) }
        view.findViewById<TextView>(R.id.item_album_index_name).text = "${item.name}(${item.count})"
        view.findViewById<View>(R.id.item_album_index_selected).visibility = if (item.selected) View.VISIBLE else View.GONE
        return view
    }
}
