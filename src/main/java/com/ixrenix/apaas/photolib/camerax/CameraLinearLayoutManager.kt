package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 相机页大图 / 缩略图横向列表的布局管理器。
 */
class CameraLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
