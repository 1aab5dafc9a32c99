package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.content.Context
import android.view.View
import android.widget.FrameLayout

/**
 * The content of the floating panel: the miniature (the anchor at the screen side) and the grand
 * view (the expanded panel), one above the other. "Visiable(false)" takes a view out of the
 * layout; "Invisible" hides it but keeps its room.
 */
class FloatContentView(context: Context) : FrameLayout(context) {
    private var miniatureView: View? = null
    private var grandView: View? = null

    fun setMiniatureView(view: View) {
        miniatureView?.let { removeView(it) }
        miniatureView = view
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setGrandView(view: View) {
        grandView?.let { removeView(it) }
        grandView = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** With [animated] the miniature fades in. */
    @JvmOverloads
    fun setMiniatureViewVisiable(visible: Boolean, animated: Boolean = false) {
        val view = miniatureView ?: return
        view.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible && animated) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(200).start()
        }
    }

    fun setMiniatureViewInvisible() {
        miniatureView?.visibility = View.INVISIBLE
    }

    fun setGrandViewVisiable(visible: Boolean) {
        grandView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setGrandViewInvisible() {
        grandView?.visibility = View.INVISIBLE
    }
}
