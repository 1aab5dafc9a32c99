/*
 * Form field that shows a list of short videos in a ShortVideoGridView, along with the title,
 * required mark and validation error from the base group. refresh converts incoming
 * ShortVideoVMData items into ShortVideoValue items for the grid. Limits, callback and read-only
 * state are passed straight on to the grid. After content or error display changes, the
 * ViewObservable is told that the height changed. That notice is only sent once setViewObservable
 * has been called.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoViewCallBack
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData
import java.util.ArrayList

/**
 *  短视频 view
 */
class FormShortVideoView : FormBaseViewGroup, FormViewBehavior<Any?> {

    private var shortVideoGridView: ShortVideoGridView
    private var viewObservable: ViewObservable? = null

    constructor(context: Context, uiMode: String) : super(
        context,
        uiMode,
        1
    ) {
        // The cast throws if the grid id cannot be found in this group at this point.
        shortVideoGridView = findViewById<View>(R.id.short_video_grid_view) as ShortVideoGridView
    }

    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(
            R.layout.layout_short_video_view,
            this,
            false
        )
    }

    override fun refresh(data: FormViewData<Any?>?) {
        if (data == null || data.value == null) return
        // A value that is not a list throws here. Items of any other type are skipped, so an empty
        // or foreign list shows an empty grid.
        val valueBeans = data.value as List<*>
        val videos = ArrayList<ShortVideoValue>()
        for (beans in valueBeans) {
            if (beans is ShortVideoVMData){
                videos.add(beans.toVideoValue())
            }
        }
        shortVideoGridView.refresh(FormViewData<Any?>(videos))
        viewObservable?.onViewHeightChange()
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The message is set even when the value is legal, but the text and the line are hidden in
        // that case.
        errorTextView.visibility = if (isLegal) View.GONE else View.VISIBLE
        errorTextView.text = msg
        errorLineView.visibility = if (isLegal) View.GONE else View.VISIBLE
        viewObservable?.onViewHeightChange()
    }

    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        shortVideoGridView.setReadOnly(readonly)
    }

    override fun setRequired(isRequired: Boolean) {
        titleView.setRequire(isRequired)
    }

    fun setTitle(title: String) {
        // A blank title falls back to the default label, which is translated like any other title.
        val t = if (title.isBlank()) "短视频" else title
        titleView.setTitle(t.translate())
    }

    fun setMaxNumber(maxNumber: Int) {
        this.shortVideoGridView.setMaxNumber(maxNumber)
    }

    fun setMaxDuration(maxDuration: Int){
        this.shortVideoGridView.setMaxDuration(maxDuration)
    }

    fun setCallBack(callBack: ShortVideoViewCallBack){
        this.shortVideoGridView.setCallBack(callBack)
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
        this.shortVideoGridView.setViewObservable(viewObservable)
    }
}
