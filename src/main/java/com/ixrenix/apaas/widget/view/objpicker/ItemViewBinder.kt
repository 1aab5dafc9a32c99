package com.ixrenix.apaas.widget.view.objpicker

import androidx.recyclerview.widget.RecyclerView

/**
 * Binds items of type T to view holders of type VH.
 */
abstract class ItemViewBinder<T, VH : RecyclerView.ViewHolder>
