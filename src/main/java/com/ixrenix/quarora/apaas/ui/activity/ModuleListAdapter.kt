/*
 * Binds page navigation models to rows. Each row shows an icon, a colored circle behind it and a
 * translated title. A model's icon string may hold a name and a color separated by a comma.
 * parseIconStr splits that string, and onBindViewHolder turns both parts into drawables by
 * resource name, falling back to IconDataManager bitmaps or default drawables. Each row view
 * carries its model as a tag, so a click hands that model to the registered ItemClickListener.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * mDatas may be null, in which case the adapter reports zero items and never binds a row.
 */
class ModuleListAdapter(private val mContext: Context, var mDatas: List<PageNavigationModel>?) : RecyclerView.Adapter<ModuleListViewHolder>() {

    private var itemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleListViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_liststyle_application_expense, parent, false)
        return ModuleListViewHolder(view)
    }

    fun setItemClickListener(itemClickListener: ItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    //返回两个值：icon图标和图标背景色
    private fun parseIconStr(icon: String, i: Int): List<String> {
        val result = ArrayList<String>()
        var color: Int = 0
        val icons = icon.split(",")

        val iconStr: String
        if (icons.size == 1 || icons.isEmpty()) {
            iconStr = icon.replace(",".toRegex(), "")

            if (mDatas != null && !mDatas!!.isEmpty()) {

                color = i % 7
            }
        } else {
            iconStr = icons[0]
            //颜色是第二个参数

            color = ColorUtil.parseColor(icons[1])
        }
        result.add(iconStr)
        // The color travels as a string in the returned pair, and the caller turns it back into an
        // int.
        result.add(color.toString())
        return result
    }


    override fun onBindViewHolder(holderModuleList: ModuleListViewHolder, position: Int) {

        if (mDatas != null && !mDatas!!.isEmpty()) {

            val model = mDatas!![position]

            holderModuleList.itemView.tag = model //点击时从tag取出对应数据

            // A null icon becomes an empty name, which leads to matching an icon by title below.
            val iconStr = model.icon ?: ""
            // The index passed is one-based, so the first row gets color slot 1 and the seventh
            // gets slot 0.
            val iconAndColor = parseIconStr(iconStr, position + 1)
            val icon = iconAndColor[0] //图标名
            val color = SafeParser.safeToInt(iconAndColor!![1]) //背景色

            val title = model.title

            val titleTranslate = title.translate()
            var subTitle: String? = ""
            if (model.description != null) {
                subTitle = model.description.translate()
            }

            //设置列表标题图片
            var imgId = mContext.getResources().getIdentifier("list_$icon", "drawable", mContext.getPackageName())
            // A drawable named list_<icon> in the app package wins, and getIdentifier returns 0
            // when no such drawable exists.
            if (imgId != 0) {
                holderModuleList.titleView.setImageResource(imgId)
            } else {
                var bitmap = IconDataManager.getIcon(mContext, icon, -1, 18)

                //图标名为空时按标题自动匹配图标
                if (bitmap == null && TextUtils.isEmpty(icon)) {
                    // Title matching is tried only when the icon name is empty, not when a named
                    // icon fails to load.
                    bitmap = IconDataManager.autoMatchIcon(mContext, titleTranslate, -1, 18)
                }

                if (bitmap == null) {
                    holderModuleList.titleView.setImageResource(R.drawable.list_ic_default)
                } else {
                    holderModuleList.titleView.setImageBitmap(bitmap)
                }

            }

            //设置列表色彩圈
            imgId = mContext.getResources().getIdentifier("list_icon_color" + color, "drawable", mContext.getPackageName())
            // Slot values 0 to 6 name drawables such as list_icon_color3. Any value with no
            // matching drawable uses list_icon_color7, tinted with that value as a color filter.
            if (imgId != 0) {
                holderModuleList.iconColor.setImageResource(imgId)
            } else {
                holderModuleList.iconColor.setImageResource(R.drawable.list_icon_color7)
                holderModuleList.iconColor.setColorFilter(color)
            }

            //标题和副标题
            holderModuleList.mainTitle.text = titleTranslate
            holderModuleList.subTitle.text = subTitle
            holderModuleList.subTitle.visibility = View.GONE
            // The listener is set again on each bind. It reads the model from the tag set above,
            // so it always matches the row's current data.
            holderModuleList.itemView.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    if (itemClickListener != null) {
                        itemClickListener!!.itemClick(v.getTag() as PageNavigationModel)
                    }
                }

            })

        }
    }


    override fun getItemCount(): Int {
        return if (mDatas != null) mDatas!!.size else 0
    }

    /**
     * Receives the model of the row that was clicked.
     */
    interface ItemClickListener {
        fun itemClick(node: PageNavigationModel)
    }
}
