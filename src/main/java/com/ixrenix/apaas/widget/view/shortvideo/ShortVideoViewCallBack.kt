package com.ixrenix.apaas.widget.view.shortvideo

import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData

/**
 * Receives the videos of a short-video field after the user added or removed one.
 */
interface ShortVideoViewCallBack {
    fun callBack(data: List<ShortVideoVMData>)
}
