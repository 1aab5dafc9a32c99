/*
 * Shows a list of ImageUri items as small thumbnail cards, loading each item's localPath into its
 * card with Glide. Tapping a thumbnail or its delete button is forwarded to the listener
 * registered through the matching setter, along with the holder's current adapter position. Both
 * listeners are optional, and a tap before one is set does nothing. The adapter only reads the
 * list, and the item count always follows its current size.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.widget.R

class PhotoSmallAdapter(
    private val context: Context,
    private val list: List<ImageUri>
) :
    RecyclerView.Adapter<PhotoSmallAdapter.ItemViewHolder>() {
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemDelClickListener: OnItemDelClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnItemDelClickListener {
        fun onItemDelete(view: View, position: Int)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val btnDel: ImageView

        init {
            imageView = itemView.findViewById(R.id.imageView)
            btnDel = itemView.findViewById(R.id.btn_delete)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_card_small_view, parent, false
        )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The tag records the position at bind time and can become stale after moves; the click
        // handlers below read adapterPosition instead.
        holder.itemView.setTag(position)
        val damage: Boolean = list[position].isDamage
        // Only damaged items get the damage drawable as an error fallback; a failed load of any
        // other item has no error drawable.
        if (damage) {
            Glide.with(context).load(list[position].localPath)
                .error(R.drawable.image_damage)
                .into(holder.imageView)
        } else {
            Glide.with(context).load(list[position].localPath)
                .into(holder.imageView)
        }

        // The position is read when the tap happens, not when binding, so it stays correct after
        // inserts or removals. It can be NO_POSITION (-1) if the item is being removed.
        holder.imageView.setOnSafeClickListener({ view: View ->
            mOnItemClickListener?.onItemClick(view, holder.adapterPosition)
        })
        holder.btnDel.setOnSafeClickListener({ view: View ->
            mOnItemDelClickListener?.onItemDelete(view, holder.adapterPosition)
        })
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    fun setOnItemDelClickListener(mOnItemDelClickListener: OnItemDelClickListener) {
        this.mOnItemDelClickListener = mOnItemDelClickListener
    }


}
